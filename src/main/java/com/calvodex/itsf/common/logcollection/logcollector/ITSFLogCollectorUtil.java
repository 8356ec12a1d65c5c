/*
 * Reads and writes log collector records that span the ELALogCollectors and
 * ELALogCollectorExtndInfo tables, tied to the host machine's row in ELANetworkNodeInfo. Most
 * lookups go through getCollectorDetailsList. It loads all three tables under one criteria and
 * pairs each collector row with its node and extended rows in memory. getLogCollectorInfo then
 * turns each trio into a LogCollectorDetails and resolves a credential for it. The other static
 * methods run their own join queries to map devices to collectors, count devices, read a
 * configuration flag and host names, and insert or stamp collector rows. No state is kept between
 * calls apart from the logger, so each method sees the database as it is when called.
 */
package com.calvodex.itsf.common.logcollection.logcollector;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.itsf.common.api.handlers.APIUtils;
import com.calvodex.itsf.common.credential.HostCredential;
import com.calvodex.itsf.common.credential.HostCredentialHandler;
import com.calvodex.itsf.common.factory.FIMHandler;
import com.calvodex.itsf.common.factory.LCUploadHandler;
import com.calvodex.itsf.common.logcollection.logcollector.constants.LCConfigurationType;
import com.calvodex.itsf.common.logcollection.logcollector.constants.LCPlatforms;
import com.calvodex.itsf.common.logcollection.logcollector.constants.LogCollectorStatus;
import com.calvodex.itsf.common.logsource.device.util.DeviceUtil;
import com.calvodex.itsf.common.network.node.cache.NetworkNodeInfo;
import com.calvodex.itsf.common.network.node.cache.NodeCacheHandler;
import com.calvodex.itsf.common.util.DBUtilHandler;
import com.calvodex.itsf.common.util.JSONUtil;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers. Each lookup builds its own query through PersistenceHandler, so calls
 * can be made in any order.
 */
public class ITSFLogCollectorUtil {

    private static final Logger LOGGER = Logger.getLogger(ITSFLogCollectorUtil.class.getName());

    /**
     * Passes a null criteria straight to getCollectorDetailsList, which hands it unchanged to the
     * persistence get call. This is the unfiltered form of that lookup.
     */
    public static List<LogCollectorDetails> getAllConfiguredCollectors() {
        return getCollectorDetailsList(null);
    }

    /**
     * Looks up a collector by its COLLECTOR_ID and returns the first entry found, or null. Null
     * also comes back when the fetch failed, because getCollectorDetailsList swallows exceptions
     * and returns an empty list.
     */
    public static LogCollectorDetails getCollectorDetails(Long collectorID) {
        Criteria criteria = new Criteria(Column.getColumn("ELALogCollectors", "COLLECTOR_ID"), collectorID, QueryConstants.EQUAL);
        List<LogCollectorDetails> collectorInfo = getCollectorDetailsList(criteria);
        if (collectorInfo.size() > 0) {
            return collectorInfo.get(0);
        }
        return null;
    }

    /**
     * Works like the id overload but matches the UUID column. An unknown uuid gives null.
     */
    public static LogCollectorDetails getCollectorDetails(String uuid) {
        Criteria criteria = new Criteria(Column.getColumn("ELALogCollectors", "UUID"), uuid, QueryConstants.EQUAL);
        List<LogCollectorDetails> collectorInfo = getCollectorDetailsList(criteria);
        if (collectorInfo.size() > 0) {
            return collectorInfo.get(0);
        }
        return null;
    }

