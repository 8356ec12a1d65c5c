/*
 * Static lookups over two tables. Rows of the configured log format table tie a device ID to a
 * format ID under a FORMAT_CONFIG_ID. Rows of the configured log collection table join to them on
 * FORMAT_CONFIG_ID and carry the store and collector IDs. Each method builds a SelectQuery,
 * fetches a DataObject through PersistenceHandler, and then either copies one column out of the
 * matching rows or counts them. The only shared state is the fixed array of extended format IDs,
 * which narrows two of the lookups. Several array-returning methods give null, not an empty array,
 * when the fetched DataObject is null or lacks the table, so callers must check for null.
 */
package com.calvodex.itsf.common.logcollection.logstore;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.itsf.common.logsource.constants.LogFormats;
import com.calvodex.itsf.common.util.DBUtilHandler;
import com.calvodex.itsf.common.util.ITSFDBUtil;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.util.Iterator;

public class LogStoreUtil {

	/**
	 * Resolved once at class load from two format names, then used as an IN list to pick out
	 * extended formats in getExtLogFormatConfigIDs and checkExtendedDeviceConfigured.
	 */
	private static Long[] extendendFormatIDs = {
		LogFormats.getFormatID("mssqlauditLogs"),
		LogFormats.getFormatID("oracleLogs"),
	};

	/**
	 * Finds the log store for one device and format by joining collection rows to their format
	 * rows and reading COLLECTION_CONFIG_ID from the first row returned. Any exception, including
	 * a failed query, is printed and ends in a null result instead of being thrown.
	 */
	public static Long getParentLogStoreID(Long deviceID,Long formatID){
		try {
			SelectQueryImpl query=new SelectQueryImpl(Table.getTable("ELAConfiguredLogCollection"));
			query.addSelectColumn(Column.getColumn("ELAConfiguredLogCollection", "*"));
			Join join = new Join("ELAConfiguredLogCollection","ELAConfiguredLogFormats",new String[]{"FORMAT_CONFIG_ID"},new String[]{"FORMAT_CONFIG_ID"},Join.INNER_JOIN);
			query.addSelectColumn(Column.getColumn("ELAConfiguredLogFormats", "*"));
			query.addJoin(join);
			Criteria criteria = new Criteria(Column.getColumn("ELAConfiguredLogFormats", "FORMAT_ID"), formatID, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("ELAConfiguredLogFormats", "DEVICE_ID"), deviceID, QueryConstants.EQUAL));
			query.setCriteria(criteria);

			DataObject dobj = PersistenceHandler.getPersistence().get(query);
			return (Long) dobj.getFirstValue("ELAConfiguredLogCollection", "COLLECTION_CONFIG_ID");

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	
	/**
	 * Passes null for the format list, so every format configured on the device is included,
	 * except FIM when excludeFim is true.
	 */
	public static Long[] getLogFormatConfigIDs(Long deviceID,boolean excludeFim) throws DataAccessException{
		return getLogFormatConfigIDs(deviceID, null, excludeFim);
	}

	/**
	 * Returns FORMAT_ID values, not FORMAT_CONFIG_ID values, for every format row of the device.
	 */
	public static Long[] getConfiguredFormatIDs(Long deviceID) throws DataAccessException {
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable("ELAConfiguredLogFormats"));
		query.addSelectColumn(Column.getColumn("ELAConfiguredLogFormats","*"));

		Criteria criteria = new Criteria(Column.getColumn("ELAConfiguredLogFormats","DEVICE_ID"), deviceID, QueryConstants.EQUAL);
		query.setCriteria(criteria);

		Long[] logFormatIds = null;
		DataObject dobj = PersistenceHandler.getPersistence().get(query);
		
		// Without the table the result stays null rather than an empty array. The array is sized
		// from the row count, so the loop fills every slot.
		if(dobj != null && dobj.containsTable("ELAConfiguredLogFormats")){
			logFormatIds = new Long[dobj.size("ELAConfiguredLogFormats")];
			Iterator<?> itr = dobj.getRows("ELAConfiguredLogFormats");
			int count = 0;
			Row row;
			while(itr.hasNext()){
				row = (Row) itr.next();
				logFormatIds[count++] = (Long)row.get("FORMAT_ID");
			}
		}
		return logFormatIds;
	}
	
