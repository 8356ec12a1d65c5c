/*
 * Configures a log store for an extended log format on top of the Windows event store handling.
 * The parent store id comes from the store's ExtendedLogStoreInfo. When that id is set, the config
 * begins empty and no new ELAConfiguredLogCollection row is made. includeConfigInfo then adds an
 * event store config row if none exists. Next it creates or updates one source-file row for each
 * source file of the format, followed by its provider and event-id rows. The base configure
 * sequence then saves everything in one update.
 */
package com.calvodex.itsf.common.logcollection.logstore;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.logcollection.logcollector.LCCommonDataProvider;
import com.calvodex.itsf.common.logcollection.logcollector.request.LCExtendedApplQueryUtil;
import com.calvodex.itsf.common.logcollection.logstore.windows.EvtSourceFileDetails;
import com.calvodex.itsf.common.logcollection.logstore.windows.WindowsLogStoreHandler;
import com.calvodex.itsf.common.logsource.constants.LogFormats;
import com.calvodex.itsf.common.util.DBUtilHandler;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.util.List;

import org.json.JSONObject;

public class ExtendedFormatLogStoreHandler extends WindowsLogStoreHandler {

    private static ExtendedFormatLogStoreHandler instance = null;

    /**
     * Private, so the single shared instance can only come from getInstance.
     */
    private ExtendedFormatLogStoreHandler() {
    }

    public static synchronized ExtendedFormatLogStoreHandler getInstance() {
        if (instance == null) {
            instance = new ExtendedFormatLogStoreHandler();
        }
        return instance;
    }

    @Override
    public boolean validateCollectorID(LogStoreInfo info) {
        if (info.getLogCollectorID() == null) {
            info.setLogCollectorID(LCCommonDataProvider.getDefaultnativeCollectorID());
        }
        return true;
    }

    @Override
    protected boolean includeParentConfig(LogStoreInfo storeInfo) throws BaseStatusCode {
        try {
            if (checkWindowsConfigured(storeInfo)) {
                DataObject dObj = PersistenceHandler.getPersistence().constructDataObject();
                storeInfo.setConfigDO(dObj);
            } else {
                super.includeParentConfig(storeInfo);
            }
            return true;
        } catch (Exception exp) {
            throw BaseStatusCode.getBaseStatusCode(7427);
        }
    }

    @Override
    public boolean includeConfigInfo(LogStoreInfo info) throws BaseStatusCode {
        try {
            DataObject configDO = info.getConfigDO();
            Object storeID = null;
            storeID = info.getExtLogStoreInfo().getParentStoreID();
            // Rows for an extended store already configured are handled first. Adding the event
            // store config and the source files then follows in every case.
            if (checkExtendedDeviceConfigured(info)) {
                configureAlreadyExistingExtLogstore(info, configDO, storeID);
            }
            includeNewEvtStoreConfig(info, storeID, configDO);
            // The source files are looked up by the numeric id of the info's log format.
            List<EvtSourceFileDetails> sourceFiles = LCExtendedApplQueryUtil.getSourceFileDetails(LogFormats.getFormatID(info.getLogFormat()));
            includeNewEvtSToreSourceFiles(sourceFiles, storeID, info);
            return true;
        } catch (Exception exp) {
            exp.printStackTrace();
            throw BaseStatusCode.getBaseStatusCode(7427);
        }
    }

