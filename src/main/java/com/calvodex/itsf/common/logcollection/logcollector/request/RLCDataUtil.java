/*
 * Builds the JSON snapshot a log collector receives for a full sync, and exposes the single
 * lookups it is made from so other code can query ports, filters, addons, devices and store
 * settings on their own. getAllDetails drives the flow: getLogCollInfo gathers per-device data
 * through getDevices and common data (log types, syslog ports, configuration pairs), and
 * getConfiguration adds collector settings. Each lookup builds a SelectQuery, runs it through
 * PersistenceHandler, then walks the returned DataObject in memory, following joined rows with
 * getRow and getRows. Most builders add a key only when its value is non-empty, so receivers must
 * treat an absent key as empty. Many lookups log or swallow exceptions and return what they had
 * built, so a failure usually gives a partial or empty result instead of an error.
 */
package com.calvodex.itsf.common.logcollection.logcollector.request;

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
import com.calvodex.itsf.common.credential.HostCredential;
import com.calvodex.itsf.common.credential.HostCredentialHandler;
import com.calvodex.itsf.common.factory.FIMHandler;
import com.calvodex.itsf.common.factory.ITSFLogFormatsHandler;
import com.calvodex.itsf.common.logcollection.logcollector.ITSFLogCollectorUtil;
import com.calvodex.itsf.common.logcollection.logcollector.LCCommonDataProvider;
import com.calvodex.itsf.common.logcollection.logcollector.LogCollectorDetails;
import com.calvodex.itsf.common.logcollection.logcollector.constants.LCDataSyncType;
import com.calvodex.itsf.common.logsource.constants.LogCollectionStatus;
import com.calvodex.itsf.common.util.DBUtilHandler;
import com.calvodex.itsf.common.util.ITSFCommonUtil;
import com.calvodex.itsf.common.util.ITSFDBUtil;
import com.calvodex.itsf.common.util.JSONUtil;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods, and the logger is its only field, so calls share no state and can run
 * in any order.
 */
public class RLCDataUtil {

    private static final Logger LOGGER = Logger.getLogger(RLCDataUtil.class.getName());

    /**
     * Result shape: DATA holds getLogCollInfo's object, SYNC_TYPE is always the FULLUPDATE value,
     * and COLLECTOR_INFO is added when getConfiguration returns a non-empty object.
     * getConfiguration always puts COLLECTOR_ID, so COLLECTOR_INFO is present unless that call
     * throws.
     */
    public static JSONObject getAllDetails(Long collID) throws JSONException, DataAccessException {
        LOGGER.log(Level.FINE, "Started getAllDetails for colID : ", collID);
        // get log collection details
        JSONObject response = getLogCollInfo(collID);

        JSONObject json = new JSONObject();
        json.put("DATA", response);
        json.put("SYNC_TYPE", LCDataSyncType.FULLUPDATE.getValue());

        JSONObject data = getConfiguration(collID);
        if (!JSONUtil.isEmpty(data)) {
            json.put("COLLECTOR_INFO", data);
        }
        return json;
    }

    /**
     * Returns {LOGCOLLECTIONINFO: {DEVICE: {...}, COMMON_DATA: {LOGTYPE, SYSLOGPORT, LC_CONFIG}}},
     * leaving out each level that comes out empty; with no devices and no common data it returns
     * an empty object. Only getDevices can throw out of here, because the three common-data
     * lookups catch their own exceptions.
     */
    public static JSONObject getLogCollInfo(Long collID) throws JSONException, DataAccessException {
        JSONObject allDetail = new JSONObject();
        JSONObject data = new JSONObject();
        // getDevices
        JSONObject json = getDevices(collID);
        if (!JSONUtil.isEmpty(json)) {
            data.put("DEVICE", json);
        }

        // get Common Data
        json = new JSONObject();

        // Log types are read for all collectors; collID plays no part in that query.
        JSONArray array = getLogtTypeDetails(collID);
        if (!JSONUtil.isEmpty(array)) {
            json.put("LOGTYPE", array);
        }

        // Ports come from getSyslogPortDetails with no extra criteria, so every port of this
        // collector is included.
        array = getSyslogPortDetails(collID);
        if (!JSONUtil.isEmpty(array)) {
            json.put("SYSLOGPORT", array);
        }

        array = getLogCollectnConfigs(collID);
        if (!JSONUtil.isEmpty(array)) {
            json.put("LC_CONFIG", array);
        }
        // COMMON_DATA is left out when log types, ports and configuration pairs all came back
        // empty.
        if (!JSONUtil.isEmpty(json)) {
            data.put("COMMON_DATA", json);
        }

        // create log collection details
        if (!JSONUtil.isEmpty(data)) {
            allDetail.put("LOGCOLLECTIONINFO", data);
        }

        return allDetail;
    }

    /**
     * Appends one {columnName: value, columnValue: value} object per row of tableName that matches
     * crit to result and returns result, creating it when null. Callers pass a shared array so
     * several tables feed one list. Any exception is logged at INFO and rows already appended
     * stay, so the result can be partial.
     */
    private static JSONArray getConfig(String tableName, Criteria crit, String columnName, String columnValue, JSONArray result) {
        if (result == null) {
            result = new JSONArray();
        }
        try {
            JSONObject json = null;
            SelectQuery sq = new SelectQueryImpl(Table.getTable(tableName));
            sq.addSelectColumn(Column.getColumn(tableName, "*"));
            sq.setCriteria(crit);
            DataObject dObj = PersistenceHandler.getPersistence().get(sq);
            Iterator<?> itr = dObj.getRows(tableName);
            while (itr.hasNext()) {
                Row row = (Row) itr.next();
                json = new JSONObject();
                json.put(columnName, row.get(columnName));
                json.put(columnValue, row.get(columnValue));
                result.put(json);
            }
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception Occurred while getting system config value - {0}", e.getMessage());
        }
        return result;
    }

    private static JSONArray getLogCollectnConfigs(Long collID) {
        JSONArray array = new JSONArray();
        // Only these configuration names are taken from SystemConfigurations; they are matched
        // with IN, so a name absent from the table is simply missing from the result.
        String[] systemConfigNames = {"ELAED", "ENCRYPT_KEYSTOREPASSWORD","DEFAULT_SYSLOG_COLLECT","liveULP","EC_HistoricLogs","SYSLOGSERVER_ULPIFACILITY"};
        Criteria crit = new Criteria(Column.getColumn("SystemConfigurations", "CONF_NAME"), systemConfigNames, QueryConstants.IN);
        // Both calls append to the same array: first the filtered SystemConfigurations pairs, then
        // the LogCollectorConfiguration rows with no criteria, all as CONF_NAME/CONF_VALUE
        // objects. A name present in both tables appears twice, the system entry first.
        getConfig("SystemConfigurations", crit, "CONF_NAME", "CONF_VALUE", array);
        getConfig("LogCollectorConfiguration", null, "CONF_NAME", "CONF_VALUE", array);

        return array;
    }