	public static Long[] getExtLogFormatConfigIDs(Long deviceID) throws DataAccessException {
		// Restricts the result to the extended formats and always drops FIM.
		return getLogFormatConfigIDs(deviceID, extendendFormatIDs, true);
	}
				

	
	/**
	 * EQUAL compares for equality and IN matches any value in an array, so this takes one
	 * format across many devices.
	 */
	public static Long[] getLogStoreIDs(Long[] deviceID,Long formatID) throws DataAccessException {
		SelectQueryImpl query=new SelectQueryImpl(Table.getTable("ELAConfiguredLogCollection"));
		query.addSelectColumn(Column.getColumn("ELAConfiguredLogCollection", "*"));
		Join join = new Join("ELAConfiguredLogCollection","ELAConfiguredLogFormats",new String[]{"FORMAT_CONFIG_ID"},new String[]{"FORMAT_CONFIG_ID"},Join.INNER_JOIN);
		query.addSelectColumn(Column.getColumn("ELAConfiguredLogFormats", "*"));
		query.addJoin(join);
		Criteria criteria = new Criteria(Column.getColumn("ELAConfiguredLogFormats", "FORMAT_ID"), formatID, QueryConstants.EQUAL);
		criteria = criteria.and(new Criteria(Column.getColumn("ELAConfiguredLogFormats", "DEVICE_ID"), deviceID, QueryConstants.IN));
		query.setCriteria(criteria);
		
		Long[] logStoreIds = null;
		DataObject dobj = PersistenceHandler.getPersistence().get(query);
		
		// Adds one entry per matching collection row, so a device holding two stores for the
		// format adds two IDs. The result is null when the table is absent.
		if(dobj != null && dobj.containsTable("ELAConfiguredLogCollection")){
			logStoreIds = new Long[dobj.size("ELAConfiguredLogCollection")];
			Iterator<?> itr = dobj.getRows("ELAConfiguredLogCollection");
			int count = 0;
			Row row;
			while(itr.hasNext()){
				row = (Row) itr.next();
				logStoreIds[count++] = (Long)row.get("COLLECTION_CONFIG_ID");
			}
		}
		return logStoreIds;
	}
 