    @Override
    protected void includeNewEvtSToreSourceFiles(List<EvtSourceFileDetails> sourceFiles, Object storeID, LogStoreInfo info) throws DataAccessException {
        DataObject configDO = info.getConfigDO();
        JSONObject deviceInfo = info.getDeviceInfo();
        for (EvtSourceFileDetails sourceFile : sourceFiles) {
            Object sourceFileId;
            SelectQuery selectQuery = LogStoreUtil.getSourceFileQuery();
            selectQuery.addSelectColumn(Column.getColumn("ELAEVTSourceFileConfig", "*"));
            selectQuery.addSelectColumn(Column.getColumn("ELAEVTLogProviderConfig", "*"));
            selectQuery.addSelectColumn(Column.getColumn("ELAEVTLogEventIDConfig", "*"));
            Criteria criteria = new Criteria(Column.getColumn("ELAEVTSourceFileConfig", "STORE_ID"), storeID, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("ELAEVTSourceFileConfig", "SOURCE_FILE"), sourceFile.getSourceFile(), QueryConstants.EQUAL));
            selectQuery.setCriteria(criteria);
            // The query also loads the provider and event-id config rows for this file. They are
            // passed on with queryDo to the two include calls below.
            DataObject queryDo = PersistenceHandler.getPersistence().get(selectQuery);		//Multi Level Get DB Call

            if (queryDo.containsTable("ELAEVTSourceFileConfig") == false) {
                Row row = new Row("ELAEVTSourceFileConfig");
                row.set("STORE_ID", storeID);
                // EXT_CONFIG_ID is taken from the first ELAEvtStoreExtendedFormats row already in
                // configDO.
                row.set("EXT_CONFIG_ID", configDO.getFirstValue("ELAEvtStoreExtendedFormats", "CONFIG_ID"));
                row.set("SOURCE_FILE", sourceFile.getSourceFile());
                row.set("IS_WINDOWS_SOURCE", sourceFile.isWindowsSource());
                // Unless the collection is historic, LASTMSGTIME starts 600000 ms, or ten minutes,
                // before now. A historic collection leaves it unset.
                if (!deviceInfo.optBoolean("ISHISTORICCOLLECTION", false)) {
                    row.set("LASTMSGTIME", (System.currentTimeMillis() - 600000));
                }
                row.set("RECORD_ID", 0L);
                configDO.addRow(row);
                // The id is read from the row just added, so the provider and event-id rows refer
                // to the same new row.
                sourceFileId = row.get("SOURCE_FILE_ID");
            } else {
                Row row = queryDo.getRow("ELAEVTSourceFileConfig");
                sourceFileId = row.get("SOURCE_FILE_ID");
                row.set("IS_WINDOWS_SOURCE", sourceFile.isWindowsSource());
                row.set("EXT_CONFIG_ID", configDO.getFirstValue("ELAEvtStoreExtendedFormats", "CONFIG_ID"));
                queryDo.updateRow(row);
                // The updated row is merged into configDO so that it is saved along with the rest
                // of the config.
                configDO.merge(queryDo);
            }
            includeNewProvideConfig(configDO, sourceFileId, sourceFile, queryDo);
            includeNewEventIDConfig(configDO, sourceFileId, sourceFile, queryDo);
        }
    }

    /**
     * True only when the extended info exists and has a parent store id.
     */
    private boolean checkWindowsConfigured(LogStoreInfo storeInfo) {
        ExtendedLogStoreInfo extLogStoreInfo = storeInfo.getExtLogStoreInfo();
        if (extLogStoreInfo != null && extLogStoreInfo.getParentStoreID() != null) {
            return true;
        }
        return false;
    }

    private void includeNewEvtStoreConfig(LogStoreInfo info, Object storeId, DataObject dobj) throws DataAccessException {
        // Adds the event store config row only when the store has none, which prevents a second
        // row for the same STORE_ID.
        Criteria criteria = new Criteria(Column.getColumn("ELAEventLogStoreConfig", "STORE_ID"), storeId, QueryConstants.EQUAL);
        if (DBUtilHandler.getCountInt("ELAEventLogStoreConfig", criteria) <= 0) {
            Row row = new Row("ELAEventLogStoreConfig");
            row.set("STORE_ID", storeId);
            row.set("ISDEFAULT", info.isDefault());
            row.set("PRIORITY", info.getPriority());
            dobj.addRow(row);
        }
    }
}