    /**
     * Overload with no extra criteria, so all ports of the collector are returned.
     */
    public static JSONArray getSyslogPortDetails(Long colId) {
        return getSyslogPortDetails((Criteria) null, colId);
    }

    /**
     * Returns one object per SysLogListenerPorts row of the collector, carrying ID, PROTOCOL,
     * PORT, ISDEFAULT, ENABLED and STATUS. Errors are logged and the array is returned with
     * whatever was collected, possibly empty.
     */
    public static JSONArray getSyslogPortDetails(Criteria criteria, Long colId) {
        JSONArray array = new JSONArray();
        JSONObject json = null;
        try {
            String portTable = "SysLogListenerPorts";

            SelectQuery sq = new SelectQueryImpl(Table.getTable(portTable));
            sq.addSelectColumn(Column.getColumn(portTable, "*"));

            // Ports are always limited to this collector,
            // and a caller's criteria can only narrow the set further.
            Criteria colIdCriteria = new Criteria(Column.getColumn("SysLogListenerPorts", "COLLECTOR_ID"), colId, QueryConstants.EQUAL);

            if (criteria != null) {
                sq.setCriteria(criteria.and(colIdCriteria));
            } else {
                sq.setCriteria(colIdCriteria);
            }

            DataObject dObj = PersistenceHandler.getPersistence().get(sq);
            Iterator<?> itr = dObj.getRows(portTable);
            while (itr.hasNext()) {
                Row row = (Row) itr.next();
                json = new JSONObject();
                json.put("ID", row.get("ID"));
                json.put("PROTOCOL", row.get("PROTOCOL"));
                json.put("PORT", row.get("PORT"));
                json.put("ISDEFAULT", row.get("ISDEFAULT"));
                json.put("ENABLED", row.get("ENABLED"));
                json.put("STATUS", row.get("STATUS"));
                array.put(json);
            }

        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception occurred while getting port details - {0}", e.getMessage());
        }

        return array;
    }

    /**
     * Maps every LogTypeMapping row to {LOGTYPE_NAME: LTYPE, LOGTYPE_ID: LVALUE}. The collector ID
     * is not used, so every collector receives the same list.
     */
    private static JSONArray getLogtTypeDetails(Long collID) {
        JSONArray logTypes = new JSONArray();
        JSONObject json = null;
        try {
            String ltTable = "LogTypeMapping";

            SelectQuery sq = new SelectQueryImpl(Table.getTable(ltTable));
            sq.addSelectColumn(Column.getColumn(ltTable, "*"));
            DataObject dObj = PersistenceHandler.getPersistence().get(sq);
            Iterator<?> itr = dObj.getRows(ltTable);
            while (itr.hasNext()) {
                Row row = (Row) itr.next();
                json = new JSONObject();
                json.put("LOGTYPE_NAME", row.get("LTYPE"));
                json.put("LOGTYPE_ID", row.get("LVALUE"));
                logTypes.put(json);
            }

        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception occurred while getting log type information - {0}", e.getMessage());
        }

        return logTypes;
    }

    /**
     * Returns an object keyed by device ID string. First come devices with configured log
     * collection for this collector. Then, only for the default native collector, come addon hosts
     * and system-app hosts whose SLID is another value. A later entry with the same key replaces
     * an earlier one, because JSONObject.put overwrites.
     */
    private static JSONObject getDevices(Long collectorID) throws JSONException, DataAccessException {
        JSONObject devList = new JSONObject();

        Long[] deviceIds = getAssociatedDeviceIDs(collectorID);//list all devices

        // Each device is looked up separately (identity, then collections, then filters), and each
        // step runs its own query.
        for (Long deviceID : deviceIds) {
            JSONObject devDetail = new JSONObject();
            //deviceIdentity
            JSONObject json = getDeviceDetails(deviceID);

            if (!JSONUtil.isEmpty(json)) {
                devDetail.put("DEVICEIDENTITY", json);
            }
            //configuredCollections
            json = getLogColDetails(collectorID, deviceID);

            if (!JSONUtil.isEmpty(json)) {
                devDetail.put("CONFIGUREDCOLLECTIONS", json);

                //filters
                JSONArray array = getFilterForDevice(deviceID);

                if (!JSONUtil.isEmpty(array)) {
                    devDetail.put("FILTERS", array);
                }
            }

            // A device whose identity lookup and collection lookup both came back empty is left
            // out entirely.
            if (!JSONUtil.isEmpty(devDetail)) {
                devList.put(deviceID.toString(), devDetail);
            }

        }

        //getDevicelist
        if (collectorID.equals(LCCommonDataProvider.getDefaultnativeCollectorID())) {
            //addon
            Long[] deviceList = getAddonAssocaitedAgentDeviceId(collectorID);//list all devices
            // These hosts have a SyslogAddons row and an SLID different from this collector's ID.
            // Example: if the default native collector is 1 and a host with SLID 5 has an addon,
            // the host appears under its ID with REMOTE_ADDON_DEVICE true.
            for (Long deviceID : deviceList) {
                JSONObject addOnDetails = new JSONObject();

                JSONObject json = getDeviceDetails(deviceID);
                if (!JSONUtil.isEmpty(json)) {
                    addOnDetails.put("DEVICEIDENTITY", json);
                }

                json = getAddonDetails(deviceID);

                if (!JSONUtil.isEmpty(json)) {
                    addOnDetails.put("CONFIGUREDCOLLECTIONS", json);

                    JSONArray array = getFilterForDevice(deviceID);
                    if (!JSONUtil.isEmpty(array)) {
                        addOnDetails.put("FILTERS", array);
                    }
                }
                // The marker is added after the emptiness check, so a marker alone never creates
                // an entry.
                if (!JSONUtil.isEmpty(addOnDetails)) {
                    addOnDetails.put("REMOTE_ADDON_DEVICE", true);
                    devList.put(deviceID.toString(), addOnDetails);
                }
            }
            //sysapp
            Long[] appDeviceList = getSysAppAssocaitedAgentDeviceId(collectorID);//list all devices
            // System-app hosts are those joined to AppResources whose SLID is not this collector's
            // ID.
            for (Long deviceID : appDeviceList) {
                JSONObject appDetails = new JSONObject();

                // getDeviceDetails returns an empty object on failure, not null.
                JSONObject json = getDeviceDetails(deviceID);
                if (!JSONUtil.isEmpty(json)) {
                    appDetails.put("DEVICEIDENTITY", json);
                }

                // addSysAppDetail fills a separate object, so CONFIGUREDCOLLECTIONS holds only the
                // sysapp data and is set only when there is some.
                json = new JSONObject();
                addSysAppDetail(collectorID, deviceID,json);

                if (!JSONUtil.isEmpty(json)) {
                    appDetails.put("CONFIGUREDCOLLECTIONS", json);

                    JSONArray array = getFilterForDevice(deviceID);
                    if (!JSONUtil.isEmpty(array)) {
                        appDetails.put("FILTERS", array);
                    }
                }
                // As in the addon loop, REMOTE_APP_DEVICE is added only to an entry that already
                // has content.
                if (!JSONUtil.isEmpty(appDetails)) {
                    appDetails.put("REMOTE_APP_DEVICE", true);
                    devList.put(deviceID.toString(), appDetails);
                }
            }
        }

        return devList;
    }