    /**
     * Loads the three tables in one persistence call with the given criteria, so the loop below
     * runs no further queries. For each ELALogCollectors row it picks out the node row and the
     * extended row from the same DataObject. Any exception is printed and the list built so far is
     * returned, so a failure midway can yield a partial list.
     */
    public static List<LogCollectorDetails> getCollectorDetailsList(Criteria collectorCriteria) {
        List<LogCollectorDetails> collectorList = new ArrayList<LogCollectorDetails>();
        try {
            ArrayList<String> tableList = new ArrayList<String>();
            tableList.add("ELANetworkNodeInfo");
            tableList.add("ELALogCollectors");
            tableList.add("ELALogCollectorExtndInfo");

            DataObject dobj = PersistenceHandler.getPersistence().get(tableList, collectorCriteria);
            Iterator<?> itr = dobj.getRows("ELALogCollectors");
            while (itr.hasNext()) {
                Row collector = (Row) itr.next();
                // MACHINE_IDENTITY holds the node's NODE_INFO_ID, which is the value
                // createNewLogCollector writes from getSerialID. This in-memory criteria therefore
                // finds the host row, and getLogCollectorInfo checks the result for null.
                Criteria criteria = new Criteria(Column.getColumn("ELANetworkNodeInfo", "NODE_INFO_ID"), collector.get("MACHINE_IDENTITY"), QueryConstants.EQUAL);
                Row deviceInfo = dobj.getRow("ELANetworkNodeInfo", criteria);

                // The extended row shares the collector's COLLECTOR_ID. It supplies the version,
                // install, time and sync fields read in getLogCollectorInfo.
                criteria = new Criteria(Column.getColumn("ELALogCollectorExtndInfo", "COLLECTOR_ID"), collector.get("COLLECTOR_ID"), QueryConstants.EQUAL);
                Row collectorDetails = dobj.getRow("ELALogCollectorExtndInfo", criteria);

                collectorList.add(getLogCollectorInfo(collector, collectorDetails, deviceInfo));
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return collectorList;
    }

    /**
     * Maps the raw rows into a LogCollectorDetails. Identity, status, level, platform and password
     * come from the collector row, and install, time, version and sync data come from the extended
     * row. Device info is set only when a node row was found. A credential is chosen in this
     * order: an explicit CREDENTIAL_ID, then the domain credential, then the workgroup credential,
     * then a per-device credential, then a custom credential built from nulls.
     */
    public static LogCollectorDetails getLogCollectorInfo(Row collector, Row collectorExtdInfo, Row deviceInfo) throws DataAccessException, JSONException {
        LogCollectorDetails collectorInfo = new LogCollectorDetails();
        if (deviceInfo != null) {
            // Converts the node row into a NetworkNodeInfo record. Without it the
            // derived-credential branch below is skipped.
            collectorInfo.setDeviceInfo(NodeCacheHandler.getNetworkNodeInfoRecord(deviceInfo));
        }
        collectorInfo.setCollector_id((Long) collector.get("COLLECTOR_ID"));
        collectorInfo.setCollectorType((Long) collector.get("TYPE_ID"));
        collectorInfo.setUuid((String) collector.get("UUID"));
        collectorInfo.setCollectorVersion((String) collectorExtdInfo.get("VERSION"));
        collectorInfo.setLoglevel((Long) collector.get("LOGLEVEL"));
        collectorInfo.setIs2wayCommunication((Boolean) collectorExtdInfo.get("TWOWAY_COM_ENABLED"));
        collectorInfo.setZipPassword((String) collector.get("COLLECTOR_ZIP_PASSWORD"));

        // An explicit credential id on the collector row wins over any derived credential and is
        // resolved through getELACredential.
        if (collector.get("CREDENTIAL_ID") != null) {
            collectorInfo.setCredentialID((Long) collector.get("CREDENTIAL_ID"));
            collectorInfo.setCredential(HostCredentialHandler.getELACredential(collectorInfo.getCredentialID()));
        } else if (collectorInfo.getDeviceInfo() != null) {
            NetworkNodeInfo info = collectorInfo.getDeviceInfo();
            HostCredential credential = null;
            // The domain is checked before the workgroup, so a node that has both uses only the
            // domain credential.
            if (info.getDomainID() != null) {
                credential = HostCredentialHandler.getCredentialFromDomainID(info.getDomainID());
            } else if (info.getWorkgroupID() != null) {
                credential = HostCredentialHandler.getCredentialFromWrkGrupID(info.getWorkgroupID());
            }
            // Moves on to the device credential when no domain or workgroup credential was found,
            // or when the one found has a null or empty user name. For example, a workgroup
            // credential whose user name is "" is discarded here.
            if (credential == null || credential.getUserName() == null || credential.getUserName().isEmpty()) {
                // Resolves the device id from the node name with the fixed type "Windows",
                // whatever the collector's platform.
                credential = HostCredentialHandler.getDeviceCredential(DeviceUtil.getDeviceID(collectorInfo.getDeviceInfo().getName(), "Windows"));
                if (credential == null) {
                    // Last resort when no device credential exists. It is built with all four
                    // arguments null.
                    credential = HostCredentialHandler.getCustomCredential(null, null, null, null);
                }
            }
            collectorInfo.setCredential(credential);
        }
        // INSTALL_TYPE and STATUS are stored as integers and turned into their enum types here.
        // createNewLogCollector writes them back with getValue and getStatus.
        collectorInfo.setIntallType(LCConfigurationType.get((Integer) collectorExtdInfo.get("INSTALL_TYPE")));
        collectorInfo.setCollectorStatus(LogCollectorStatus.getLogCollectorStatus((Integer) collector.get("STATUS")));
        collectorInfo.setErrorCode((Long) collector.get("ERROR_CODE"));
        collectorInfo.setInstalledLocation((String) collectorExtdInfo.get("INSTALL_LOCATION"));
        collectorInfo.setRegisteredTime((Long) collectorExtdInfo.get("LAST_REGISTERED_TIME"));
        collectorInfo.setInstalledTime((Long) collectorExtdInfo.get("INSTALLED_TIME"));
        collectorInfo.setPlatFormId((Long) collector.get("PLATFORM_ID"));
        // A null SYNC_INTERVAL falls back to the default interval for this collector type from
        // LCCommonDataProvider. The stored value is used only when present.
        if (collectorExtdInfo.get("SYNC_INTERVAL") != null) {
            collectorInfo.setSyncInterval((Long) collectorExtdInfo.get("SYNC_INTERVAL"));
        } else {
            collectorInfo.setSyncInterval(LCCommonDataProvider.getDefSyncInterval(collectorInfo.getCollectorType()));
        }
        collectorInfo.setDescritpion((String) collectorExtdInfo.get("DESCRIPTION"));
        return collectorInfo;
    }

    /**
     * Resolves the Hosts.HOST_ID of the machine the collector runs on. The platform defaults to
     * WINDOWS when PLATFORM_ID is null. That platform's default device criteria is ANDed with the
     * node match to narrow which Hosts row qualifies, and the first HOST_ID in the result is
     * returned.
     */
    public static Long getCollectorHostId(Long colId) throws DataAccessException {
        LogCollectorDetails lcDetails = ITSFLogCollectorUtil.getCollectorDetails(colId);
        LCPlatforms platform = LCPlatforms.WINDOWS;
        if (lcDetails.getPlatFormId() != null) {
            platform = LCPlatforms.getLCPlatform(lcDetails.getPlatFormId());
        }
        // The node's serial id is matched against Hosts.NODE_INFO_ID. It is the same key the
        // collector stores in MACHINE_IDENTITY.
        Criteria criteria = new Criteria(Column.getColumn("Hosts", "NODE_INFO_ID"), lcDetails.getDeviceInfo().getSerialID(), QueryConstants.EQUAL);
        criteria = criteria.and(LCPlatforms.getDefaultDeviceCriteria(platform));
        DataObject dataObject = DeviceUtil.getDeviceDetailsDO(criteria);
        return (Long) dataObject.getFirstValue("Hosts", "HOST_ID");
    }

    /**
     * Finds a collector that collects logs for a device by joining formats to collections on
     * FORMAT_CONFIG_ID and filtering on DEVICE_ID. When several collections match, only the first
     * COLLECTOR_ID value is returned. A DataAccessException is logged at INFO and gives null.
     */
    public static Long getAssociatedRLCID(Long deviceID) {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ELAConfiguredLogFormats"));
        selectQuery.addJoin(new Join("ELAConfiguredLogFormats", "ELAConfiguredLogCollection", new String[]{"FORMAT_CONFIG_ID"}, new String[]{"FORMAT_CONFIG_ID"}, Join.INNER_JOIN));
        selectQuery.addSelectColumn(Column.getColumn("ELAConfiguredLogFormats", "DEVICE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("ELAConfiguredLogFormats", "FORMAT_CONFIG_ID"));
        selectQuery.addSelectColumn(Column.getColumn("ELAConfiguredLogCollection", "FORMAT_CONFIG_ID"));
        selectQuery.addSelectColumn(Column.getColumn("ELAConfiguredLogCollection", "COLLECTION_CONFIG_ID"));
        selectQuery.addSelectColumn(Column.getColumn("ELAConfiguredLogCollection", "COLLECTOR_ID"));
        Criteria criteria = new Criteria(Column.getColumn("ELAConfiguredLogFormats", "DEVICE_ID"), deviceID, QueryConstants.EQUAL);
        selectQuery.setCriteria(criteria);
        try {
            DataObject dObj = PersistenceHandler.getPersistence().get(selectQuery);
            return (Long) dObj.getFirstValue("ELAConfiguredLogCollection", "COLLECTOR_ID");
        } catch (DataAccessException e) {
            LOGGER.log(Level.INFO, "Exception occurred during collector ID retrieval {0}", e.getMessage());
        }
        return null;
    }

    /**
     * Stamps the current time through the two-argument form. A DataAccessException is logged and
     * printed, not rethrown, so callers cannot tell whether the update happened.
     */
    public static void updateCollectorSyncTime(Long colId) {
        try {
            updateCollectorSyncTime(colId, System.currentTimeMillis());
        } catch (DataAccessException e) {
            LOGGER.info("Exception occurred while updating collector sync time");
            e.printStackTrace();
        }
    }

    /**
     * Sets LAST_SYNC_TIME on the collector's extended row. An id with no extended row updates
     * nothing, and persistence errors are passed to the caller.
     */
    public static void updateCollectorSyncTime(Long colId, Long time) throws DataAccessException {
        UpdateQuery updateQuery = new UpdateQueryImpl("ELALogCollectorExtndInfo");
        updateQuery.setUpdateColumn("LAST_SYNC_TIME", time);
        updateQuery.setCriteria(new Criteria(Column.getColumn("ELALogCollectorExtndInfo", "COLLECTOR_ID"), colId, QueryConstants.EQUAL));
        PersistenceHandler.getPersistence().update(updateQuery);
    }

    /**
     * Builds a short JSON list for the collectors that have a UUID. Each entry holds the host
     * name, the display name and the collector id. Any exception ends the loop and the entries
     * built so far are returned.
     */
    public static JSONArray getAllConfiguredCollectorsWithHosts() {
        JSONArray collectorsInfo = new JSONArray();
        try
        {
            List<LogCollectorDetails> allCollectors = getAllConfiguredCollectors();
            for (int eachCollectorIndex = 0; eachCollectorIndex < allCollectors.size(); eachCollectorIndex++)
            {
                LogCollectorDetails eachCollectorInfo = allCollectors.get(eachCollectorIndex);
                // Collectors with a null UUID are left out of the list.
                if (eachCollectorInfo.getUuid() != null) {
                    JSONObject eachCollectorObject = new JSONObject();
                    eachCollectorObject.put("HOST_NAME", eachCollectorInfo.getDeviceInfo().getName());
                    eachCollectorObject.put("DISPLAY_NAME", eachCollectorInfo.getDeviceInfo().getDisplayname());
                    eachCollectorObject.put("COLLECTOR_ID", eachCollectorInfo.getCollector_id());
                    collectorsInfo.put(eachCollectorObject);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return collectorsInfo;
    }

    /**
     * Fetches the collector rows and extended rows that match both the node's serial id and the
     * collector type, the pair that identifies a collector on a machine. The DataObject is
     * returned without being examined, so the caller must test it for rows.
     */
    public static DataObject checkCollectorRowExists(LogCollectorDetails collectorInfo) throws DataAccessException {
        Long nodeID = collectorInfo.getDeviceInfo().getSerialID();
        Long collType = collectorInfo.getCollectorType();
        Criteria criteria = new Criteria(Column.getColumn("ELALogCollectors", "MACHINE_IDENTITY"), nodeID, QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn("ELALogCollectors", "TYPE_ID"), collType, QueryConstants.EQUAL));

        DataObject dobj = PersistenceHandler.getPersistence().get(Arrays.asList("ELALogCollectors",
                "ELALogCollectorExtndInfo"),
                criteria);
        return dobj;
    }

    /**
     * Inserts a new collector row and its extended row in a single persistence update. It
     * generates a UUID, with hyphens removed, and a zip password. After the update it writes the
     * UUID, the password and the stored COLLECTOR_ID back into the passed collectorInfo, so the
     * argument is changed in place. getDeviceInfo, getCollectorStatus and getIntallType must be
     * non-null, because methods are called on them.
     */
    public static DataObject createNewLogCollector(LogCollectorDetails collectorInfo) throws DataAccessException {
        DataObject dobj = PersistenceHandler.getPersistence().constructDataObject();
        String uuid = LogCollectorUUIDGenerator.getInstance().get().replaceAll("-", "");
        String zipPassword = LogCollectorUUIDGenerator.getInstance().getZipPassword();
        //Collector Info
        Row collector = new Row("ELALogCollectors");
        collector.set("TYPE_ID", collectorInfo.getCollectorType());
        collector.set("MACHINE_IDENTITY", collectorInfo.getDeviceInfo().getSerialID());
        collector.set("UUID", uuid);
        collector.set("LOGLEVEL", collectorInfo.getLoglevel());
        collector.set("CREDENTIAL_ID", collectorInfo.getCredentialID());
        collector.set("STATUS", collectorInfo.getCollectorStatus().getStatus());
        collector.set("ERROR_CODE", collectorInfo.getErrorCode());
        collector.set("COLLECTOR_ZIP_PASSWORD", zipPassword);
        collector.set("PLATFORM_ID", collectorInfo.getPlatFormId());
        //Collector Detailed Info
        Row collectorInfoRow = new Row("ELALogCollectorExtndInfo");
        // Links the extended row to the collector row through the COLLECTOR_ID value of the
        // unsaved collector row, before both are added to the same DataObject.
        collectorInfoRow.set("COLLECTOR_ID", collector.get("COLLECTOR_ID"));
        collectorInfoRow.set("VERSION", collectorInfo.getCollectorVersion());
        collectorInfoRow.set("INSTALL_TYPE", collectorInfo.getIntallType().getValue());
        collectorInfoRow.set("INSTALL_LOCATION", collectorInfo.getInstalledLocation());
        collectorInfoRow.set("INSTALLED_TIME", collectorInfo.getInstalledTime());
        collectorInfoRow.set("SYNC_INTERVAL", collectorInfo.getSyncInterval());
        collectorInfoRow.set("DESCRIPTION", collectorInfo.getDescritpion());
        collectorInfoRow.set("TWOWAY_COM_ENABLED", collectorInfo.isIs2wayCommunication());
        collectorInfoRow.set("LAST_REGISTERED_TIME", collectorInfo.getRegisteredTime());
        // LAST_SYNC_TIME starts at the creation time rather than being left empty.
        collectorInfoRow.set("LAST_SYNC_TIME", System.currentTimeMillis());
        dobj.addRow(collector);
        dobj.addRow(collectorInfoRow);
        // The DataObject returned by the update replaces the local one, so the COLLECTOR_ID read
        // below is the stored value.
        dobj = PersistenceHandler.getPersistence().update(dobj);
        collectorInfo.setUuid(uuid);
        collectorInfo.setZipPassword(zipPassword);
        collectorInfo.setCollector_id((Long) dobj.getFirstValue("ELALogCollectors", "COLLECTOR_ID"));
        // Runs only after a successful update. If the update throws, the upload limit is not
        // recomputed.
        LCUploadHandler.computeMaxUploadLimit();
        return dobj;
    }
    
    /**
     * Counts the distinct devices whose log formats are linked to the collector's collection
     * configurations. A device with several formats on the same collector counts once, for example
     * three formats on one device give 1.
     */
    public static long getConfiguredDeviceCount(Object collectorID) {
        SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("ELAConfiguredLogCollection"));
        selectQuery.addJoin(new Join("ELAConfiguredLogCollection", "ELAConfiguredLogFormats", new String[]{"FORMAT_CONFIG_ID"}, new String[]{"FORMAT_CONFIG_ID"}, Join.INNER_JOIN));
        selectQuery.addSelectColumn(Column.getColumn("ELAConfiguredLogFormats", "DEVICE_ID").distinct().count());
        Criteria criteria = new Criteria(Column.getColumn("ELAConfiguredLogCollection", "COLLECTOR_ID"), collectorID, QueryConstants.EQUAL);
        selectQuery.setCriteria(criteria);
        return DBUtilHandler.getTotalCountDirect(selectQuery);
    }
    
    /**
     * Returns the display name of the remote native collector's machine that collects logs for the
     * device. It walks formats, then collections, then collectors, then node info. Only collectors
     * of the remote native type qualify. The first DISPLAYNAME found is returned, and a
     * DataAccessException is logged and gives null.
     */
    public static String getAssociatedAgentName(Object deviceID) {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ELAConfiguredLogFormats"));
        selectQuery.addJoin(new Join("ELAConfiguredLogFormats", "ELAConfiguredLogCollection", new String[]{"FORMAT_CONFIG_ID"}, new String[]{"FORMAT_CONFIG_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("ELAConfiguredLogCollection", "ELALogCollectors", new String[]{"COLLECTOR_ID"}, new String[]{"COLLECTOR_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("ELALogCollectors", "ELANetworkNodeInfo", new String[]{"MACHINE_IDENTITY"}, new String[]{"NODE_INFO_ID"}, Join.INNER_JOIN));
        selectQuery.addSelectColumn(Column.getColumn("ELAConfiguredLogFormats", "*"));
        selectQuery.addSelectColumn(Column.getColumn("ELAConfiguredLogCollection", "*"));
        selectQuery.addSelectColumn(Column.getColumn("ELALogCollectors", "*"));
        selectQuery.addSelectColumn(Column.getColumn("ELANetworkNodeInfo", "*"));
        Criteria criteria = new Criteria(Column.getColumn("ELAConfiguredLogFormats", "DEVICE_ID"), deviceID, QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn("ELALogCollectors", "TYPE_ID"), LCCommonDataProvider.getRemoteNativeCollectorTypeID(), QueryConstants.EQUAL));
        selectQuery.setCriteria(criteria);
        try {
            DataObject dObj = PersistenceHandler.getPersistence().get(selectQuery);
            return (String) dObj.getFirstValue("ELANetworkNodeInfo", "DISPLAYNAME");
        } catch (DataAccessException e) {
            LOGGER.log(Level.INFO, "Exception while getting getAssociatedAgentName for deviceID={0} with message : {1}", new Object[]{deviceID, e.getMessage()});
        }
        return null;
    }    
    
    /**
     * Counts the collectors in WAITINGFORAPPROVAL status for a platform. The name "Windows", in
     * any letter case, maps to platform id 1, and every other string maps to 2. The count is the
     * number of fetched rows, and a DataAccessException is printed and returns 0.
     */
    public static int  getPendingAgentCount(String platform){
        
        int pendingCount = 0;
        int platformId = 1;
        if(platform.equalsIgnoreCase("Windows"))   // No I18N
            platformId = 1;
        else
            platformId = 2;
        try
        {
         SelectQuery sq = new SelectQueryImpl(Table.getTable("ELALogCollectors"));
         sq.addSelectColumn(Column.getColumn("ELALogCollectors", "*"));
         sq.setCriteria(new Criteria(Column.getColumn("ELALogCollectors","PLATFORM_ID"),platformId,QueryConstants.EQUAL).and(new Criteria(Column.getColumn("ELALogCollectors","STATUS"),LogCollectorStatus.WAITINGFORAPPROVAL.getStatus(),QueryConstants.EQUAL)));
         DataObject doo = com.calvodex.itsf.common.util.PersistenceHandler.getPersistence().get(sq);
            Iterator it  = doo.getRows("ELALogCollectors");
            while(it.hasNext())  {
                Row r = (Row) it.next();
                pendingCount++;
            }
        }
        catch(DataAccessException dae){dae.printStackTrace();}
        return pendingCount;
    }
    
    /**
     * Reads the LCFORCE_UPGRADE_ENABLED entry from LogCollectorConfiguration. Only the exact
     * string "true" enables it, so "TRUE" or "yes" give false. A DataAccessException also leaves
     * the result false.
     */
    public static boolean  isForceUpgradeEnabled(){
        
        boolean isEnabled = false;
        try
        {
         SelectQuery sq = new SelectQueryImpl(Table.getTable("LogCollectorConfiguration"));
         sq.addSelectColumn(Column.getColumn("LogCollectorConfiguration", "*"));
         sq.setCriteria(new Criteria(Column.getColumn("LogCollectorConfiguration","CONF_NAME"),"LCFORCE_UPGRADE_ENABLED",QueryConstants.EQUAL));
         DataObject doo = PersistenceHandler.getPersistence().get(sq);
         Row row = doo.getFirstRow("LogCollectorConfiguration");
         String enabled = (String)row.get("CONF_VALUE");
          if(enabled.equals("true"))
              isEnabled = true;
        }
        catch(DataAccessException dae){dae.printStackTrace();}
        return isEnabled;
    }
    
    /**
     * Collects the HOST_IDs of Windows-platform remote native collectors whose host is typed
     * "Windows" in HostDetails. It joins collectors to node info to hosts to host details. It uses
     * the lite persistence handle, lets errors reach the caller, and returns an empty array when
     * nothing matches.
     */
    public static Long[] getConfiguredWinCollectorHostIds() throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ELALogCollectors"));
        selectQuery.addJoin(new Join("ELALogCollectors", "ELANetworkNodeInfo", new String[]{"MACHINE_IDENTITY"}, new String[]{"NODE_INFO_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("ELANetworkNodeInfo", "Hosts", new String[]{"NODE_INFO_ID"}, new String[]{"NODE_INFO_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("Hosts", "HostDetails", new String[]{"HOST_ID"}, new String[]{"HOST_ID"}, Join.INNER_JOIN));
        selectQuery.addSelectColumn(Column.getColumn("ELALogCollectors", "*"));
        selectQuery.addSelectColumn(Column.getColumn("ELANetworkNodeInfo", "*"));
        selectQuery.addSelectColumn(Column.getColumn("Hosts", "*"));
        selectQuery.addSelectColumn(Column.getColumn("HostDetails", "*"));
        Criteria criteria = new Criteria(Column.getColumn("HostDetails", "TYPE"), "Windows", QueryConstants.EQUAL);

        criteria = criteria.and(new Criteria(Column.getColumn("ELALogCollectors", "PLATFORM_ID"), LCPlatforms.WINDOWS.getPlatformId(), QueryConstants.EQUAL));
        criteria = criteria.and(new Criteria(Column.getColumn("ELALogCollectors", "TYPE_ID"), LCCommonDataProvider.getRemoteNativeCollectorTypeID(), QueryConstants.EQUAL));
        selectQuery.setCriteria(criteria);
        DataObject dataObject = PersistenceHandler.getPersistenceLite().get(selectQuery);
        Iterator<?> rows = dataObject.getRows("Hosts");
        List<Long> hostIdList = new ArrayList<Long>();
        while (rows.hasNext()) {
            hostIdList.add((Long) (((Row) rows.next()).get("HOST_ID")));
        }
        return hostIdList.toArray(new Long[0]);
    }

    /**
     * Builds the JSON form of one collector from already loaded details, adding auth and port data
     * from FIMHandler and APIUtils. Any exception stops the filling and returns the keys set so
     * far, so consumers may receive a partial object.
     */
    public static JSONObject getJSONCollectorDetails(LogCollectorDetails details) {
        JSONObject colDetails = new JSONObject();
        try {
            colDetails.put("COLLECTOR_ID", details.getCollector_id());    // No I18N
            colDetails.put("NAME", details.getDeviceInfo().getDisplayname());    // No I18N
            colDetails.put("DESC", details.getDescritpion());    // No I18N
            colDetails.put("LOGLEVEL", details.getLoglevel());    // No I18N
            // INTERVAL is the stored sync interval divided by 60. For example, 300 becomes 5.
            colDetails.put("INTERVAL", (details.getSyncInterval() / 60));    // No I18N
            colDetails.put("TWOWAY_COM_ENABLED", details.isIs2wayCommunication());    // No I18N
            // The platform is looked up from PLATFORM_ID with no WINDOWS fallback, unlike
            // getCollectorHostId.
            LCPlatforms platform = LCPlatforms.getLCPlatform(details.getPlatFormId());
            colDetails.put("PLATFORM", platform.getPlatFormName());    // No I18N
            JSONObject authObj = FIMHandler.getCollectorAuthDetails(details.getCollector_id());
            // AUTH is added only when FIMHandler returns non-empty details, so consumers must
            // treat the key as optional.
            if (!JSONUtil.isEmpty(authObj)) {
                colDetails.put("AUTH", authObj);    // No I18N
            }
            colDetails.put("PORT", APIUtils.getAutoConfigurablePorts(details.getCollector_id()));    // No I18N
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return colDetails;
    }

    /**
     * Passes the given ids as one IN criteria to getCollectorDetailsList. Ids that have no
     * collector row are simply missing from the result.
     */
    public static List<LogCollectorDetails> getCollectorList(Long... collectorID) {
        Criteria collctorCriteria = new Criteria(Column.getColumn("ELALogCollectors", "COLLECTOR_ID"), collectorID, QueryConstants.IN);
        return getCollectorDetailsList(collctorCriteria);

    }

    /**
     * Returns the DNS_NAME of the Hosts row whose HOST_ID equals deviceID. It gives the empty
     * string when no row matches or the query fails.
     */
    public static String getNameFromDeviceID(Long deviceID) {
        String name = "";
        try
        {
         SelectQuery sq = new SelectQueryImpl(Table.getTable("Hosts"));
         sq.addSelectColumn(Column.getColumn("Hosts", "*"));
         sq.setCriteria(new Criteria(Column.getColumn("Hosts","HOST_ID"),deviceID,QueryConstants.EQUAL));
         DataObject doo = PersistenceHandler.getPersistence().get(sq);
        Row row = doo.getFirstRow("Hosts");
            if(row != null)
                 name = (String) row.get("DNS_NAME");
        }
        catch(DataAccessException dae){dae.printStackTrace();}
        return name;
    }
}