	/**
	 * Each filter is ANDed on; excludeFim adds a NOT_EQUAL test on the FIM format ID.
	 */
	public static Long[] getLogFormatConfigIDs(Long deviceID,Long[] formatIDs,boolean excludeFim) throws DataAccessException {
		Long[] formatConfigIDs = null;
		SelectQueryImpl query=new SelectQueryImpl(Table.getTable("ELAConfiguredLogFormats"));
		query.addSelectColumn(Column.getColumn("ELAConfiguredLogFormats", "*"));
		Criteria criteria = new Criteria(Column.getColumn("ELAConfiguredLogFormats", "DEVICE_ID"), deviceID, QueryConstants.EQUAL);
		// A null list skips the format filter entirely.
		if(formatIDs != null){
			criteria = criteria.and(new Criteria(Column.getColumn("ELAConfiguredLogFormats", "FORMAT_ID"), formatIDs, QueryConstants.IN));
		}
		// Example: device 5, formats {A, B} and excludeFim true give DEVICE_ID = 5 AND FORMAT_ID
		// IN (A, B) AND FORMAT_ID <> FIM's ID.
		if(excludeFim){
			criteria = criteria.and(new Criteria(Column.getColumn("ELAConfiguredLogFormats", "FORMAT_ID"), LogFormats.getFormatID("FIM"), QueryConstants.NOT_EQUAL));		
		}
		query.setCriteria(criteria);

		DataObject dobj = PersistenceHandler.getPersistence().get(query);
		if(dobj != null && dobj.containsTable("ELAConfiguredLogFormats")){
			formatConfigIDs = new Long[dobj.size("ELAConfiguredLogFormats")];
			Iterator<?> itr = dobj.getRows("ELAConfiguredLogFormats");
			int count = 0;
			Row row;
			while(itr.hasNext()){
				row = (Row) itr.next();
				// Returns FORMAT_CONFIG_ID, the key that collection rows join on, so the result
				// can feed getLogStoreCollIDs.
				formatConfigIDs[count++] = (Long)row.get("FORMAT_CONFIG_ID");				
			}
		}
		return formatConfigIDs;
	}

	
	public static boolean checkExtendedDeviceConfigured(Long deviceID) throws DataAccessException {
		Criteria criteria = new Criteria(Column.getColumn("ELAConfiguredLogFormats", "FORMAT_ID"), extendendFormatIDs, QueryConstants.IN);
		criteria = criteria.and(new Criteria(Column.getColumn("ELAConfiguredLogFormats", "DEVICE_ID"), deviceID, QueryConstants.EQUAL));
		// True as soon as at least one format row of the device uses an extended format.
		return (DBUtilHandler.getCountInt("ELAConfiguredLogFormats", criteria) > 0);
	}
	
	
	public static Long[] getLogStoreCollIDs(Long... colConfigIds) throws DataAccessException {
		SelectQuery sq = new SelectQueryImpl(Table.getTable("ELAConfiguredLogCollection"));
		// The given IDs are matched against FORMAT_CONFIG_ID, and ITSFDBUtil collects the
		// COLLECTOR_ID column of the matching store rows.
		sq.setCriteria(new Criteria(Column.getColumn("ELAConfiguredLogCollection","FORMAT_CONFIG_ID"),colConfigIds,QueryConstants.IN));
		sq.addSelectColumn(Column.getColumn("ELAConfiguredLogCollection","*"));	
	
		DataObject dObj = PersistenceHandler.getPersistence().get(sq);
		return ITSFDBUtil.collectIDListfromDO(dObj, "ELAConfiguredLogCollection", "COLLECTOR_ID");
		
	}
	
	
	
	
	public static Long[] getConfiguredCollectors(Long devID) throws DataAccessException {
		SelectQuery sq = new SelectQueryImpl(Table.getTable("ELAConfiguredLogFormats"));
		// The inner join keeps only those formats of the device that have a store. Only store
		// columns are selected, since COLLECTOR_ID lives there.
		sq.addJoin(new Join("ELAConfiguredLogFormats","ELAConfiguredLogCollection",new String[]{"FORMAT_CONFIG_ID"},new String[]{"FORMAT_CONFIG_ID"},Join.INNER_JOIN));
		sq.setCriteria(new Criteria(Column.getColumn("ELAConfiguredLogFormats","DEVICE_ID"),devID,QueryConstants.EQUAL));
		sq.addSelectColumn(Column.getColumn("ELAConfiguredLogCollection","*"));
		DataObject dObj = PersistenceHandler.getPersistence().get(sq);
		return ITSFDBUtil.collectIDListfromDO(dObj, "ELAConfiguredLogCollection", "COLLECTOR_ID");
	}
	
	/**
	 * Both joins are left joins while the other queries here use inner joins, so source files without provider
	 * or event ID rows can still appear; no columns or criteria are set, and the caller adds them.
	 */
	public static SelectQuery getSourceFileQuery() {
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ELAEVTSourceFileConfig"));
		selectQuery.addJoin(new Join("ELAEVTSourceFileConfig","ELAEVTLogProviderConfig",new String[] { "SOURCE_FILE_ID" }, new String[] { "SOURCE_FILE_ID" },Join.LEFT_JOIN));
		selectQuery.addJoin(new Join("ELAEVTSourceFileConfig","ELAEVTLogEventIDConfig",new String[] { "SOURCE_FILE_ID" }, new String[] { "SOURCE_FILE_ID" },Join.LEFT_JOIN));
		return selectQuery;
	}
	
}