    /**
     * Collects syslog filters with STATUS 1 that reach the device either directly through
     * HostFilter or through a host group whose HostGroupMapping lists it. The LEFT joins let
     * either path match on its own, and the OR on the two HOSTID columns keeps rows where at least
     * one path names the device. Each filter ID is then expanded by getFilterDetails, which runs
     * one more query per filter, and empty detail objects are skipped. Unlike most lookups here,
     * DataAccessException reaches the caller.
     */
    public static JSONArray getFilterForDevice(Long deviceId) throws DataAccessException, JSONException {
        JSONArray filterDetails = new JSONArray();
        SelectQuery query = new SelectQueryImpl(new Table("SyslogFilter"));
        query.addJoin(new Join("SyslogFilter", "HostFilter", new String[]{"ID"}, new String[]{"FILTERID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("SyslogFilter", "HostGroupFilter", new String[]{"ID"}, new String[]{"FILTERID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("HostGroupFilter", "HostGroupMapping", new String[]{"GROUPID"}, new String[]{"GROUPID"}, Join.LEFT_JOIN));
        query.addSelectColumn(Column.getColumn("SyslogFilter", "*"));
        query.addSelectColumn(Column.getColumn("HostFilter", "*"));
        query.addSelectColumn(Column.getColumn("HostGroupFilter", "*"));
        query.addSelectColumn(Column.getColumn("HostGroupMapping", "*"));
        Criteria syslogFilterCrit = new Criteria(Column.getColumn("SyslogFilter", "STATUS"), 1, QueryConstants.EQUAL);
        Criteria hostIdCrit1 = new Criteria(Column.getColumn("HostFilter", "HOSTID"), deviceId, QueryConstants.EQUAL);
        Criteria hostIdCrit2 = new Criteria(Column.getColumn("HostGroupMapping", "HOSTID"), deviceId, QueryConstants.EQUAL);
        query.setCriteria(syslogFilterCrit.and(hostIdCrit1.or(hostIdCrit2)));
        DataObject dObj = PersistenceHandler.getPersistence().get(query);
        // Only the SyslogFilter IDs are kept; the joined host and group rows serve only for
        // matching.
        Long[] filterIDs = ITSFDBUtil.collectIDListfromDO(dObj, "SyslogFilter", "ID");
        for (Long filterID : filterIDs) {
            JSONObject json = getFilterDetails(filterID);
            if (!JSONUtil.isEmpty(json)) {
                filterDetails.put(json);
            }
        }
        return filterDetails;
    }

    /**
     * Builds {FILTER_ID, CRITERIA: [{NAME, TYPE, EXPRESSIONS: [...]}]} for one filter. One query
     * loads the criteria, their expression links and the expressions with INNER joins, so a
     * criterion without expressions is not loaded at all. The rows are then walked in memory by
     * following each row to its related rows. FILTER_ID is set only after the query succeeds, so a
     * DataAccessException from the query returns an empty object, which getFilterForDevice drops.
     */
    private static JSONObject getFilterDetails(Long filterID) throws JSONException {
        JSONObject filter = new JSONObject();

        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Filter2Criteria"));
            query.addJoin(new Join("Filter2Criteria", "LACriteria", new String[]{"CRITERIAID"}, new String[]{"CRIT_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("LACriteria", "LACriteria2Expressions", new String[]{"CRIT_ID"}, new String[]{"CRIT_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("LACriteria2Expressions", "LAExpression", new String[]{"EXP_ID"}, new String[]{"EXP_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("Filter2Criteria", "*"));
            query.addSelectColumn(Column.getColumn("LACriteria", "*"));
            query.addSelectColumn(Column.getColumn("LACriteria2Expressions", "*"));
            query.addSelectColumn(Column.getColumn("LAExpression", "*"));
            Criteria filterCrt = new Criteria(Column.getColumn("Filter2Criteria", "FILTERID"), filterID, QueryConstants.EQUAL);
            query.setCriteria(filterCrt);
            DataObject dObj = PersistenceHandler.getPersistence().get(query);

            filter.put("FILTER_ID", filterID);
            JSONArray laCriteria = new JSONArray();
            JSONObject laCrt = null;
            // Rows are filtered by FILTERID again when read from the DataObject, on top of the
            // query's own criteria.
            Criteria crt = new Criteria(Column.getColumn("Filter2Criteria", "FILTERID"), filterID, QueryConstants.EQUAL);
            Iterator<?> itr = dObj.getRows("Filter2Criteria", crt);

            while (itr.hasNext()) {
                laCrt = new JSONObject();
                Row fil2cri = (Row) itr.next();
                // getRow with a row as second argument returns the LACriteria row joined to this
                // Filter2Criteria row.
                Row laCrit = dObj.getRow("LACriteria", fil2cri);
                laCrt.put("NAME", laCrit.get("CRITERIA_NAME"));

                JSONArray expressions = new JSONArray();
                JSONObject exp = null;
                Iterator<?> crtToExpItr = dObj.getRows("LACriteria2Expressions", laCrit);
                boolean evtLogTypeFilter = false;
                while (crtToExpItr.hasNext()) {
                    exp = new JSONObject();
                    Row crtToExpRow = (Row) crtToExpItr.next();
                    Row laExp = dObj.getRow("LAExpression", crtToExpRow);
                    // MATCH_ALL comes from the LACriteria2Expressions link row; the other
                    // expression fields come from the LAExpression row.
                    exp.put("MATCH_ALL", crtToExpRow.get("MATCH_ALL"));
                    exp.put("TABLE_NAME", laExp.get("TABLE_NAME"));
                    exp.put("COLUMN_NAME", laExp.get("COLUMN_NAME"));
                    exp.put("COMPARATOR", laExp.get("COMPARATOR"));
                    exp.put("VALUE", laExp.get("VALUE"));
                    expressions.put(exp);

                    if ("SEVERITY".equals(laExp.get("COLUMN_NAME")) && "EventLog".equals(laExp.get("TABLE_NAME"))) {
                        evtLogTypeFilter = true;
                    }
                }

                if (evtLogTypeFilter) {
                    laCrt.put("TYPE", fil2cri.get("TYPE"));
                } else {
                    laCrt.put("TYPE", fil2cri.get("TYPE"));
                }

                if (!JSONUtil.isEmpty(expressions)) {
                    laCrt.put("EXPRESSIONS", expressions);
                }

                if (!JSONUtil.isEmpty(laCrt)) {
                    laCriteria.put(laCrt);
                }
            }

            if (!JSONUtil.isEmpty(laCriteria)) {
                filter.put("CRITERIA", laCriteria);
            }

        } catch (DataAccessException e) {
            LOGGER.log(Level.INFO, "Exception occurred while getting filter details - {0}", e.getMessage());
        }
        return filter;
    }


    /**
     * Returns {ADDON: [...]} with the addons whose HOSTID is this device, or an empty object when
     * there are none or the lookup fails.
     */
    public static JSONObject getAddonDetails(Long deviceID) {
        JSONObject logColDetails = new JSONObject();
        JSONObject json = null;

        try {
            JSONArray addonArray = getSyslogAddonDetail(new Criteria(Column.getColumn("SyslogAddons", "HOSTID"), deviceID, QueryConstants.EQUAL));

            if (!JSONUtil.isEmpty(addonArray)) {
                logColDetails.put("ADDON", addonArray);
            }

        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception occurred while getting collector details - {0}", e.getMessage());
        }

        return logColDetails;
        
    }
    /**
     * Delegates to ITSFLogFormatsHandler; getDevices treats an empty result as no configured
     * collections.
     */
    public static JSONObject getLogColDetails(Long collectorID, Long deviceID) {
     return ITSFLogFormatsHandler.getLogColDetails(collectorID,deviceID);
    }

    /**
     * Returns event-log store settings for one device and format on this collector. Returns null
     * when no ELAConfiguredLogFormats rows match. Otherwise it returns an object that stays empty
     * if the matched collection has no ELAEventLogStoreConfig row. With several matched format
     * rows, each pass writes into the same object, so for each key the last row with a store wins.
     */
    public static JSONObject getWinLogStoreDetail(Long collectorID, Long deviceID, Long formatId) throws JSONException, DataAccessException {
        SelectQuery selectQuery = getLogStoreSelectQuery();

        Criteria criteria = new Criteria(Column.getColumn("ELAConfiguredLogFormats", "DEVICE_ID"), deviceID, QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn("ELAConfiguredLogFormats", "FORMAT_ID"), formatId, QueryConstants.EQUAL));
        criteria = criteria.and(new Criteria(Column.getColumn("ELAConfiguredLogCollection", "COLLECTOR_ID"), collectorID, QueryConstants.EQUAL));
        // Collections whose LAST_COLLECTION_STATUS is DISABLED are excluded, so a disabled
        // collection leaves no format rows and the method returns null.
        criteria = criteria.and(new Criteria(Column.getColumn("ELAConfiguredLogCollection", "LAST_COLLECTION_STATUS"), LogCollectionStatus.DISABLED.getStatus(), QueryConstants.NOT_EQUAL));
        selectQuery.setCriteria(criteria);

        DataObject dObj = PersistenceHandler.getPersistence().get(selectQuery);
        JSONObject json = null;
        // if there is no events, stop here
        if (dObj.containsTable("ELAConfiguredLogFormats")) {
            Iterator formatItr = dObj.getRows("ELAConfiguredLogFormats");
            json = new JSONObject();
            while (formatItr.hasNext()) {
                Row format = (Row) formatItr.next();
                Row configLogColl = dObj.getRow("ELAConfiguredLogCollection", format);
                // The store is LEFT joined, so evtStore is null when the collection has no
                // event-log store row, and that format is then skipped.
                Row evtStore = dObj.getRow("ELAEventLogStoreConfig", configLogColl);
                if (evtStore != null) {
                    json.put("FORMAT_ID", format.get("FORMAT_ID"));
                    JSONObject storeInfo = new JSONObject();
                    storeInfo.put("STORE_ID", configLogColl.get("COLLECTION_CONFIG_ID"));
                    json.put("PRIORITY", evtStore.get("PRIORITY"));
                    json.put("ISDEFAULT", evtStore.get("ISDEFAULT"));
                    storeInfo.put("STATUS_CODE", configLogColl.get("STATUS_CODE"));
                    storeInfo.put("LAST_MSG_TIME", configLogColl.get("LAST_MSG_TIME"));
                    storeInfo.put("LAST_COLLECTION_STATUS", configLogColl.get("LAST_COLLECTION_STATUS"));
                    json.put("STORE_INFO", storeInfo);
                    // getStoreInfo receives the whole DataObject and reads the source files of the
                    // store reached from the first format row.
                    JSONArray sourceFiles = getStoreInfo(dObj);
                    if (!JSONUtil.isEmpty(sourceFiles)) {
                        json.put("SOURCE_FILE", sourceFiles);
                    }

                    // Extended formats are the ELAEvtStoreExtendedFormats rows joined to this
                    // store; EVT_EXT_FORMATS is added only when there are some.
                    Iterator<?> extstores = dObj.getRows("ELAEvtStoreExtendedFormats", evtStore);
                    JSONArray evtExtStores = new JSONArray();
                    JSONObject evtExtStore = null;
                    while (extstores.hasNext()) {
                        evtExtStore = new JSONObject();
                        Row extstore = (Row) extstores.next();
                        evtExtStore.put("FORMAT_ID", extstore.get("FORMAT_ID"));
                        evtExtStore.put("ISENABLED", extstore.get("ISENABLED"));
                        evtExtStore.put("PRIORITY", extstore.get("PRIORITY"));
                        evtExtStore.put("STORE_ID", extstore.get("STORE_ID"));
                        evtExtStores.put(evtExtStore);
                    }
                    if (!JSONUtil.isEmpty(evtExtStores)) {
                        json.put("EVT_EXT_FORMATS", evtExtStores);
                    }
                }

            }
        }
        return json;
    }

    /**
     * Lists the enabled source files of the event-log store linked to the first
     * ELAConfiguredLogFormats row in dObj, each with its provider and event ID configurations.
     * dObj must hold at least one format row, since next() is called without hasNext(). The device
     * category is the first HostDetails TYPE and defaults to Windows.
     */
    private static JSONArray getStoreInfo(DataObject dObj) throws DataAccessException, JSONException {
        Iterator<?> formatItr = dObj.getRows("ELAConfiguredLogFormats");
        Row format = (Row) formatItr.next();
        Row configLogColl = dObj.getRow("ELAConfiguredLogCollection", format);
        Row evtStore = dObj.getRow("ELAEventLogStoreConfig", configLogColl);
        String deviceCategory = "Windows";
        // HostDetails is LEFT joined, so it is absent from dObj when the device has no HostDetails
        // row.
        if (dObj.containsTable("HostDetails")) {
            deviceCategory = (String) dObj.getFirstValue("HostDetails", "TYPE");
        }
        JSONArray sourceFiles = new JSONArray();
        JSONObject sourceFile = null;
        Iterator<?> souceFiles = dObj.getRows("ELAEVTSourceFileConfig", evtStore);
        while (souceFiles.hasNext()) {
            sourceFile = new JSONObject();
            Row sourceRow = (Row) souceFiles.next();
            // Disabled source files are skipped entirely; they are not sent with ISENABLED false.
            if ((Boolean) sourceRow.get("ISENABLED")) {
                sourceFile.put("SOURCE_FILE_ID", sourceRow.get("SOURCE_FILE_ID"));
                sourceFile.put("SOURCE_FILE", sourceRow.get("SOURCE_FILE"));
                sourceFile.put("LASTMSGTIME", sourceRow.get("LASTMSGTIME"));
                sourceFile.put("LASTMSGTIMESTRING", sourceRow.get("LASTMSGTIMESTRING"));
                sourceFile.put("RECORD_ID", sourceRow.get("RECORD_ID"));
                sourceFile.put("ISENABLED", sourceRow.get("ISENABLED"));
                sourceFile.put("PRIORITY", sourceRow.get("PRIORITY"));
                JSONArray providerConfigs = new JSONArray();
                JSONObject providerConfig = null;
                // Provider and event ID rows are found by following this source row; both tables
                // are LEFT joined, so either list can be empty.
                Iterator<?> provideItr = dObj.getRows("ELAEVTLogProviderConfig", sourceRow);
                while (provideItr.hasNext()) {
                    Row provideRow = (Row) provideItr.next();
                    providerConfig = new JSONObject();
                    providerConfig.put("PROVIDER_NAME", provideRow.get("PROVIDER_NAME"));
                    providerConfig.put("CONDN_CRITERIA", provideRow.get("CONDN_CRITERIA"));
                    providerConfigs.put(providerConfig);
                }
                JSONArray evtIDConfigs = new JSONArray();
                JSONObject evtIDConfig = null;
                Iterator<?> eventidItr = dObj.getRows("ELAEVTLogEventIDConfig", sourceRow);
                while (eventidItr.hasNext()) {
                    Row eventid = (Row) eventidItr.next();
                    evtIDConfig = new JSONObject();
                    evtIDConfig.put("EVENT_ID", eventid.get("EVENT_ID"));
                    evtIDConfig.put("CONDN_CRITERIA", eventid.get("CONDN_CRITERIA"));
                    evtIDConfigs.put(evtIDConfig);
                }

                if (!JSONUtil.isEmpty(providerConfigs)) {
                    sourceFile.put("PROVIDERCONFIG", providerConfigs);
                }
                if (!JSONUtil.isEmpty(evtIDConfigs)) {
                    sourceFile.put("EVENTIDCONFIG", evtIDConfigs);
                }
                // Windows devices keep every enabled source file. Other categories keep one only
                // when it has provider or event ID configuration. Example: with a category other
                // than Windows, a source file lacking both lists is dropped, while the same file
                // on a Windows device is sent.
                if (!JSONUtil.isEmpty(sourceFile) && (deviceCategory.equals("Windows") || !JSONUtil.isEmpty(providerConfigs) || !JSONUtil.isEmpty(evtIDConfigs))) {
                    sourceFiles.put(sourceFile);
                }
            }
        }
        return sourceFiles;
    }


    /**
     * Delegates to ITSFLogFormatsHandler, which fills the caller's logColDetails object in place;
     * getDevices passes a fresh object and checks it afterwards.
     */
    public static void addSysAppDetail(Long collectorID, Long deviceID,JSONObject logColDetails)  throws JSONException, DataAccessException {
        ITSFLogFormatsHandler.addSysAppDetail(collectorID, deviceID, logColDetails);
    }

    /**
     * Builds the unfiltered join used by getWinLogStoreDetail, which adds the criteria. Only the
     * format join is INNER. Every other table is LEFT joined, so a collection is still returned
     * when it lacks host details, a store, extended formats, source files or their provider and
     * event ID rows. All columns of each table are selected so callers can move between related
     * rows in the DataObject.
     */
    private static SelectQuery getLogStoreSelectQuery() {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ELAConfiguredLogCollection"));
        selectQuery.addJoin(new Join("ELAConfiguredLogCollection", "ELAConfiguredLogFormats", new String[]{"FORMAT_CONFIG_ID"}, new String[]{"FORMAT_CONFIG_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("ELAConfiguredLogFormats", "HostDetails", new String[]{"DEVICE_ID"}, new String[]{"HOST_ID"}, Join.LEFT_JOIN));
        selectQuery.addJoin(new Join("ELAConfiguredLogCollection", "ELAEventLogStoreConfig", new String[]{"COLLECTION_CONFIG_ID"}, new String[]{"STORE_ID"}, Join.LEFT_JOIN));
        selectQuery.addJoin(new Join("ELAEventLogStoreConfig", "ELAEvtStoreExtendedFormats", new String[]{"STORE_ID"}, new String[]{"STORE_ID"}, Join.LEFT_JOIN));
        selectQuery.addJoin(new Join("ELAEventLogStoreConfig", "ELAEVTSourceFileConfig", new String[]{"STORE_ID"}, new String[]{"STORE_ID"}, Join.LEFT_JOIN));
        selectQuery.addJoin(new Join("ELAEVTSourceFileConfig", "ELAEVTLogProviderConfig", new String[]{"SOURCE_FILE_ID"}, new String[]{"SOURCE_FILE_ID"}, Join.LEFT_JOIN));
        selectQuery.addJoin(new Join("ELAEVTSourceFileConfig", "ELAEVTLogEventIDConfig", new String[]{"SOURCE_FILE_ID"}, new String[]{"SOURCE_FILE_ID"}, Join.LEFT_JOIN));
        selectQuery.addSelectColumn(Column.getColumn("ELAConfiguredLogCollection", "*"));
        selectQuery.addSelectColumn(Column.getColumn("ELAConfiguredLogFormats", "*"));
        selectQuery.addSelectColumn(Column.getColumn("HostDetails", "*"));
        selectQuery.addSelectColumn(Column.getColumn("ELAEventLogStoreConfig", "*"));
        selectQuery.addSelectColumn(Column.getColumn("ELAEvtStoreExtendedFormats", "*"));
        selectQuery.addSelectColumn(Column.getColumn("ELAEVTSourceFileConfig", "*"));
        selectQuery.addSelectColumn(Column.getColumn("ELAEVTLogProviderConfig", "*"));
        selectQuery.addSelectColumn(Column.getColumn("ELAEVTLogEventIDConfig", "*"));
        return selectQuery;

    }
    
    /**
     * Always returns a new empty object; the arguments are not read.
     */
    public static JSONObject getAppStoreDetails(Long collectorID, Long deviceID, Long formatId) throws DataAccessException, JSONException {
        JSONObject json = new JSONObject();
        return json;
    }

    /**
     * Uses the same filtering as getWinLogStoreDetail but joins ELASysLogStoreConfig, and reads
     * only the first matched format row. At least one row must match, because next() is called
     * without hasNext(). The result is empty when that collection has no syslog store row.
     * Otherwise it carries FORMAT_ID, PRIORITY and STORE_INFO.
     */
    public static JSONObject getSysLogStoreDetail(Long collectorID, Long deviceID, Long formatId) throws JSONException, DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ELAConfiguredLogCollection"));
        selectQuery.addJoin(new Join("ELAConfiguredLogCollection", "ELAConfiguredLogFormats", new String[]{"FORMAT_CONFIG_ID"}, new String[]{"FORMAT_CONFIG_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("ELAConfiguredLogCollection", "ELASysLogStoreConfig", new String[]{"COLLECTION_CONFIG_ID"}, new String[]{"STORE_ID"}, Join.LEFT_JOIN));
        selectQuery.addSelectColumn(Column.getColumn("ELAConfiguredLogCollection", "*"));
        selectQuery.addSelectColumn(Column.getColumn("ELAConfiguredLogFormats", "*"));
        selectQuery.addSelectColumn(Column.getColumn("ELASysLogStoreConfig", "*"));

        Criteria criteria = new Criteria(Column.getColumn("ELAConfiguredLogFormats", "DEVICE_ID"), deviceID, QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn("ELAConfiguredLogFormats", "FORMAT_ID"), formatId, QueryConstants.EQUAL));
        criteria = criteria.and(new Criteria(Column.getColumn("ELAConfiguredLogCollection", "COLLECTOR_ID"), collectorID, QueryConstants.EQUAL));
        criteria = criteria.and(new Criteria(Column.getColumn("ELAConfiguredLogCollection", "LAST_COLLECTION_STATUS"), LogCollectionStatus.DISABLED.getStatus(), QueryConstants.NOT_EQUAL));
        selectQuery.setCriteria(criteria);

        DataObject dObj = PersistenceHandler.getPersistence().get(selectQuery);

        JSONObject json = null;
        Iterator<?> formatItr = dObj.getRows("ELAConfiguredLogFormats");
        json = new JSONObject();
        Row format = (Row) formatItr.next();
        Row configLogColl = dObj.getRow("ELAConfiguredLogCollection", format);
        Row sysStore = dObj.getRow("ELASysLogStoreConfig", configLogColl);
        if (sysStore != null) {
            json.put("FORMAT_ID", format.get("FORMAT_ID"));
            JSONObject storeInfo = new JSONObject();
            storeInfo.put("STORE_ID", configLogColl.get("COLLECTION_CONFIG_ID"));
            json.put("PRIORITY", sysStore.get("PRIORITY"));
            storeInfo.put("STATUS_CODE", configLogColl.get("STATUS_CODE"));
            storeInfo.put("LAST_MSG_TIME", configLogColl.get("LAST_MSG_TIME"));
            storeInfo.put("LAST_COLLECTION_STATUS", configLogColl.get("LAST_COLLECTION_STATUS"));
            json.put("STORE_INFO", storeInfo);
        }

        return json;
    }

    /**
     * Returns the IDs of hosts that have at least one AppResources row, thanks to the INNER join,
     * and whose SLID is not collectorId.
     */
    public static Long[] getSysAppAssocaitedAgentDeviceId(Long collectorId) throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("HostDetails"));
        selectQuery.addJoin(new Join("HostDetails", "AppResources", new String[]{"HOST_ID"}, new String[]{"HOSTID"}, Join.INNER_JOIN));
        selectQuery.addSelectColumn(Column.getColumn("HostDetails", "HOST_ID"));

        Criteria criteria = new Criteria(Column.getColumn("HostDetails", "SLID"), collectorId, QueryConstants.NOT_EQUAL);
        selectQuery.setCriteria(criteria);

        DataObject dObj = PersistenceHandler.getPersistence().get(selectQuery);
        return ITSFDBUtil.collectIDListfromDO(dObj, "HostDetails", "HOST_ID");
    }
    /**
     * Returns the SLID of the host when it has an AppResources row for formatId.
     * NullPointerException and DataAccessException both map to null, so null covers both a failed
     * query and a lookup that yields no usable row.
     */
    public static Long getCollectorIdForSysApp(Long deviceId, Long formatId){
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("HostDetails"));
            selectQuery.addJoin(new Join("HostDetails", "AppResources", new String[]{"HOST_ID"}, new String[]{"HOSTID"}, Join.INNER_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("HostDetails", "*"));

            Criteria criteria = new Criteria(Column.getColumn("HostDetails", "HOST_ID"), deviceId, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("AppResources", "FORMATID"), formatId, QueryConstants.EQUAL));
            selectQuery.setCriteria(criteria);

            DataObject dObj = PersistenceHandler.getPersistence().get(selectQuery);
            Row device = dObj.getRow("HostDetails");
            return (Long) device.get("SLID");
        } catch (NullPointerException ne) {
            return null;
        } catch (DataAccessException dae) {
            return null;
        }
    }    

    /**
     * True when a host with this ID, SLID equal to collectorId and an AppResources row for
     * formatId exists, counted with DBUtilHandler.getTotalCount. Any exception prints a stack
     * trace and yields false, so false does not tell no match apart from an error.
     */
    public static boolean isSysAppAssocaitedRemoteCollector(Long collectorId, Long hostId, Long formatId) {
        try{
          SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("HostDetails"));
          selectQuery.addJoin(new Join("HostDetails", "AppResources", new String[]{"HOST_ID"}, new String[]{"HOSTID"}, Join.INNER_JOIN));
          selectQuery.addSelectColumn(Column.getColumn("HostDetails", "*"));

          Criteria criteria = new Criteria(Column.getColumn("HostDetails", "SLID"), collectorId, QueryConstants.EQUAL);
          criteria = criteria.and(new Criteria(Column.getColumn("HostDetails", "HOST_ID"), hostId, QueryConstants.EQUAL));
          criteria = criteria.and(new Criteria(Column.getColumn("AppResources", "FORMATID"), formatId, QueryConstants.EQUAL));
          selectQuery.setCriteria(criteria);
          if (DBUtilHandler.getTotalCount(selectQuery) > 0) {
              return true;
          } else {
              return false;
          }
        }catch(Exception e){
            e.printStackTrace();
        }    
        return false;
    }

    /**
     * Addon counterpart of getSysAppAssocaitedAgentDeviceId: hosts with a SyslogAddons row whose
     * SLID differs from collectorId.
     */
    public static Long[] getAddonAssocaitedAgentDeviceId(Long collectorId) throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("HostDetails"));
        selectQuery.addJoin(new Join("HostDetails", "SyslogAddons", new String[]{"HOST_ID"}, new String[]{"HOSTID"}, Join.INNER_JOIN));
        selectQuery.addSelectColumn(Column.getColumn("HostDetails", "HOST_ID"));

        Criteria criteria = new Criteria(Column.getColumn("HostDetails", "SLID"), collectorId, QueryConstants.NOT_EQUAL);
        selectQuery.setCriteria(criteria);

        DataObject dObj = PersistenceHandler.getPersistence().get(selectQuery);
        return ITSFDBUtil.collectIDListfromDO(dObj, "HostDetails", "HOST_ID");
    }
    
    /**
     * Returns the SLID of the host that has a SyslogAddons row with this SECURITYID. As in
     * getCollectorIdForSysApp, NullPointerException and DataAccessException both become null.
     */
    public static Long getCollectorIdForAddon(Long deviceId, Long securityId) {
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("HostDetails"));
            selectQuery.addJoin(new Join("HostDetails", "SyslogAddons", new String[]{"HOST_ID"}, new String[]{"HOSTID"}, Join.INNER_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("HostDetails", "*"));

            Criteria criteria = new Criteria(Column.getColumn("HostDetails", "HOST_ID"), deviceId, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("SyslogAddons", "SECURITYID"), securityId, QueryConstants.EQUAL));
            selectQuery.setCriteria(criteria);

            DataObject dObj = PersistenceHandler.getPersistence().get(selectQuery);
            Row device = dObj.getRow("HostDetails");
            return (Long) device.get("SLID");
        } catch (NullPointerException ne) {
            return null;
        } catch (DataAccessException dae) {
            return null;
        }
    }

