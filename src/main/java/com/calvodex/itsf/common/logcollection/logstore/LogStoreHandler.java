/*
 * Gives static helpers for log stores. It resolves the format and store implementation for a
 * device category and starts the collection config row. It also reads and writes the last
 * collection status in ELAConfiguredLogCollection.
 */
package com.calvodex.itsf.common.logcollection.logstore;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.itsf.common.factory.DeviceCategoryHandler;
import com.calvodex.itsf.common.logsource.constants.DeviceCategory;
import com.calvodex.itsf.common.logsource.constants.LogCollectionStatus;
import com.calvodex.itsf.common.logsource.constants.LogFormats;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogStoreHandler {
	private static final Logger LOGGER = Logger.getLogger(LogStoreHandler.class.getName());
    /**
     * A format given by the caller always wins. The device category default is used only when
     * format is null.
     */
    public static String getLogFormat(String device, String format){
        if(format ==  null){
            format = DeviceCategory.getDefaultLogFormat(device);
        }
        return format;
    }

    public static LogStore getLogStore(String device, String format){
        return DeviceCategoryHandler.getCategoryBasedLogStore(device, format);
    }

    /**
     * Creates a new DataObject with one collection row joining format config and collector. It is
     * not saved here, and BaseLogStoreImpl persists it later.
     */
    public static DataObject initializeLogStoreConfigDO(LogStoreInfo info) throws DataAccessException {
        DataObject dobj = PersistenceHandler.getPersistence().constructDataObject();
        Row row = new Row("ELAConfiguredLogCollection");    //No I18N
        row.set("FORMAT_CONFIG_ID", info.getFormatConfigID());    //No I18N
        row.set("COLLECTOR_ID", info.getLogCollectorID());    //No I18N
        dobj.addRow(row);
        return dobj;
    }

	/**
	 * Returns null both when no status is stored and when the read fails. Callers cannot tell
	 * these two cases apart.
	 */
	public static LogCollectionStatus getLogCollectionStatus(Long storeID) {
		try
		{
			Integer status = null;
			SelectQueryImpl query = new SelectQueryImpl(Table.getTable("ELAConfiguredLogCollection"));
			query.addSelectColumn(Column.getColumn("ELAConfiguredLogCollection", "*"));
			
			Criteria criteria = new Criteria(Column.getColumn("ELAConfiguredLogCollection", "FORMAT_CONFIG_ID"), storeID, QueryConstants.EQUAL);
			query.setCriteria(criteria);
			DataObject dobj = PersistenceHandler.getPersistence().get(query);
			// Only the first matching row's status is used.
			status = (Integer) dobj.getFirstValue("ELAConfiguredLogCollection", "LAST_COLLECTION_STATUS");
			if(status == null){
				return null;
			}else{
				return LogCollectionStatus.getStatus(status);
			}
		}
		catch(Exception e){
			// The failure is logged at INFO and not rethrown.
			LOGGER.log(Level.INFO,"Exception occurred while getting log collection status for store Id : " + storeID.toString()+ " {0} " , e.getMessage());
			return null;
		}
	}
	
	public static void setLogCollectionStatus(Long[] deviceId, String format, int status) throws DataAccessException{
        // Finds the store ids for the devices in the given format. For "Unix" with no stores it
        // tries the "Syslog Device" format next.
        Long[] logStoreId = LogStoreUtil.getLogStoreIDs(deviceId, LogFormats.getFormatID(LogFormats.getFormat(format)));
		if (logStoreId == null && (LogFormats.getFormat(format)).equals("Unix")){
			logStoreId = LogStoreUtil.getLogStoreIDs(deviceId, LogFormats.getFormatID("Syslog Device"));
		}
        // When no store ids are found, nothing is updated and no error is raised.
        if(logStoreId != null){
			UpdateQuery updateQuery =  new UpdateQueryImpl("ELAConfiguredLogCollection");
			updateQuery.setUpdateColumn("LAST_COLLECTION_STATUS", status);
			// A single update sets the status on every matching row through an IN criteria.
			updateQuery.setCriteria(new Criteria(Column.getColumn("ELAConfiguredLogCollection", "COLLECTION_CONFIG_ID"), logStoreId, QueryConstants.IN));
			PersistenceHandler.getPersistence().update(updateQuery);
		}
	}
}
