/*
 * Maintains rows of the SysLogListenerPorts table: validated adds, deletes that spare default
 * ports, enable and disable, lookups and a status reset. Every change that reaches the database is
 * then reported to LCUpdateHandler as LCModifiedData in category SYSLOG_PORTS, keyed by the row
 * ID. Duplicate checks treat TCP and TLS as one group of ports, while the per-protocol limit
 * counts each protocol string on its own. The class holds no state besides that limit; all other
 * state lives in the table.
 */
package com.calvodex.itsf.common.config.ports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.constants.CommonErrorCodes;
import com.calvodex.itsf.common.logcollection.logcollector.LCCommonDataProvider;
import com.calvodex.itsf.common.logcollection.logcollector.request.LCUpdateHandler;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedCategory;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedData;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedOperation;
import com.calvodex.itsf.common.network.status.DeviceStatusValidator;
import com.calvodex.itsf.common.util.DBUtilHandler;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.util.Arrays;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManageSyslogListenerPort
{

	
	private static final Logger LOGGER = Logger.getLogger(ManageSyslogListenerPort.class.getName());
	/**
	 * Per-protocol cap read by isPortCountExceeded; it is a mutable static, not a constant.
	 */
	private static int max_syslog_ports = 6;

	/**
	 * Accepts 2 through 65534 only; 1 and 65535 are refused along with anything out of range.
	 */
	public static boolean isValidPort(int port)
	{	
		return  port > 1 && port < 65535;
	}

	/**
	 * TCP and TLS, in any letter case, are probed as TCP; every other protocol string is probed as
	 * UDP. checkAndAddSyslogListenerPort treats a false result as the port being in use.
	 */
	public static boolean checkPort(String protocol, int port)
	{
		if(protocol.equalsIgnoreCase(SyslogConstants.PROTOCOL_TCP) || protocol.equalsIgnoreCase(SyslogConstants.PROTOCOL_TLS)) return DeviceStatusValidator.checkTCPPortStatus(port);
		else return DeviceStatusValidator.checkUDPPortStatus(port);
	}

	private static boolean isPortCountExceeded( String protocol)
	{
		// Exact match on the protocol, so TCP and TLS have separate limits: with 6 TCP rows a
		// seventh TCP port is refused while TLS ports can still be added up to their own 6.
		Criteria criteria = new Criteria(Column.getColumn(SyslogConstants.TABLE_SYSLOGLSITENERPORTS, SyslogConstants.COLUMN_PROTOCOL), protocol, QueryConstants.EQUAL);
		int portCount = DBUtilHandler.getCountInt(SyslogConstants.TABLE_SYSLOGLSITENERPORTS, criteria);
		if(portCount >= max_syslog_ports) return true;
		return false;
	}

	/**
	 * Checks run in order of cost: range, duplicate within the protocol group, count limit, then a
	 * live probe of the port, and only then the insert. For example, UDP 514 already in the table
	 * fails with DUPLICATE_PORT without any probe.
	 */
	public static boolean checkAndAddSyslogListenerPort(JSONObject reqJsonObject) throws BaseStatusCode
	{
		try
		{
			// org.json getInt also parses a numeric string, which lets the String overload below
			// pass the port unconverted; a missing or non-numeric value ends in status 7431.
			int port = reqJsonObject.getInt(SyslogConstants.COLUMN_PORT);
			String protocol = reqJsonObject.getString(SyslogConstants.COLUMN_PROTOCOL);
			
			if(!isValidPort(port)) throw BaseStatusCode.getBaseStatusCode(CommonErrorCodes.INVALID_PORT);
				
			// portDO holds the existing rows of the protocol group and is shared with the add
			// step, so the new row lands in this same object.
			DataObject portDO = getDOByCoreProtocol(protocol);
			if(isPortAlreadyConfigured(portDO, port))
			{
				LOGGER.log(Level.INFO,"Skipping syslog listener port as it is already configured, Protocol : " + protocol + " ;Port : " + port);
				throw BaseStatusCode.getBaseStatusCode(CommonErrorCodes.DUPLICATE_PORT);
			}
			
			if(isPortCountExceeded(protocol)) throw BaseStatusCode.getBaseStatusCode(CommonErrorCodes.TOOMANY_PORTS);
			
			if(!checkPort(protocol, port)) throw BaseStatusCode.getBaseStatusCode(CommonErrorCodes.PORT_ALREADY_INUSE);
			
			addPortProtocolPair(portDO, protocol, port);
			
			LOGGER.log(Level.INFO,"Syslog listener port added, Protocol : " + protocol + " ;Port : " + port);
			// The new row is looked up in the in-memory portDO, not re-read from the database, to
			// get the ID sent with the ADD notification.
			Criteria criteria = new Criteria(Column.getColumn(SyslogConstants.TABLE_SYSLOGLSITENERPORTS, SyslogConstants.COLUMN_PROTOCOL), protocol, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn(SyslogConstants.TABLE_SYSLOGLSITENERPORTS, SyslogConstants.COLUMN_PORT), port, QueryConstants.EQUAL));
			Row portRow = portDO.getRow(SyslogConstants.TABLE_SYSLOGLSITENERPORTS, criteria);
			LCUpdateHandler.handleUpdateRequest(new LCModifiedData(LCModifiedCategory.SYSLOG_PORTS,LCModifiedOperation.ADD,(Long)portRow.get(SyslogConstants.COLUMN_ID)));
			
			return true;
		}
		catch(BaseStatusCode e){
			
			// Rethrown as is so callers see the specific validation code rather than the generic
			// 7431.
			throw e;
		}
		catch(Exception e)
		{
			StackTraceElement[] elements = e.getStackTrace();
			// Keeps the log short by recording only the first and last stack frames.
			String error = e.getMessage() + " " + elements[0] + "..." + elements[elements.length-1];
			LOGGER.log(Level.FINE,"Exception while adding a port" + error);
			throw BaseStatusCode.getBaseStatusCode(7431);
		}
	}
	
	/**
	 * Convenience form that wraps the arguments in JSON and collapses every outcome to a boolean:
	 * any validation code or other failure gives false, logged only at FINE.
	 */
	public static boolean checkAndAddSyslogListenerPort(String protocol,String port)
	{
		try
		{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(SyslogConstants.COLUMN_PROTOCOL, protocol);
			jsonObject.put(SyslogConstants.COLUMN_PORT, port);
			checkAndAddSyslogListenerPort(jsonObject);
			return true;
		}
		catch(Exception e)
		{
			StackTraceElement[] elements = e.getStackTrace();
			String error = e.getMessage() + " " + elements[0] + "..." + elements[elements.length-1];
			LOGGER.log(Level.FINE,"Exception while adding a port" + error);
			return false;
		}
	}

	/**
	 * Deletes only non-default rows among the given IDs. It counts all matching rows, then the
	 * non-default ones, sends a DELETE notification for each non-default row, counts which of
	 * those are disabled, and deletes. Example: IDs [1,2,3] where 1 is default, 2 enabled and 3
	 * disabled gives 3 total, 2 valid, 1 disabled; rows 2 and 3 are removed and
	 * PORTPARTIAL_OPERATION is thrown. With IDs [2,3] it returns true.
	 */
	public static boolean deleteSyslogListenerPort(JSONObject reqJsonObject) throws BaseStatusCode
	{
		try
		{
			
			// A missing ID array falls to the generic catch and yields false; an empty array skips
			// the block and yields false with nothing deleted.
			JSONArray ids = reqJsonObject.getJSONArray(SyslogConstants.COLUMN_ID);
			if(ids != null && ids.length()>0)
			{
				Long[] portIDs = new Long[ids.length()];
				
				for(int index=0;index<ids.length();index++)
				{
					portIDs[index] = ids.getLong(index);
				}
				Criteria basecriteria = new Criteria(Column.getColumn(SyslogConstants.TABLE_SYSLOGLSITENERPORTS, SyslogConstants.COLUMN_ID), portIDs, QueryConstants.IN);					
				SelectQuery query = new SelectQueryImpl(Table.getTable(SyslogConstants.TABLE_SYSLOGLSITENERPORTS));
				DataObject dataObject = PersistenceHandler.getPersistence().get(SyslogConstants.TABLE_SYSLOGLSITENERPORTS, basecriteria);
				int totalRows = dataObject.size(SyslogConstants.TABLE_SYSLOGLSITENERPORTS);
				// A size of -1 from the DataObject is normalized to 0 here and in the two counts
				// below.
				totalRows = (totalRows == -1) ? 0 : totalRows;
				
				// Excluding ISDEFAULT rows is what keeps default ports from ever being deleted by
				// this method.
				Criteria validcriteria = basecriteria.and(Column.getColumn(SyslogConstants.TABLE_SYSLOGLSITENERPORTS, SyslogConstants.COLUMN_DEFAULT), false, QueryConstants.EQUAL);	
				query = new SelectQueryImpl(Table.getTable(SyslogConstants.TABLE_SYSLOGLSITENERPORTS));
				dataObject = PersistenceHandler.getPersistence().get(SyslogConstants.TABLE_SYSLOGLSITENERPORTS, validcriteria);
				int validRows = dataObject.size(SyslogConstants.TABLE_SYSLOGLSITENERPORTS);			
				validRows = (validRows == -1) ? 0 : validRows;
				
				if(validRows > 0)
				{
					for(Long portId : portIDs)
					{
						// Narrows to one ID; a requested ID that is default or absent gives no row
						// and no notification.
						Row validrow = dataObject.getRow(SyslogConstants.TABLE_SYSLOGLSITENERPORTS, validcriteria.and(new Criteria(Column.getColumn(SyslogConstants.TABLE_SYSLOGLSITENERPORTS, SyslogConstants.COLUMN_ID), portId, QueryConstants.EQUAL)));
						if(validrow != null) LCUpdateHandler.handleUpdateRequest(new LCModifiedData(LCModifiedCategory.SYSLOG_PORTS,LCModifiedOperation.DELETE,(Long)validrow.get(SyslogConstants.COLUMN_ID)));
					}
				}				
				// The disabled count is taken before the delete because those rows are gone
				// afterwards.
				Criteria disabledcriteria = validcriteria.and(Column.getColumn(SyslogConstants.TABLE_SYSLOGLSITENERPORTS, SyslogConstants.COLUMN_ENABLED), false, QueryConstants.EQUAL);	
				query = new SelectQueryImpl(Table.getTable(SyslogConstants.TABLE_SYSLOGLSITENERPORTS));
				dataObject = PersistenceHandler.getPersistence().get(SyslogConstants.TABLE_SYSLOGLSITENERPORTS, disabledcriteria);
				int disabledRows = dataObject.size(SyslogConstants.TABLE_SYSLOGLSITENERPORTS);
				disabledRows = (disabledRows == -1) ? 0 : disabledRows;
					
				// Notifications were already sent above, before this delete runs.
				PersistenceHandler.getPersistence().delete(validcriteria);
				LOGGER.log(Level.INFO,"Syslog Listener port removed, ID : "+Arrays.toString(portIDs));				
				// Both status codes are thrown after the delete, so a caller receiving
				// PORTPARTIAL_OPERATION must assume the non-default rows were removed.
				if(validRows == 0) throw BaseStatusCode.getBaseStatusCode(CommonErrorCodes.PORTNO_OPERATION);
				if(totalRows > validRows) throw BaseStatusCode.getBaseStatusCode(CommonErrorCodes.PORTPARTIAL_OPERATION);					
				// True when at least one deleted row was enabled.
				return (validRows != disabledRows);
			}
		}
		catch(BaseStatusCode e)
		{
			throw e;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Sets ENABLED on all given IDs in one update query, then sends one ENABLE or DISABLE
	 * notification per requested ID, whether or not that ID matched a row. A missing, empty or
	 * non-numeric ID array gives false with no change.
	 */
	public static boolean setSyslogListenerPortStatus(JSONObject reqJsonObject, boolean enable)
	{
		try
		{
			Long[] portIDs = getPortIds(reqJsonObject.getJSONArray(SyslogConstants.COLUMN_ID));
			if(portIDs != null)
			{
				UpdateQueryImpl updateQuery = new UpdateQueryImpl(SyslogConstants.TABLE_SYSLOGLSITENERPORTS);
				Criteria criteria = new Criteria(Column.getColumn(SyslogConstants.TABLE_SYSLOGLSITENERPORTS, SyslogConstants.COLUMN_ID), portIDs, QueryConstants.IN);
	
				updateQuery.setCriteria(criteria);
				updateQuery.setUpdateColumn(SyslogConstants.COLUMN_ENABLED, enable);
	
				PersistenceHandler.getPersistence().update(updateQuery);
				LOGGER.log(Level.INFO,"Syslog Listener port status enabled : "+enable+"ID : "+Arrays.toString(portIDs));	
				for(Long portId : portIDs)LCUpdateHandler.handleUpdateRequest(new LCModifiedData(LCModifiedCategory.SYSLOG_PORTS,(enable ? LCModifiedOperation.ENABLE : LCModifiedOperation.DISABLE),portId));
				return true;
			}
		}
	    catch(Exception e)
		{
			e.printStackTrace();
		}
	    return false;
	}

	/**
	 * Matches on the exact protocol and port, so TCP and TLS rows with the same port are distinct
	 * here. The row ID is read before the update because the notification needs it.
	 */
	public static boolean setSyslogListenerPortStatus(String protocol, int port,boolean enable)
	{
		try
		{
			Criteria criteria = new Criteria(Column.getColumn(SyslogConstants.TABLE_SYSLOGLSITENERPORTS, SyslogConstants.COLUMN_PROTOCOL), protocol, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn(SyslogConstants.TABLE_SYSLOGLSITENERPORTS, SyslogConstants.COLUMN_PORT), port, QueryConstants.EQUAL));
			DataObject dataObject = PersistenceHandler.getPersistence().get(SyslogConstants.TABLE_SYSLOGLSITENERPORTS, criteria);
			Long portId = (Long)dataObject.getFirstValue(SyslogConstants.TABLE_SYSLOGLSITENERPORTS, SyslogConstants.COLUMN_ID);
			
			UpdateQueryImpl updateQuery = new UpdateQueryImpl(SyslogConstants.TABLE_SYSLOGLSITENERPORTS);
			updateQuery.setCriteria(criteria);
			updateQuery.setUpdateColumn(SyslogConstants.COLUMN_ENABLED, enable);

			PersistenceHandler.getPersistence().update(updateQuery);
			LOGGER.log(Level.INFO,"Syslog Listener port status enabled : "+enable+"Protocol : "+protocol+" Port : "+port);
			LCUpdateHandler.handleUpdateRequest(new LCModifiedData(LCModifiedCategory.SYSLOG_PORTS,(enable ? LCModifiedOperation.ENABLE : LCModifiedOperation.DISABLE),portId));
			return true;

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reads through DataAccess rather than PersistenceHandler; no matching row or any exception
	 * gives false.
	 */
	public static boolean isEnabledPort(String protocol, int port)
	{
		boolean enabled = false;
		try
		{
			Criteria criteria = new Criteria(Column.getColumn(SyslogConstants.TABLE_SYSLOGLSITENERPORTS, SyslogConstants.COLUMN_PROTOCOL), protocol, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn(SyslogConstants.TABLE_SYSLOGLSITENERPORTS, SyslogConstants.COLUMN_PORT), port, QueryConstants.EQUAL));
			DataObject doo = DataAccess.get(SyslogConstants.TABLE_SYSLOGLSITENERPORTS, criteria);	
			Row confRow = (Row)doo.getFirstRow(SyslogConstants.TABLE_SYSLOGLSITENERPORTS);
			
			if(confRow != null) enabled = (Boolean)confRow.get(SyslogConstants.COLUMN_ENABLED);
		}
		catch(Exception e){}
		return enabled;
	}
	/**
	 * Any exception while loading or reading the row, such as an ID with no row, results in false.
	 */
	public static boolean isDefaultPort(long id)
	{
		DataObject defaultPort;
		try {
			defaultPort = getDOByID(id);
			
			if(!((Boolean)defaultPort.getFirstRow("SysLogListenerPorts").get("ISDEFAULT"))) return false;
			return true;
		} catch (Exception ex) {
			return false;
		}
	}
	
	/**
	 * Compares port numbers only, so when portDO holds the TCP and TLS group, TCP 6514 counts as a
	 * duplicate of TLS 6514.
	 */
	private static boolean isPortAlreadyConfigured(DataObject portDO, int port)throws Exception
	{
		Iterator<?> itr = portDO.getRows(SyslogConstants.TABLE_SYSLOGLSITENERPORTS);
		while(itr.hasNext())
		{
			Row row = (Row)itr.next();
			Integer rowPort = (Integer)row.get(SyslogConstants.COLUMN_PORT);
			if(rowPort.intValue() == port) return true;
		}
		return false;
	}

	/**
	 * The row starts with STATUS 0 and is written by updating the whole portDO, which also holds
	 * the group's existing rows.
	 */
	private static void addPortProtocolPair(DataObject portDO,String protocol, int port) throws Exception
	{
		Row row=new Row(SyslogConstants.TABLE_SYSLOGLSITENERPORTS);
		row.set(SyslogConstants.COLUMN_PORT, port);
		row.set(SyslogConstants.COLUMN_PROTOCOL, protocol);
		row.set(SyslogConstants.COLUMN_STATUS,0);
		// The port listens on this server's own collector, the one its changes are sent to.
		row.set(SyslogConstants.COLUMN_COLLECTOR_ID, LCCommonDataProvider.getDefaultnativeCollectorID());
		portDO.addRow(row);
		PersistenceHandler.getPersistence().update(portDO);
	}

	/**
	 * For TCP or TLS the query uses the two constant spellings whatever case the caller used; any
	 * other protocol is matched as given.
	 */
	private static DataObject getDOByCoreProtocol(String protocol) throws Exception
	{
		Criteria criteria = null;
		if(protocol.equalsIgnoreCase(SyslogConstants.PROTOCOL_TCP) || protocol.equalsIgnoreCase(SyslogConstants.PROTOCOL_TLS))
		{
			String [] protocols = {SyslogConstants.PROTOCOL_TCP , SyslogConstants.PROTOCOL_TLS};
			criteria = new Criteria(Column.getColumn(SyslogConstants.TABLE_SYSLOGLSITENERPORTS, SyslogConstants.COLUMN_PROTOCOL), protocols, QueryConstants.IN);
		}
		else criteria = new Criteria(Column.getColumn(SyslogConstants.TABLE_SYSLOGLSITENERPORTS, SyslogConstants.COLUMN_PROTOCOL), protocol, QueryConstants.EQUAL);

		return PersistenceHandler.getPersistence().get(SyslogConstants.TABLE_SYSLOGLSITENERPORTS, criteria);
	}
	
	private static DataObject getDOByID(Long id) throws Exception
	{
		Criteria criteria = new Criteria(Column.getColumn(SyslogConstants.TABLE_SYSLOGLSITENERPORTS, SyslogConstants.COLUMN_ID), id, QueryConstants.EQUAL);
		return PersistenceHandler.getPersistence().get(SyslogConstants.TABLE_SYSLOGLSITENERPORTS, criteria);
	}

	/**
	 * Returns the first enabled row for the collector, ignoring the ISDEFAULT column; with no such
	 * row or on an exception it falls back to UDP 514.
	 */
	public static PortPair getDefaultPortPair(Long colId)
	{
		int port = 514;
		String protocol = SyslogConstants.PROTOCOL_UDP;
		try
		{
			Criteria criteria = new Criteria(Column.getColumn(SyslogConstants.TABLE_SYSLOGLSITENERPORTS,SyslogConstants.COLUMN_ENABLED), true, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn(SyslogConstants.TABLE_SYSLOGLSITENERPORTS,SyslogConstants.COLUMN_COLLECTOR_ID), colId, QueryConstants.EQUAL));
			DataObject defaultDO = PersistenceHandler.getPersistence().get(SyslogConstants.TABLE_SYSLOGLSITENERPORTS, criteria);
			if(!defaultDO.isEmpty())
			{
				Row row = defaultDO.getFirstRow(SyslogConstants.TABLE_SYSLOGLSITENERPORTS);
				port = (Integer)row.get(SyslogConstants.COLUMN_PORT);
				protocol = (String)row.get(SyslogConstants.COLUMN_PROTOCOL);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return new PortPair(port, protocol);
	}

	/**
	 * Loads every row, sets STATUS to 0 on each and writes them back in one update; a failure is
	 * logged and not thrown.
	 */
	public static void resetPortStatus()
	{
		try
		{
			SelectQuery query = new SelectQueryImpl(new Table(SyslogConstants.TABLE_SYSLOGLSITENERPORTS));			
			query.addSelectColumn(new Column(SyslogConstants.TABLE_SYSLOGLSITENERPORTS, "*"));			
			DataObject updateDo = PersistenceHandler.getPersistence().get(query);
			Iterator<?> itr = updateDo.getRows(SyslogConstants.TABLE_SYSLOGLSITENERPORTS);
			while(itr.hasNext()){
				Row row = (Row)itr.next();
				row.set(SyslogConstants.COLUMN_STATUS,0);
				updateDo.updateRow(row);
			}
			PersistenceHandler.getPersistence().update(updateDo);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			LOGGER.log(Level.WARNING,"Reset port failed. "+e.getMessage());
		}
	}
	
	/**
	 * Returns null for a null or empty array and for any entry that can't be read as a long, so
	 * callers make no change.
	 */
	private static Long[] getPortIds(JSONArray ids)
	{
		try
		{
			if(ids==null || ids.length()<=0) return null;
			Long[] portIDs = new Long[ids.length()];		
			for(int index=0;index<ids.length();index++)
			{
				portIDs[index] = ids.getLong(index);
			}
			return portIDs;
		}
		catch(Exception ex)
		{
			return null;
		}
		
	}

	/**
	 * Lists enabled ports only, each with PORT, PROTOCOL and STATUS. An exception partway through
	 * returns the entries already added, so the result may be partial or empty.
	 */
	public static JSONArray getAllPorts() {
		JSONArray ports = new JSONArray();
		try
		{
			SelectQuery query = new SelectQueryImpl(new Table(SyslogConstants.TABLE_SYSLOGLSITENERPORTS));	
			query.addSelectColumn(Column.getColumn(SyslogConstants.TABLE_SYSLOGLSITENERPORTS, "*"));
		 	query.setCriteria(new Criteria(Column.getColumn(SyslogConstants.TABLE_SYSLOGLSITENERPORTS, SyslogConstants.COLUMN_ENABLED), true, QueryConstants.EQUAL));
			DataObject updateDo = PersistenceHandler.getPersistence().get(query);
			Iterator<?> itr = updateDo.getRows(SyslogConstants.TABLE_SYSLOGLSITENERPORTS);
			while(itr.hasNext()){
				JSONObject jPort = new JSONObject();
				Row row = (Row)itr.next();
				jPort.put(SyslogConstants.COLUMN_PORT, (Integer)row.get(SyslogConstants.COLUMN_PORT));
				jPort.put(SyslogConstants.COLUMN_PROTOCOL, row.get(SyslogConstants.COLUMN_PROTOCOL));
				jPort.put(SyslogConstants.COLUMN_STATUS, (Long)row.get(SyslogConstants.COLUMN_STATUS));
				ports.put(jPort);
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"Get all ports failed. "+e.getMessage());
		}
		
		return ports;
	}

}