    /**
     * Addon counterpart of isSysAppAssocaitedRemoteCollector, without a format condition: true
     * when the host has SLID equal to collectorId and at least one SyslogAddons row. Errors yield
     * false.
     */
    public static boolean isAddonAssocaitedRemoteCollector(Long collectorId, Long hostId) {
        try{
          SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("HostDetails"));
          selectQuery.addJoin(new Join("HostDetails", "SyslogAddons", new String[]{"HOST_ID"}, new String[]{"HOSTID"}, Join.INNER_JOIN));
          selectQuery.addSelectColumn(Column.getColumn("HostDetails", "*"));

          Criteria criteria = new Criteria(Column.getColumn("HostDetails", "SLID"), collectorId, QueryConstants.EQUAL);
          criteria = criteria.and(new Criteria(Column.getColumn("HostDetails", "HOST_ID"), hostId, QueryConstants.EQUAL));
        
          selectQuery.setCriteria(criteria);
          if (DBUtilHandler.getTotalCount(selectQuery) > 0) {
              return true;
          } else {
              return false;
          }
        }catch(Exception e){
            e.printStackTrace();
        }    
        return false;
    }
    
    /**
     * Returns the Hosts IDs of devices with a configured log format under any of the given
     * collectors. The INNER join to Hosts drops formats whose DEVICE_ID has no Hosts row.
     */
    public static Long[] getAssociatedDeviceIDs(Long... collectorID) throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ELAConfiguredLogCollection"));
        selectQuery.addJoin(new Join("ELAConfiguredLogCollection", "ELAConfiguredLogFormats", new String[]{"FORMAT_CONFIG_ID"}, new String[]{"FORMAT_CONFIG_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("ELAConfiguredLogFormats", "Hosts", new String[]{"DEVICE_ID"}, new String[]{"HOST_ID"}, Join.INNER_JOIN));
        selectQuery.addSelectColumn(Column.getColumn("ELAConfiguredLogCollection", "COLLECTOR_ID"));
        selectQuery.addSelectColumn(Column.getColumn("ELAConfiguredLogCollection", "FORMAT_CONFIG_ID"));
        selectQuery.addSelectColumn(Column.getColumn("ELAConfiguredLogCollection", "COLLECTION_CONFIG_ID"));
        selectQuery.addSelectColumn(Column.getColumn("ELAConfiguredLogFormats", "FORMAT_CONFIG_ID"));
        selectQuery.addSelectColumn(Column.getColumn("ELAConfiguredLogFormats", "DEVICE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("Hosts", "HOST_ID"));
        // The varargs array goes straight into an IN condition, so one call can cover several
        // collectors; getDevices passes one.
        Criteria criteria = new Criteria(Column.getColumn("ELAConfiguredLogCollection", "COLLECTOR_ID"), collectorID, QueryConstants.IN);
        selectQuery.setCriteria(criteria);
        DataObject dObj = PersistenceHandler.getPersistence().get(selectQuery);
        return ITSFDBUtil.collectIDListfromDO(dObj, "Hosts", "HOST_ID");
    }

    public static JSONObject getFIMDetail(Long collectorID, Long deviceID) {
        JSONObject fimDetails=FIMHandler.getFIMDetail(collectorID,deviceID);
        return fimDetails;
    }    
    
    /**
     * Returns one object per matched SyslogAddons row, carrying its IDs, type, family and last
     * message time. SecurityDetails is LEFT joined, so SECAPPNAME is added only when a matching
     * security row exists. JSON and data-access errors are logged and the rows built so far are
     * returned.
     */
    public static JSONArray getSyslogAddonDetail(Criteria criteria) {
        JSONArray appArray = new JSONArray();
        try {
            JSONObject json = null;
            SelectQuery sq = new SelectQueryImpl(Table.getTable("SyslogAddons"));
            sq.addJoin(new Join("SyslogAddons", "SecurityDetails", new String[]{"SECURITYID"}, new String[]{"SECURITYID"}, Join.LEFT_JOIN));
            sq.addSelectColumn(Column.getColumn("SyslogAddons", "*"));
            sq.addSelectColumn(Column.getColumn("SecurityDetails", "*"));
            sq.setCriteria(criteria);
            DataObject dObj = PersistenceHandler.getPersistence().get(sq);
            Iterator<?> itr = dObj.getRows("SyslogAddons");
            while (itr.hasNext()) {
                Row row = (Row) itr.next();
                json = new JSONObject();
                json.put("ADDONID", row.get("ADDONID"));
                json.put("SECURITYID", row.get("SECURITYID"));
                json.put("SECAPPTYPE", row.get("SECAPPTYPE"));
                json.put("FAMILY", row.get("FAMILY"));
                json.put("LASTMSGTIME", row.get("LASTMSGTIME"));
                if (dObj.containsTable("SecurityDetails")) {
                    Row securityRow = dObj.getRow("SecurityDetails", row);
                    if (securityRow != null) {
                        json.put("SECAPPNAME", securityRow.get("SECAPPNAME"));
                    }
                }
                appArray.put(json);
            }
        } catch (JSONException | DataAccessException e) {
            LOGGER.log(Level.INFO, "Exception occurred while getting addon details - {0}", e.getMessage());
        }
        return appArray;
    }
    
    
    /**
     * Returns identity, collection settings and, when available, credentials for one device, using
     * INNER joins to HostDetails and ELANetworkNodeInfo. Any exception is logged at INFO and the
     * object is returned as filled so far, possibly empty. For that reason callers test the result
     * with JSONUtil.isEmpty rather than for null.
     */
    public static JSONObject getDeviceDetails(Long deviceID) {
        JSONObject json = new JSONObject();
        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("Hosts"));
            sq.addJoin(new Join("Hosts", "HostDetails", new String[]{"HOST_ID"}, new String[]{"HOST_ID"}, Join.INNER_JOIN));
            sq.addJoin(new Join("Hosts", "ELANetworkNodeInfo", new String[]{"NODE_INFO_ID"}, new String[]{"NODE_INFO_ID"}, Join.INNER_JOIN));
            sq.addSelectColumn(Column.getColumn("Hosts", "*"));
            sq.addSelectColumn(Column.getColumn("HostDetails", "*"));
            sq.addSelectColumn(Column.getColumn("ELANetworkNodeInfo", "*"));
            Criteria crt = new Criteria(Column.getColumn("Hosts", "HOST_ID"), deviceID, QueryConstants.EQUAL);
            sq.setCriteria(crt);
            DataObject dObj = PersistenceHandler.getPersistence().get(sq);
            dObj.getRow("Hosts");
            Row devDetailsRow = dObj.getRow("HostDetails");
            Row nodeRow = dObj.getRow("ELANetworkNodeInfo");
            // Network identity (IPADDRESS, DNSNAME, OS, FQDN) comes from ELANetworkNodeInfo;
            // collection settings and status come from HostDetails.
            json.put("IPADDRESS", nodeRow.get("IPADDRESS"));
            json.put("DNSNAME", nodeRow.get("NAME"));
            json.put("LASTMSGTIME", devDetailsRow.get("LAST_MSG_TIME"));
            json.put("TYPE", devDetailsRow.get("TYPE"));
            json.put("INTERVAL", devDetailsRow.get("MON_INTERVAL"));
            json.put("ENCODING", devDetailsRow.get("ENCODING"));
            json.put("TIMEZONE", devDetailsRow.get("TIMEZONE"));
            json.put("SYSLOGDELIMITER", devDetailsRow.get("LOG_DELIMITER"));
            json.put("SYSLOGPROTOCOL", devDetailsRow.get("SYSLOG_PROTOCOL"));
            json.put("SYSLOGPORT", devDetailsRow.get("SYSLOG_PORT"));
            json.put("OS", nodeRow.get("OS"));
            json.put("FQDN", nodeRow.get("FQDN"));
            json.put("LOG_COLLECTION_STATUS", devDetailsRow.get("LOG_COLLECTION_STATUS"));
            json.put("STATUS", devDetailsRow.get("STATUS"));

            Long credID = (Long) devDetailsRow.get("CREDENTIAL_ID");
            Long domainID = (Long) nodeRow.get("DOMAIN_ID");
            Long workgroupID = (Long) nodeRow.get("WORKGROUP_ID");

            // Credentials follow a fixed precedence: the host's own CREDENTIAL_ID, then the node's
            // domain, then its workgroup. When none of the three is set, AUTHENTICATION is not set
            // at all.
            if (credID != null) {
                // The host credential path reads the fields directly, without calling
                // resolveDomainAndUserName.
                HostCredential cred = HostCredentialHandler.getELACredential(credID);
                json.put("DOMAIN", cred.getDomain());
                json.put("USERNAME", cred.getUserName());
                json.put("PASSWORD", cred.getPassword());
                json.put("AUTHENTICATION", Boolean.TRUE);
            } else if (domainID != null) {
                HostCredential cred = HostCredentialHandler.getCredentialFromDomainID(domainID);
                // A domain or workgroup credential counts only when its user name is non-empty;
                // otherwise AUTHENTICATION is false and no credential fields are sent.
                // resolveDomainAndUserName runs before the fields are read, so they carry its
                // result.
                if (cred != null && cred.getUserName() != null && !cred.getUserName().isEmpty()) {
                    cred.resolveDomainAndUserName();
                    json.put("DOMAIN", cred.getDomain());
                    json.put("USERNAME", cred.getUserName());
                    json.put("PASSWORD", cred.getPassword());
                    json.put("AUTHENTICATION", Boolean.TRUE);
                } else {
                    json.put("AUTHENTICATION", Boolean.FALSE);
                }
            } else if (workgroupID != null) {
                HostCredential cred = HostCredentialHandler.getCredentialFromWrkGrupID(workgroupID);
                if (cred != null && cred.getUserName() != null && !cred.getUserName().isEmpty()) {
                    cred.resolveDomainAndUserName();
                    json.put("DOMAIN", cred.getDomain());
                    json.put("USERNAME", cred.getUserName());
                    json.put("PASSWORD", cred.getPassword());
                    json.put("AUTHENTICATION", Boolean.TRUE);
                } else {
                    json.put("AUTHENTICATION", Boolean.FALSE);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception occurred while getting device details - {0}", e.getMessage());
        }
        return json;
    }

    /**
     * Gathers collector-level settings from LogCollectorDetails. VERSION is looked up by the
     * collector's platform ID, and DATABASE is the current database name. JSONException reaches
     * the caller.
     */
    public static JSONObject getConfiguration(Long collID) throws JSONException {
        LogCollectorDetails collectorInfo = ITSFLogCollectorUtil.getCollectorDetails(collID);
        JSONObject json = new JSONObject();
        json.put("VERSION", LCCommonDataProvider.getversion(collectorInfo.getPlatFormId()));
        json.put("COLLECTOR_ID", collID);
        json.put("DATABASE", ITSFCommonUtil.getCurrentDataBaseName());
        json.put("LOG_LEVEL", collectorInfo.getLoglevel());
        json.put("LCSTATUS", collectorInfo.getCollectorStatus().getStatus());
        json.put("SYNC_INTERVAL", collectorInfo.getSyncInterval());
        return json;
    }

}
