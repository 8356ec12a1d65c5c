/*
 * Changes device state for callers: switching log collection status, deleting devices, queuing
 * ping checks, stopping log forwarding on syslog devices and setting monitor intervals.
 * enableOrDisableDevice splits the requested hosts into four query results by device kind and
 * hands each result to its own updater. It then records the status per category through
 * LogStoreHandler and sends one log collector update per device. The deleteDevice overloads refuse
 * any batch that contains a host with ISINHERITED 1; otherwise they run the delete actions, purge
 * LogCollectionAlert rows and clear the user access cache. Most public methods here catch and
 * print exceptions instead of throwing, so callers see failure only through the returned JSON or
 * not at all.
 */
package com.calvodex.itsf.common.logsource.device.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.i18n.ADSResourceBundle;
import com.calvodex.ads.fw.common.i18n.I18N;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.alert.handler.AlertProfileDBHandler;
import com.calvodex.itsf.common.database.actions.DataBaseReqestProcessor;
import com.calvodex.itsf.common.delegation.info.UserAccessResource;
import com.calvodex.itsf.common.executors.queue.priority.Priority;
import com.calvodex.itsf.common.factory.AS400Handler;
import com.calvodex.itsf.common.factory.InheritedHostHandler;
import com.calvodex.itsf.common.logcollection.logcollector.request.LCUpdateHandler;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedCategory;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedOperation;
import com.calvodex.itsf.common.logcollection.logstore.LogStoreHandler;
import com.calvodex.itsf.common.logsource.common.PostActionsHandler;
import com.calvodex.itsf.common.logsource.constants.LogCollectionStatus;
import com.calvodex.itsf.common.logsource.device.monitors.MonitorHandler;
import com.calvodex.itsf.common.network.dns.inet.InetAddressHandler;
import com.calvodex.itsf.common.schedule.config.ScheduleActionsHandler;
import com.calvodex.itsf.common.util.DBUtilHandler;
import com.calvodex.itsf.common.util.HostDBHandler;
import com.calvodex.itsf.common.util.ITSFDBUtil;
import com.calvodex.itsf.common.util.PersistenceHandler;
import com.zoho.za.ns.syslog.SyslogDevice;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceOperations {

	private static final Logger LOGGER = Logger.getLogger(DeviceOperations.class
			.getName());
	
	

	/**
	 * Returns a JSON object with STATUS (boolean) and STATUS_MESSAGE (localized text built from
	 * bundle keys). Any exception is printed and the partly filled object is returned, so STATUS
	 * or STATUS_MESSAGE may be absent.
	 */
	public static JSONObject enableOrDisableDevice(Long[] deviceIds,
			int status,Locale locale,String category) {
		JSONObject response_data = new JSONObject();
		try {
			Persistence PERSISTENCE = PersistenceHandler.getPersistence();
			String successKey = "eventlog.inheritedhost.status.message.success";
			StringBuffer response_text = new StringBuffer();
			// Limits the batch to the requested IDs. The status filter on the next line drops
			// hosts already at the target status from every group, but the LogStoreHandler call
			// and the per-device update loop further down still cover all of deviceIds.
			Criteria parentCrit = new Criteria(Column.getColumn("Hosts",
					"HOST_ID"), deviceIds, QueryConstants.IN);
			parentCrit = parentCrit.and(new Criteria(Column.getColumn(
					"HostDetails", "LOG_COLLECTION_STATUS"),
					LogCollectionStatus.getStatus(status).getStatus(), QueryConstants.NOT_EQUAL));
			SelectQueryImpl deviceSql = new SelectQueryImpl(Table
					.getTable("Hosts"));
			deviceSql.addSelectColumn(Column.getColumn(null,"*"));
			// Although this is a left join, every group criterion below tests HostDetails columns,
			// so a host with no HostDetails row matches none of the four queries.
			deviceSql.addJoin(new Join("Hosts", "HostDetails",
					new String[] { "HOST_ID" }, new String[] { "HOST_ID" },
					Join.LEFT_JOIN));
			deviceSql.addSortColumn(new SortColumn("Hosts", "HOST_NAME", true));
			Criteria ibmCrit = new Criteria(
					Column.getColumn("HostDetails", "TYPE"), "IBM AS/400",
					QueryConstants.EQUAL);
			Criteria inheritedCrit = new Criteria(Column.getColumn(
					"HostDetails", "ISINHERITED"), 1, QueryConstants.EQUAL);
			// A row with ISINHERITED 1 and a null SOURCE_PRODUCT matches both inheritedCrit and
			// inheritedOldCrit, so it reaches updateInheritedDevices and also updateOtherDevices
			// with the flag set to true.
			Criteria inheritedOldCrit = new Criteria(Column.getColumn("HostDetails", "ISINHERITED"), 
					1, QueryConstants.EQUAL);
			inheritedOldCrit = inheritedOldCrit.and(new Criteria(Column.getColumn(
					"HostDetails", "SOURCE_PRODUCT"), null,
					QueryConstants.EQUAL));

			// Selects non-inherited hosts whose TYPE differs from the literal that ibmCrit
			// matches.
			Criteria others = (new Criteria(Column.getColumn("HostDetails",
					"TYPE"), "IBM AS/400", QueryConstants.NOT_EQUAL))
					.and(new Criteria(Column.getColumn("HostDetails",
							"ISINHERITED"), 0, QueryConstants.EQUAL));
			// One query object is reused, and each setCriteria call replaces the previous
			// criteria. All four reads finish before any update runs, so updating one group cannot
			// change which rows the later groups contain.
			deviceSql.setCriteria(parentCrit.and(ibmCrit));
			DataObject imbDevice = PERSISTENCE.get(deviceSql);
			deviceSql.setCriteria(parentCrit.and(others));
			DataObject normalDevice = PERSISTENCE.get(deviceSql);
			deviceSql.setCriteria(parentCrit.and(inheritedCrit));
			DataObject inheritedDevice = PERSISTENCE.get(deviceSql);
			deviceSql.setCriteria(parentCrit.and(inheritedOldCrit));
			DataObject oldAdapRequest = PERSISTENCE.get(deviceSql);

			if (!imbDevice.isEmpty()) {
				updateIBMDevices(imbDevice, status);
			}

			if (!normalDevice.isEmpty()) {
				updateOtherDevices(normalDevice, status, false);
			}

			if (!inheritedDevice.isEmpty()) 
			{
				updateInheritedDevices(inheritedDevice, status, response_data);
			}
			if (!oldAdapRequest.isEmpty()) 
			{
				LOGGER.info("WARNING : Request processed based on Old ADAP request " + " " + "enableOrDisableDevice");
				updateOtherDevices(oldAdapRequest, status, true);
			}
			ADSResourceBundle bundle = I18N.getInstance().getBundle(locale);

			// Only updateInheritedDevices writes ERROR. An empty ERROR array still yields STATUS
			// false, with an empty message.
			if(response_data.length() != 0 && response_data.has("ERROR")){
				response_data.put("STATUS",false);
				JSONArray array = response_data.getJSONArray("ERROR"); 
				for(int index=0;index<array.length();index++){
					// Joins the translated error keys with ';'. For example, ERROR ["k1","k2"]
					// gives "text(k1);text(k2)".
					response_text = response_text.length()!=0?response_text.append(';').append(bundle.getString(array.getString(index))):response_text.append(bundle.getString(array.getString(index)));
				}       
			}else{
				response_data.put("STATUS",true);
				response_text.append(bundle.getString(successKey));
			}
			try {
				// Runs for every requested ID, including those filtered out above. A
				// DataAccessException here is only printed, and the log collector updates still
				// follow.
				LogStoreHandler.setLogCollectionStatus(deviceIds, category, status);
			} catch (DataAccessException e) {
				e.printStackTrace();
			}
			for (Long deviceId : deviceIds) {
				// Statuses other than ENABLED, DISABLED and SCANNING send no log collector update.
				switch (LogCollectionStatus.getStatus(status)) {
					case ENABLED:
						LCUpdateHandler.handleUpdateRequest(deviceId, LCModifiedOperation.ENABLE, LCModifiedCategory.DEVICE);
						break;
					case DISABLED:
						LCUpdateHandler.handleUpdateRequest(deviceId, LCModifiedOperation.DISABLE, LCModifiedCategory.DEVICE);
						break;
					case SCANNING:
						LCUpdateHandler.handleUpdateRequest(deviceId, LCModifiedOperation.SCAN_NOW, LCModifiedCategory.DEVICE);
						break;
				}
			}
			response_data.put("STATUS_MESSAGE",response_text.toString());
		} catch (Exception exp) {
			exp.printStackTrace();
		}	
		return response_data;
	}

	/**
	 * Puts the error key from the batch update into response_data under ERROR; an exception from
	 * the batch update is logged and adds an empty ERROR array, so the caller then sees failure.
	 */
	private static void updateInheritedDevices(DataObject inheritedDevice,
			Integer status, JSONObject response_data) throws JSONException {
		// Holds the error key returned by the batch update; it stays null when the update reports
		// no error.
		String error = null;
		try {
			error = InheritedHostHandler.inheritedHostBatchupdate(
					inheritedDevice, status);
		} catch (Exception exp) {
			LOGGER.info("Exception occurred in while updating device : "+exp.getMessage());
			response_data.put("ERROR", new JSONArray());
		}
		// A returned error key replaces any ERROR value already in response_data instead of
		// appending to it.
		if(error != null){
			response_data.put("ERROR", new JSONArray().put(error));
		}
	}

	/**
	 * The varargs flag is passed unchanged to HostDBHandler.updateHost. enableOrDisableDevice
	 * passes false for the ordinary group and true for the oldAdapRequest group.
	 */
	private static void updateOtherDevices(DataObject normalDevice, int status,
			boolean... flag) throws Exception {

		Iterator<?> itr = normalDevice.getRows("HostDetails");
		while (itr.hasNext()) {
			Row row = (Row) itr.next();
			// updateHost receives the whole DataObject together with each HostDetails row, so its
			// changes collect in normalDevice and are written once below.
			HostDBHandler.updateHost(normalDevice, row, status, flag);

		}
		// A single update call writes every row changed in the loop.
		PersistenceHandler.getPersistence().update(normalDevice);
	}

	/**
	 * updating IBM AS/400 log collection status
	 */

	private static void updateIBMDevices(DataObject imbDevice, int status)
			throws Exception {

		// Walks the Hosts rows and finds each host's HostDetails row in the same DataObject by
		// HOST_ID, because both tables were selected through the join.
		Iterator<?> itr = imbDevice.getRows("Hosts");
		while (itr.hasNext()) {
			Row hRow = (Row) itr.next();
			Long deviceID = (Long) hRow.get("HOST_ID");
			Row deviceDetails = imbDevice.getRow("HostDetails", new Criteria(
					Column.getColumn("HostDetails", "HOST_ID"), deviceID,
					QueryConstants.EQUAL));

			String dns_name = (String) hRow.get("DNS_NAME");

			deviceDetails.set("LOG_COLLECTION_STATUS", status);
			// Status 2 fetches tasks for the host's DNS name. Any other status goes to the
			// schedule handling for that DNS name.
			if (status == 2) {

				AS400Handler.fetchTask(dns_name, deviceID);
			} else {
				handleIBMScheduleDetails(dns_name);
			}
			// Marks the modified details row in the DataObject; nothing is stored until the single
			// persistence update after the loop.
			imbDevice.updateRow(deviceDetails);
		}
		PersistenceHandler.getPersistence().update(imbDevice);

	}

	private static void handleIBMScheduleDetails(String dns_name)
			throws Exception {
		ScheduleActionsHandler.handleIBMScheduleDetails(dns_name);
	}

	/**
	 * Takes a comma-separated ID string, for example "5,7" becomes {"5","7"}. The same string goes
	 * to getDeleteDataObject, while the split array feeds the criteria and the log forwarding
	 * step.
	 */
	public static boolean deleteDevice(final String deviceIds, Long userID)
			throws Exception {
		String[] deviceIdArray = deviceIds.split(",");
		if(!checkisAdapDevicePresent(deviceIdArray))
		{
			// Log forwarding is disabled first, so ZA_SYSLOG_DEVICES is read before any delete
			// step runs. Only this overload does it.
			checkAndDisableLogForwarding(deviceIdArray);
			deleteDeviceDetails(HostDBHandler.getDeleteDataObject(deviceIds));
			ITSFDBUtil.deleteExistingRows("LogCollectionAlert", new Criteria(Column.getColumn("LogCollectionAlert","HOST_ID"), deviceIdArray, QueryConstants.IN));
			UserAccessResource.removeAllCache();
			return true;
		}
		else
		{
			// Thrown when at least one requested host has ISINHERITED 1. In that case nothing in
			// the batch is deleted.
			throw BaseStatusCode.getBaseStatusCode(7426);
		}
	}

	/**
	 * Returns true when the HostDetails count for the given IDs with ISINHERITED 1 is above zero.
	 * It accepts Object[] so that both the String and Long ID arrays can share it.
	 */
	private static boolean checkisAdapDevicePresent(Object[] deviceIdArray) {
		Criteria criteria = new Criteria(Column.getColumn("HostDetails","HOST_ID"),deviceIdArray,QueryConstants.IN);
		criteria = criteria.and(new Criteria(Column.getColumn("HostDetails","ISINHERITED"),1L,QueryConstants.EQUAL));
		if(DBUtilHandler.getCountInt("HostDetails", criteria)>0)
		{
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Differs from the String overload: it skips log forwarding and, in addition, deletes the host
	 * alert sources from the alert profiles.
	 */
	public static boolean deleteDevice(Long[] deviceIds, Long userID)
			throws Exception {
		if(!checkisAdapDevicePresent(deviceIds))
		{
			deleteDeviceDetails(HostDBHandler.getDeleteDataObject(deviceIds));
			ITSFDBUtil.deleteExistingRows("LogCollectionAlert", new Criteria(Column.getColumn("LogCollectionAlert","HOST_ID"), deviceIds, QueryConstants.IN));
			UserAccessResource.removeAllCache();
			AlertProfileDBHandler.getInstance();
			AlertProfileDBHandler.deleteAlertSources(deviceIds, "Hosts");
			return true;
		}
		else
		{
			throw BaseStatusCode.getBaseStatusCode(7426);
		}
	}

	/**
	 * Runs the delete actions on the prepared DataObject, then synchronizes with the label "Delete
	 * Device". It returns true whenever no exception is thrown.
	 */
	private static boolean deleteDeviceDetails(DataObject deivceDO) throws Exception 
	{
		PostActionsHandler.deleteActions(deivceDO);
		HostDBHandler.synchronizeNow("Delete Device", true);
		return true;
	}

	/**
	 * Marks the hosts with PING status and queues each host's node for monitoring at HIGH
	 * priority. Errors are printed, not thrown.
	 */
	public static void pingDevices(Long[] hostIds) {
		try{
		
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Hosts"));
			selectQuery.addJoin(new Join("Hosts", "HostDetails", new String[] { "HOST_ID" }, new String[] { "HOST_ID" }, Join.INNER_JOIN));
			selectQuery.addSelectColumn(Column.getColumn("Hosts", "*"));
			selectQuery.addSelectColumn(Column.getColumn("HostDetails", "*"));
	
			Criteria criteria = new Criteria(Column.getColumn("HostDetails", "HOST_ID"), hostIds, QueryConstants.IN);	   		
	   		
			selectQuery.setCriteria(criteria);
			
			// The status update runs before the select, so the rows read below already carry the
			// PING status.
			DataBaseReqestProcessor.executeUpdateQuery("HostDetails", "LOG_COLLECTION_STATUS", LogCollectionStatus.PING.getStatus(), criteria);
	   		
			// Uses an inner join, so a host with no HostDetails row is never queued.
			DataObject devices = PersistenceHandler.getPersistence().get(selectQuery);
	
			Iterator deviceItr = devices.getRows("Hosts");
			while(deviceItr.hasNext()){
	
				Row deviceDetails=(Row) deviceItr.next();
				// NODE_INFO_ID is read from the Hosts row and passed to MonitorHandler as the node
				// to check.
				Long nodeId = (Long) deviceDetails.get("NODE_INFO_ID");
			
				MonitorHandler.add(nodeId,Priority.HIGH);
			}
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}

	}

	/**
	 * For each requested ID found in ZA_SYSLOG_DEVICES, connects with the stored SSH details and
	 * asks the device to stop forwarding to this server's address. Outcomes are only logged.
	 */
	public static void checkAndDisableLogForwarding(String[] deviceIdArray) {
		Criteria criteria = new Criteria(Column.getColumn("ZA_SYSLOG_DEVICES","DEVICE_ID"),deviceIdArray,QueryConstants.IN);
		SelectQueryImpl sql = new SelectQueryImpl(Table.getTable("ZA_SYSLOG_DEVICES"));
		sql.addSelectColumn(Column.getColumn("ZA_SYSLOG_DEVICES","*"));
		sql.setCriteria(criteria);
		DataObject dataObject;
		try {
			dataObject = DataAccess.get(sql);
			if(dataObject!=null)
			{
				String hostAddress = null;
				try
				 {
					// Scans all interfaces only to confirm that some non-loopback, non-link-local
					// IPv4 address exists. If none exists, hostAddress stays null and no device is
					// asked to stop forwarding.
					Enumeration<NetworkInterface> networkInterfaces =  java.net.NetworkInterface.getNetworkInterfaces();
			        while(networkInterfaces.hasMoreElements()){
			            NetworkInterface ni = networkInterfaces.nextElement();
			            Enumeration<InetAddress> nias = ni.getInetAddresses();
			            while(nias.hasMoreElements()) {
			                InetAddress ia= nias.nextElement();
			                if (!ia.isLinkLocalAddress() && !ia.isLoopbackAddress() && ia instanceof Inet4Address) 
			                {
			                	// The value stored is the address InetAddressHandler reports for
			                	// the local host, not the interface address just examined.
			                	hostAddress = InetAddressHandler.getLocalHost().getHostAddress();
			                }
			            }
			        }
		        } catch (Exception ee) {
		        	LOGGER.info("Exception while getting server ip address: "+ee.getMessage());
		        	ee.printStackTrace();
		        }
				Iterator<?> rows = dataObject.getRows("ZA_SYSLOG_DEVICES");
				while(rows.hasNext())
				{
					Row row = (Row) rows.next();
					String user = (String) row.get("USERNAME");
					String pass = (String) row.get("PASSWORD");
					Integer sshPort = (Integer) row.get("SSH_PORT");
					Integer syslogPort = (Integer) row.get("SYSLOG_PORT");
					String deviceName = (String) row.get("DEVICE_NAME");
					SyslogDevice device = new SyslogDevice(deviceName, user, pass, sshPort);
					if(device.connect())
					{
						// With a null hostAddress this takes the warning branch without calling
						// disableLogForward. The device is disconnected in both branches.
						if(hostAddress!=null&&device.disableLogForward(hostAddress,syslogPort)) 
						{
							LOGGER.info("Device log forwarding is stopped");
						}
						else
						{
							LOGGER.info("WARNING : Device log forwarding is not stopped for device = "+deviceName+" with ssh port ="+sshPort);
						}
						device.disconnect();
					}
					else
					{
						LOGGER.info("WARNING : Device cannot be connected so log forwarding is not stopped. device name = "+deviceName+" with ssh port ="+sshPort);
					}
				}
			}
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Sets MON_INTERVAL for all given hosts in one update. On success STATUS_MESSAGE holds the
	 * bundle key itself, untranslated, unlike enableOrDisableDevice.
	 */
	public static JSONObject updateMonitorInterval(Long[] deviceIds, long interval) {
		JSONObject response_data = new JSONObject();
		String successKey = "eventlog.inheritedhost.status.message.success";
		try
		{	
			try
			{
				Criteria criteria = new Criteria(Column.getColumn("HostDetails", "HOST_ID"), deviceIds, QueryConstants.IN);	    
				DataBaseReqestProcessor.executeUpdateQuery("HostDetails", "MON_INTERVAL", interval, criteria);
				response_data.put("STATUS",true);
				response_data.put("STATUS_MESSAGE",successKey);
			}
			catch (Exception e)
			{
				response_data.put("STATUS",false);
				// The literal "ember_failed" is returned unchanged as the failure message. The
				// outer catch is reached only if writing to the JSON object throws.
				response_data.put("STATUS_MESSAGE","ember_failed");
			}
		
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
		return response_data;
	}

}
