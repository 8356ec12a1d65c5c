/*
 * Looks up devices across the network-node, host, host-detail, credential and discovered-computer
 * tables through the persistence layer. It also turns request JSON into device entries enriched
 * with domain, workgroup, OS and FQDN data. The getDeviceDetailsDO overloads OR together matches
 * on node name, IP address and FQDN, optionally ANDed with a domain or host-type filter, and all
 * pass through getDeviceDetailsDO(Criteria), which returns null rather than an empty object when
 * no host matches. Credential resolution tries the host's own credential, then its discovered
 * domain, then its discovered workgroup. The migration methods give Windows nodes that lack both a
 * domain and a workgroup a DOMAIN_ID or WORKGROUP_ID and write the changed rows back. Locales are
 * memoised per device in a shared cache entry.
 */
package com.calvodex.itsf.common.logsource.device.util;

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
import com.calvodex.ads.fw.common.cache.CacheHandler;
import com.calvodex.ads.fw.common.domain.ADSDomainHandler;
import com.calvodex.ads.fw.common.i18n.ADSResourceBundle;
import com.calvodex.ads.fw.common.i18n.I18N;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.constants.CommonErrorCodes;
import com.calvodex.itsf.common.credential.HostCredential;
import com.calvodex.itsf.common.credential.HostCredentialHandler;
import com.calvodex.itsf.common.database.actions.DataBaseReqestProcessor;
import com.calvodex.itsf.common.factory.DeviceCategoryHandler;
import com.calvodex.itsf.common.logsource.constants.DeviceCategory;
import com.calvodex.itsf.common.logsource.constants.LogCollectionStatus;
import com.calvodex.itsf.common.logsource.constants.LogFormats;
import com.calvodex.itsf.common.network.dns.inet.InetAddressHandler;
import com.calvodex.itsf.common.network.node.cache.NetworkNodeInfo;
import com.calvodex.itsf.common.network.node.cache.NodeCacheHandler;
import com.calvodex.itsf.common.util.DBUtilHandler;
import com.calvodex.itsf.common.util.ITSFDBUtil;
import com.calvodex.itsf.common.util.ITSFImportUtils;
import com.calvodex.itsf.common.util.PersistenceHandler;
import com.calvodex.itsf.common.util.TimeZoneUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.LocaleUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * To hold device helper methods.
 */
public class DeviceUtil {
    private static final Logger LOGGER = Logger.getLogger(DeviceUtil.class.getName());

    /**
     * Matches identity against node name, IP address or FQDN with no host-type filter, by passing
     * a null category to the two-argument form.
     */
    @Deprecated
    public static Long getDeviceID(String identity) throws DataAccessException {
        return getDeviceID(identity, null);
    }

    /**
     * Resolves a host ID by OR-ing name, IP and FQDN matches and, when a category is given,
     * AND-ing a HostDetails TYPE filter onto that whole group. Returns the first HOST_ID in the
     * fetched object, or null when it holds no Hosts rows.
     */
    @Deprecated
    public static Long getDeviceID(String identity, String category) throws DataAccessException {
        Criteria nameCriteria = new Criteria(Column.getColumn("ELANetworkNodeInfo", "NAME"), identity, QueryConstants.EQUAL);
        nameCriteria = nameCriteria.or(new Criteria(Column.getColumn("ELANetworkNodeInfo", "IPADDRESS"), identity, QueryConstants.EQUAL));
        nameCriteria = nameCriteria.or(new Criteria(Column.getColumn("ELANetworkNodeInfo", "FQDN"), identity, QueryConstants.EQUAL));
        if (category != null) {
            // An Extended Application Windows lookup also accepts hosts typed plain Windows, so
            // either kind of host satisfies it.
            if (category.equals("Extended Application Windows")) {
                nameCriteria = nameCriteria.and(new Criteria(Column.getColumn("HostDetails", "TYPE"), category, QueryConstants.EQUAL).or(new Criteria(Column.getColumn("HostDetails", "TYPE"), "Windows", QueryConstants.EQUAL)));
            } else if (DeviceCategory.isSyslogDevice(category)) {
                // Syslog categories share the filter from DeviceCategoryHandler, widened to also
                // accept Extended Application Syslog hosts; any other category must equal TYPE
                // exactly.
                nameCriteria = nameCriteria.and(getSyslogCriteria().or(new Criteria(Column.getColumn("HostDetails", "TYPE"), "Extended Application Syslog", QueryConstants.EQUAL)));
            } else {
                nameCriteria = nameCriteria.and(new Criteria(Column.getColumn("HostDetails", "TYPE"), category, QueryConstants.EQUAL));
            }
        }
        // The criteria read ELANetworkNodeInfo and HostDetails columns and the result is read from
        // Hosts, so all three appear in this table list together with the configured-format table.
        List<String> tables = Arrays.asList("ELANetworkNodeInfo", "Hosts", "HostDetails", "ELAConfiguredLogFormats");
        DataObject obj = PersistenceHandler.getPersistence().get(tables, nameCriteria);
        // When several hosts match, the first Hosts row in the object supplies the ID.
        if (obj.containsTable("Hosts")) {
            return (Long) obj.getFirstValue("Hosts", "HOST_ID");
        }
        return null;
    }



    /**
     * Builds a credential for the host whose node NAME equals hostName; IP and FQDN are not tried
     * here. Inner joins from node to host, details and credentials mean a host with no linked
     * credential row produces an empty result and null. Only the first ELACredentials row is used,
     * turned into a HostCredential through HostCredentialHandler with hostName as the machine.
     */
    public static HostCredential getCredential(String hostName) throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ELANetworkNodeInfo"));
        selectQuery.addJoin(new Join("ELANetworkNodeInfo", "Hosts", new String[]{"NODE_INFO_ID"}, new String[]{"NODE_INFO_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("Hosts", "HostDetails", new String[]{"HOST_ID"}, new String[]{"HOST_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("HostDetails", "ELACredentials", new String[]{"CREDENTIAL_ID"}, new String[]{"CREDENTIAL_ID"}, Join.INNER_JOIN));
        selectQuery.addSelectColumn(Column.getColumn("ELANetworkNodeInfo", "*"));
        selectQuery.addSelectColumn(Column.getColumn("Hosts", "*"));
        selectQuery.addSelectColumn(Column.getColumn("HostDetails", "*"));
        selectQuery.addSelectColumn(Column.getColumn("ELACredentials", "*"));
        Criteria criteria = new Criteria(Column.getColumn("ELANetworkNodeInfo", "NAME"), hostName, QueryConstants.EQUAL);
        selectQuery.setCriteria(criteria);

        DataObject dataObject = PersistenceHandler.getPersistence().get(selectQuery);
        if (!dataObject.isEmpty()) {
            Iterator credentialsIterator = dataObject.getRows("ELACredentials");
            if (credentialsIterator.hasNext()) {
                Row deviceDetailsRow = (Row) credentialsIterator.next();
                String username = (String) deviceDetailsRow.get("USERNAME");
                String password = (String) deviceDetailsRow.get("PASSWORD");
                String domain = (String) deviceDetailsRow.get("DOMAIN_NAME");

                HostCredential credential = null;
                // Both branches pass the row's DOMAIN_NAME on; a null domain reaches the handler
                // as null.
                if (domain != null) {
                    credential = HostCredentialHandler.getCustomCredential(username, password, domain, hostName);
                } else {
                    credential = HostCredentialHandler.getCustomCredential(username, password, null, hostName);
                }
                return credential;
            }
        }

        return null;
    }

    /**
     * Maps each found HOST_ID to its HOST_NAME; IDs without a host row are absent from the map,
     * and an empty map comes back when none match.
     */
    @Deprecated
    public static Map<Long, String> getDeviceNamesFromDeviceIDs(Long[] hostId) throws DataAccessException {
        DataObject dataObject = getDeviceDetailsDO(hostId);
        Map<Long, String> temp = new HashMap<Long, String>();
        if (dataObject == null) {
            return temp;
        }
        Iterator<?> rows = dataObject.getRows("Hosts");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            temp.put((Long) row.get("HOST_ID"), (String) row.get("HOST_NAME"));
        }
        return temp;
    }

    /**
     * Looks up a host by comparing deviceName to whichever column the caller supplies; since the
     * query reads only the Hosts table, that column is expected to belong to Hosts. Returns -1
     * when no row matches. The ID passes through its string form and NumberUtils.toLong, which
     * yields 0 instead of throwing if that text cannot be parsed.
     */
    public static Long getDeviceId(String deviceName, Column column) throws DataAccessException {
        SelectQueryImpl query = new SelectQueryImpl(Table.getTable("Hosts"));
        query.addSelectColumn(Column.getColumn("Hosts", "HOST_ID"));
        query.setCriteria(new Criteria(column, deviceName, QueryConstants.EQUAL));
        DataObject hostDO = PersistenceHandler.getPersistence().get(query);
        if (!hostDO.isEmpty()) {
          Iterator<?> iterator = hostDO.getRows("Hosts");
          if (iterator.hasNext()) {
                Row row = (Row) iterator.next();
              String deviceId = String.valueOf(row.get("HOST_ID"));
              return NumberUtils.toLong(deviceId);
            }
        }
        //TODO: Find a better way to communicate the case where the device ID was not found.
        return -1L;
    }

    /**
     * Finds the host on a given network node that has a given log format configured. The format
     * name is turned into a FORMAT_ID by LogFormats, and the join pairs Hosts.HOST_ID with the
     * configured-format DEVICE_ID, so a node with several hosts resolves to the one carrying that
     * format. The first matching HOST_ID is returned.
     */
    public static Long getDeviceId(Long nodeInfoId, String format) throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Hosts"));
        selectQuery.addJoin(new Join("Hosts", "ELAConfiguredLogFormats", new String[]{"HOST_ID"}, new String[]{"DEVICE_ID"}, Join.INNER_JOIN));
        Criteria criteria = new Criteria(Column.getColumn("Hosts", "NODE_INFO_ID"), nodeInfoId, QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn("ELAConfiguredLogFormats", "FORMAT_ID"), LogFormats.getFormatID(format), QueryConstants.EQUAL));
        selectQuery.setCriteria(criteria);
        selectQuery.addSelectColumn(Column.getColumn("Hosts", "*"));
        selectQuery.addSelectColumn(Column.getColumn("ELAConfiguredLogFormats", "*"));
        return (Long) PersistenceHandler.getPersistence().get(selectQuery).getFirstValue("Hosts", "HOST_ID");
    }

    /**
     * Same identity match as the other overloads but restricted to one domain; the DOMAIN_ID
     * filter is ANDed onto the combined name, IP and FQDN group, so it applies to all three
     * alternatives.
     */
    public static DataObject getDeviceDetailsDO(Long domainID, String identity) throws DataAccessException {
        Criteria nameCriteria = new Criteria(Column.getColumn("ELANetworkNodeInfo", "NAME"), identity, QueryConstants.EQUAL);
        nameCriteria = nameCriteria.or(new Criteria(Column.getColumn("ELANetworkNodeInfo", "IPADDRESS"), identity, QueryConstants.EQUAL));
        nameCriteria = nameCriteria.or(new Criteria(Column.getColumn("ELANetworkNodeInfo", "FQDN"), identity, QueryConstants.EQUAL));
        nameCriteria = nameCriteria.and(new Criteria(Column.getColumn("ELANetworkNodeInfo", "DOMAIN_ID"), domainID, QueryConstants.EQUAL));
        return getDeviceDetailsDO(nameCriteria);
    }

    /**
     * Matches identity against node NAME, IPADDRESS or FQDN with no other filter; returns null
     * when no host matches.
     */
    public static DataObject getDeviceDetailsDO(String identity) throws DataAccessException {
        Criteria nameCriteria = new Criteria(Column.getColumn("ELANetworkNodeInfo", "NAME"), identity, QueryConstants.EQUAL);
        nameCriteria = nameCriteria.or(new Criteria(Column.getColumn("ELANetworkNodeInfo", "IPADDRESS"), identity, QueryConstants.EQUAL));
        nameCriteria = nameCriteria.or(new Criteria(Column.getColumn("ELANetworkNodeInfo", "FQDN"), identity, QueryConstants.EQUAL));
        return getDeviceDetailsDO(nameCriteria);
    }

    /**
     * Adds a host-type filter to the identity match: syslog categories and Extended Application
     * Syslog use the shared syslog filter widened with that type, and anything else must equal
     * TYPE.
     */
    public static DataObject getDeviceDetailsDO(String identity, String category) throws DataAccessException {
        Criteria nameCriteria = new Criteria(Column.getColumn("ELANetworkNodeInfo", "NAME"), identity, QueryConstants.EQUAL);
        nameCriteria = nameCriteria.or(new Criteria(Column.getColumn("ELANetworkNodeInfo", "IPADDRESS"), identity, QueryConstants.EQUAL));
        nameCriteria = nameCriteria.or(new Criteria(Column.getColumn("ELANetworkNodeInfo", "FQDN"), identity, QueryConstants.EQUAL));
        // Through short-circuiting, category is dereferenced only when isSyslogDevice rejects it,
        // so callers should pass a non-null category.
        if(DeviceCategory.isSyslogDevice(category) || category.equals("Extended Application Syslog")){
            nameCriteria = nameCriteria.and(getSyslogCriteria().or(new Criteria(Column.getColumn("HostDetails", "TYPE"), "Extended Application Syslog", QueryConstants.EQUAL)));
        } else {
            Criteria deviceTypeCrtieria = new Criteria(Column.getColumn("HostDetails", "TYPE"), category, QueryConstants.EQUAL);
            nameCriteria = nameCriteria.and(deviceTypeCrtieria);
        }
        return getDeviceDetailsDO(nameCriteria);
    }

    /**
     * ANDs a caller-built filter onto the identity match; the filter may reference any of the
     * three tables fetched by getDeviceDetailsDO(Criteria).
     */
    public static DataObject getDeviceDetailsDO(String identity, Criteria criteria) throws DataAccessException {
        Criteria nameCriteria = new Criteria(Column.getColumn("ELANetworkNodeInfo", "NAME"), identity, QueryConstants.EQUAL);
        nameCriteria = nameCriteria.or(new Criteria(Column.getColumn("ELANetworkNodeInfo", "IPADDRESS"), identity, QueryConstants.EQUAL));
        nameCriteria = nameCriteria.or(new Criteria(Column.getColumn("ELANetworkNodeInfo", "FQDN"), identity, QueryConstants.EQUAL));
        return getDeviceDetailsDO(nameCriteria.and(criteria));
    }

    /**
     * Every getDeviceDetailsDO overload funnels here. Rows from the node, host and host-detail
     * tables that satisfy the criteria are fetched together, and null is returned instead of an
     * empty object when no Hosts row came back, so callers must test for null rather than isEmpty.
     */
    public static DataObject getDeviceDetailsDO(Criteria criteria) throws DataAccessException {
        List<String> tables = Arrays.asList("ELANetworkNodeInfo", "Hosts", "HostDetails");
        DataObject obj = PersistenceHandler.getPersistence().get(tables, criteria);
        if (obj.containsTable("Hosts")) {
            return obj;
        }
        return null;
    }

    /**
     * Fetches one device's node, host and detail rows by HOST_ID; null when the ID is unknown.
     */
    public static DataObject getDeviceDetailsDO(Long deviceID) throws DataAccessException {
        Criteria nameCriteria = new Criteria(Column.getColumn("Hosts", "HOST_ID"), deviceID, QueryConstants.EQUAL);
        return getDeviceDetailsDO(nameCriteria);
    }

    /**
     * IN lookup over several HOST_IDs; unknown IDs are simply not in the result, and null comes
     * back only when none of them exist.
     */
    public static DataObject getDeviceDetailsDO(Long[] deviceID) throws DataAccessException {
        Criteria nameCriteria = new Criteria(Column.getColumn("Hosts", "HOST_ID"), deviceID, QueryConstants.IN);
        return getDeviceDetailsDO(nameCriteria);
    }
    /**
     * Parses the status code from the value's text and maps it through LogCollectionStatus. A null
     * value, or one whose text is not an integer, yields ENABLED; for example "abc" raises
     * NumberFormatException, which is logged at fine level before falling back.
     */
    public static LogCollectionStatus getLogCollectionStatus(Object status) {
        try {
            return status != null ? LogCollectionStatus.getStatus(Integer.valueOf(status.toString())) : LogCollectionStatus.ENABLED;
        } catch (Exception exp) {
            LOGGER.fine("Exception in logcollection status conversion : " + exp);
        }

        return LogCollectionStatus.ENABLED;
    }

    /**
     * Row form of the same conversion, reading LOG_COLLECTION_STATUS. A null row gives ENABLED,
     * and so does a null column value, because calling toString on it throws and the catch falls
     * back.
     */
    public static LogCollectionStatus getLogCollectionStatus(Row deviceDetails) {
        try {
            return deviceDetails != null ? LogCollectionStatus.getStatus(Integer.valueOf(deviceDetails.get("LOG_COLLECTION_STATUS").toString())) : LogCollectionStatus.ENABLED;
        } catch (Exception exp) {
            LOGGER.fine("Exception in logcollection status conversion : " + exp);
        }

        return LogCollectionStatus.ENABLED;
    }

    /**
     * Returns the category text, defaulting to "Syslog Device" when it is null or its toString
     * throws.
     */
    public static String getDeviceCategory(Object category) {
        try {
            if(category == null) {
                return "Syslog Device";
            }
            return category.toString();
        } catch (Exception exp) {
            LOGGER.fine("Exception in getDeviceCategory conversion : " + exp);
        }
        return "Syslog Device";
    }

    /**
     * Builds the list of devices a request names. A CUSTOM_DEVICE_DETAILS object becomes the
     * single entry and the name fields are then ignored. Otherwise DEVICE_NAME and
     * DEVICE_NAME_HISTORICCOLLECTION are each split on commas with blank pieces dropped; for
     * example "a, ,b" yields entries named a and b. If nothing survives, the request is rejected
     * by throwing the status code built at the end.
     */
    public static JSONArray loadDeviceDetailsFromJSON(JSONObject reqJsonObject)
            throws BaseStatusCode, JSONException {
        JSONArray array = new JSONArray();
        // isNull is true both for a missing key and for a JSON null, so either case falls through
        // to the name fields.
        if (!reqJsonObject.isNull("CUSTOM_DEVICE_DETAILS")) {
            array.put(reqJsonObject.getJSONObject("CUSTOM_DEVICE_DETAILS"));
        } else {
            if (!reqJsonObject.isNull("DEVICE_NAME")) {
                String[] normalDevice = reqJsonObject.getString("DEVICE_NAME").split(",");
                for (int index = 0; index < normalDevice.length; index++) {
                    String name = getValidDeviceName(normalDevice[index]);
                    if (name != null) {
                        JSONObject json = new JSONObject().put("NAME", name.trim());
                        // Ownership is decided per request: an explicit DOMAIN_ID wins, then
                        // WORKGROUP_ID, and only when neither key is present is each name looked
                        // up in the discovered domain and workgroup tables.
                        if (reqJsonObject.has("DOMAIN_ID")) {
                            json.put("DOMAIN_ID", reqJsonObject.getLong("DOMAIN_ID"));
                        } else if (reqJsonObject.has("WORKGROUP_ID")) {
                            json.put("WORKGROUP_ID", reqJsonObject.getLong("WORKGROUP_ID"));
                        } else {
                            fillDiscoveredDomainInfo(json);
                        }
                        array.put(json);
                    }
                }
            }
            // Historic-collection entries are marked with ISHISTORICCOLLECTION and get no domain
            // or workgroup information here.
            if (!reqJsonObject.isNull("DEVICE_NAME_HISTORICCOLLECTION")) {
                String[] historicCollection = reqJsonObject.getString("DEVICE_NAME_HISTORICCOLLECTION").split(",");
                for (String name : historicCollection) {
                    name = getValidDeviceName(name);
                    if (name != null) {
                        array.put(new JSONObject()
                                .put("NAME", name.trim())
                                .put("ISHISTORICCOLLECTION", Boolean.TRUE));
                    }
                }
            }
        }
        if (array.length() == 0) {
            throw BaseStatusCode.getBaseStatusCode(7427);
        }
        return array;
    }

    public static void updateExtendedInformation(JSONArray info) throws JSONException {
        // Normalises every entry's NAME first, so the names sent in the IN queries are the same
        // trimmed names later matched row by row.
        Set<String> deviceName = getDeviceNameSet(info);
        Criteria domainCriteria = new Criteria(Column.getColumn("ELADomainComputerDetails", "NAME"), deviceName.toArray(), QueryConstants.IN);
        Criteria workGrpCriteria = new Criteria(Column.getColumn("ELAWorkgroupComputerDetails", "NAME"), deviceName.toArray(), QueryConstants.IN);
        try {
            // Two bulk queries fetch all candidate domain and workgroup rows at once; each device
            // is then matched in memory with getRow rather than with a query per device.
            DataObject domainDo = PersistenceHandler.getPersistence().get("ELADomainComputerDetails", domainCriteria);
            DataObject workGrpDo = PersistenceHandler.getPersistence().get("ELAWorkgroupComputerDetails", workGrpCriteria);
            for (int index = 0; index < info.length(); index++) {
                JSONObject device = info.getJSONObject(index);
                domainCriteria = new Criteria(Column.getColumn("ELADomainComputerDetails", "NAME"), device.getString("NAME"), QueryConstants.EQUAL);
                loadedExtendedInformation(domainDo.getRow("ELADomainComputerDetails", domainCriteria), device);
            }
            // The workgroup pass runs second and skips devices that already carry DOMAIN_ID, so a
            // name present in both tables ends up as a domain member.
            for (int index = 0; index < info.length(); index++) {
                JSONObject device = info.getJSONObject(index);
                if(!device.has("DOMAIN_ID") || device.get("DOMAIN_ID") == null) {
                    workGrpCriteria = new Criteria(Column.getColumn("ELAWorkgroupComputerDetails", "NAME"), device.getString("NAME"), QueryConstants.EQUAL);
                    loadedExtendedInformation(workGrpDo.getRow("ELAWorkgroupComputerDetails", workGrpCriteria), device);
                }
            }
        } catch (DataAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Domain-only enrichment: rows come from the domain computer table, limited to domainID when
     * one is given, and there is no workgroup pass. Name normalisation runs before the try, so a
     * JSONException there reaches the caller, while any failure inside the try, JSON ones
     * included, is logged at info level and swallowed.
     */
    public static void updateExtendedInformation(JSONArray info, Long domainID) throws JSONException {
        Set<String> deviceName = getDeviceNameSet(info);
        Criteria criteria = new Criteria(Column.getColumn("ELADomainComputerDetails", "NAME"), deviceName.toArray(), QueryConstants.IN);
        if(domainID != null) {
            criteria = criteria.and(new Criteria(Column.getColumn("ELADomainComputerDetails", "DOMAIN_ID"), domainID, QueryConstants.EQUAL));
        }
        try {
            DataObject dobj = PersistenceHandler.getPersistence().get("ELADomainComputerDetails", criteria);
            for(int index = 0; index < info.length(); index++){
                JSONObject device = info.getJSONObject(index);
                criteria = new Criteria(Column.getColumn("ELADomainComputerDetails", "NAME"), device.getString("NAME"), QueryConstants.EQUAL);
                loadedExtendedInformation(dobj.getRow("ELADomainComputerDetails", criteria), device);
            }
        } catch (Exception exp) {
            LOGGER.info("Unable to find device discovered information");
        }
    }

    /**
     * Trims each entry's NAME and assigns the given workgroup to every entry, replacing any
     * WORKGROUP_ID already there; nothing is read from the database.
     */
    public static void fillWorkgroupInfo(JSONArray info, Long workGroupID) throws JSONException{
        for(int index=0;index<info.length();index++){
            JSONObject json = info.getJSONObject(index);
            String name = getValidDeviceName(json.getString("NAME"));
            json.put("NAME",name);
            json.put("WORKGROUP_ID", workGroupID);
        }
    }

    /**
     * Copies discovery data from one domain or workgroup row into a device JSON; a null row,
     * meaning no discovered match, leaves the device untouched. OS gets the OPERATINGSYSTEM text
     * with a WKS suffix: "Pro" with a missing OS_TYPE becomes "Pro WKS", and a missing OS text
     * becomes just "WKS". If reading OS_TYPE fails, for instance because it is not a Long, OS is
     * left unset and the failure is logged.
     */
    private static void loadedExtendedInformation(Row row, JSONObject device) throws JSONException {
        if(row != null) {
            String osValue = row.get("OPERATINGSYSTEM") == null ? null : row.get("OPERATINGSYSTEM").toString();
            try {
                // 2576 marks a workstation OS; a missing type is treated as one
                Long osType = row.get("OS_TYPE") == null ? 2576L : (Long) row.get("OS_TYPE");
                if (osType.longValue() == 2576L) {
                    osValue = osValue != null ? osValue + " WKS" : "WKS";
                }
                device.put("OS", osValue);
            }catch(Exception exp) {
                LOGGER.info("Unable to find device OS type : " + row.get("NAME")+"   osValue : "+osValue);
            }
            // The row's table decides what else is copied: domain rows give DOMAIN_ID and, when
            // DNS_NAME is set, FQDN; workgroup rows give WORKGROUP_ID.
            if (row.getTableName().equals("ELADomainComputerDetails")) {
                device.put("DOMAIN_ID", row.get("DOMAIN_ID"));
                String dnsName=(String) row.get("DNS_NAME");
                if(dnsName!=null)
                {
                    device.put("FQDN", dnsName);
                }
            } else if (row.getTableName().equals("ELAWorkgroupComputerDetails")) {
                device.put("WORKGROUP_ID", row.get("WORKGROUP_ID"));
            }
        }
    }

    /**
     * Decides workstation versus server from the text alone, unlike loadedExtendedInformation,
     * which uses OS_TYPE. Text containing SERVER in any case is returned unchanged, for example
     * "Enterprise Server"; anything else gains the suffix, so "Pro" becomes "Pro WKS", and null
     * gives "WKS".
     */
    public static String getWindowsOSFormattedString(String os) {
        if(os != null) {
            if (os.toUpperCase().contains("SERVER")) {
                return os;
            }
            return os + " WKS";
        }
        return "WKS";
    }

    /**
     * Collects the trimmed names of all entries into a set, so duplicates collapse, and writes
     * each trimmed name back into its entry as a side effect that later name matching depends on.
     */
    private static Set<String> getDeviceNameSet(JSONArray deviceDetails) throws JSONException {
        Set<String> nameSet = new HashSet<String>();
        for (int index = 0; index < deviceDetails.length(); index++) {
            JSONObject json = deviceDetails.getJSONObject(index);
            String name = getValidDeviceName(json.getString("NAME"));
            nameSet.add(name);
            json.put("NAME", name);
        }
        return nameSet;
    }

    /**
     * Trims the name and returns null for null or whitespace-only input, which callers use to drop
     * blank entries.
     */
    private static String getValidDeviceName(String name) {
        if(name != null) {
            name = name.trim();
            if (!name.isEmpty()) {
                return name.trim();
            }
        }
        return null;
    }

    /**
     * Never returns false: a node with a known IP address passes at once; otherwise its name is
     * resolved through InetAddressHandler. A failed resolution throws the DNS error status, and a
     * resolved address is passed with the node to NodeCacheHandler.checkAndChangeNodeStatus before
     * returning true.
     */
    public static boolean checkDeviceStatus(NetworkNodeInfo deviceInfo) throws BaseStatusCode {
        if (deviceInfo.getIpaddress() != null) {
            return true;
        }
        InetAddress addr = InetAddressHandler.getInetAddress(deviceInfo.getName());
        if (addr == null)
            throw BaseStatusCode.getBaseStatusCode(CommonErrorCodes.DEVICE_DNS_ERROR);
        NodeCacheHandler.checkAndChangeNodeStatus(deviceInfo, addr);
        return true;
    }

    /**
     * Assigns domain or workgroup IDs to Windows nodes that have neither, and does nothing when no
     * domains are discovered. The credential-based pass runs first; the name-based pass then
     * queries only nodes still lacking both IDs, so nodes handled by the first pass are not
     * revisited. Failures are printed, not thrown.
     */
    public static void startDeviceDomainIDMigration() {
        JSONArray domainDetails = ADSDomainHandler.getDomainDetails();
        try {
            if (domainDetails.length() > 0) {
                startMigrationFromExistingDomainName(domainDetails);
                startMigrationFromExistingDeviceName();
            } else {
                LOGGER.info("No matching domains discovered");
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * For each discovered domain, finds Windows nodes whose credential DOMAIN_NAME equals the
     * domain's name, flat name or DNS name, and sets their DOMAIN_ID. Each domain runs in its own
     * try, so an error for one domain is printed and the loop moves on to the next.
     */
    private static void startMigrationFromExistingDomainName(JSONArray domainDetails) {
        for (int index = 0; index < domainDetails.length(); index++) {
            try {
                JSONObject domain = domainDetails.getJSONObject(index);
                Criteria criteria = new Criteria(Column.getColumn("ELACredentials", "DOMAIN_NAME"), domain.getString("DOMAIN_NAME"), QueryConstants.EQUAL, false);
                if(!domain.isNull("DOMAIN_FLAT_NAME")) {
                    criteria = criteria.or((new Criteria(Column.getColumn("ELACredentials", "DOMAIN_NAME"), domain.getString("DOMAIN_FLAT_NAME"), QueryConstants.EQUAL, false)));
                }
                if(!domain.isNull("DOMAIN_DNS_NAME")) {
                    criteria = criteria.or((new Criteria(Column.getColumn("ELACredentials", "DOMAIN_NAME"), domain.getString("DOMAIN_DNS_NAME"), QueryConstants.EQUAL, false)));
                }
                // Only Windows nodes with neither DOMAIN_ID nor WORKGROUP_ID qualify, so nodes
                // already placed are never reassigned and repeated runs change nothing new. The
                // inner join to credentials means nodes without a credential row are left for the
                // name-based pass.
                criteria = criteria.and(new Criteria(Column.getColumn("ELANetworkNodeInfo", "DOMAIN_ID"), null, QueryConstants.EQUAL));
                criteria = criteria.and(new Criteria(Column.getColumn("ELANetworkNodeInfo", "WORKGROUP_ID"), null, QueryConstants.EQUAL));
                criteria = criteria.and(new Criteria(Column.getColumn("HostDetails", "TYPE"), "Windows", QueryConstants.EQUAL));
                SelectQuery sq = new SelectQueryImpl(Table.getTable("ELANetworkNodeInfo"));
                sq.addJoin(new Join("ELANetworkNodeInfo", "Hosts", new String[]{"NODE_INFO_ID"}, new String[]{"NODE_INFO_ID"}, Join.INNER_JOIN));
                sq.addJoin(new Join("Hosts", "HostDetails", new String[]{"HOST_ID"}, new String[]{"HOST_ID"}, Join.INNER_JOIN));
                sq.addJoin(new Join("HostDetails", "ELACredentials", new String[]{"CREDENTIAL_ID"}, new String[]{"CREDENTIAL_ID"}, Join.INNER_JOIN));
                sq.addSelectColumn(Column.getColumn("ELANetworkNodeInfo", "*"));
                sq.setCriteria(criteria);
                DataObject dObj = PersistenceHandler.getPersistence().get(sq);
                // Rows are changed inside the DataObject and written back with one update call per
                // domain.
                Iterator<?> rows = dObj.getRows("ELANetworkNodeInfo");
                while (rows.hasNext()) {
                    Row row = (Row) rows.next();
                    row.set("DOMAIN_ID", domain.getLong("DOMAIN_ID"));
                    dObj.updateRow(row);
                }
                PersistenceHandler.getPersistence().update(dObj);
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }

    /**
     * Second migration pass: loads every Windows node with neither DOMAIN_ID nor WORKGROUP_ID and
     * looks each name up in the discovered computer tables through fillDiscoveredDomainInfo. A
     * domain match wins over a workgroup match, and nodes found in neither are left as they are.
     * All changed rows are persisted in a single update at the end, so a failure before it writes
     * none of them.
     */
    private static void startMigrationFromExistingDeviceName() {
        try {
            ArrayList<String> tableList = new ArrayList<String>();
            tableList.add("ELANetworkNodeInfo");
            tableList.add("Hosts");
            tableList.add("HostDetails");
            Criteria criteria = new Criteria(Column.getColumn("ELANetworkNodeInfo", "DOMAIN_ID"), null, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("ELANetworkNodeInfo", "WORKGROUP_ID"), null, QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("HostDetails", "TYPE"), "Windows", QueryConstants.EQUAL));
            DataObject deviceDO = PersistenceHandler.getPersistence().get(tableList, criteria);
            Iterator<?> itr = deviceDO.getRows("ELANetworkNodeInfo");
            while (itr.hasNext()) {
                Row deviceRow = (Row) itr.next();
                String deviceName = (String) deviceRow.get("NAME");
                JSONObject jsonObject = new JSONObject();
                // put returns the same JSONObject, so the lookup reads DEVICE_NAME from it and
                // writes any DOMAIN_ID or WORKGROUP_ID back into it.
                fillDiscoveredDomainInfo(jsonObject.put("DEVICE_NAME", deviceName));
                if(!jsonObject.isNull("DOMAIN_ID")) {
                    deviceRow.set("DOMAIN_ID", jsonObject.get("DOMAIN_ID"));
                    deviceDO.updateRow(deviceRow);
                } else if(!jsonObject.isNull("WORKGROUP_ID")) {
                    deviceRow.set("WORKGROUP_ID", jsonObject.get("WORKGROUP_ID"));
                    deviceDO.updateRow(deviceRow);
                }
            }
            PersistenceHandler.getPersistence().update(deviceDO);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Looks a device name up in the discovered tables and records which domain or workgroup owns
     * it, preferring DEVICE_NAME with NAME as fallback. The domain table is tried first, matching
     * either NAME or DNS_NAME, and the first row's DOMAIN_ID is written. Only when no domain row
     * matches is the workgroup table tried, by NAME alone. The object is unchanged when neither
     * matches, and errors are printed rather than thrown.
     */
    public static void fillDiscoveredDomainInfo(JSONObject reqJsonObject) throws BaseStatusCode {
        try {
            String deviceName = reqJsonObject.optString("DEVICE_NAME",reqJsonObject.optString("NAME"));
            Criteria criteria = new Criteria(Column.getColumn("ELADomainComputerDetails", "NAME"), deviceName, QueryConstants.EQUAL, false);
            criteria = criteria.or(new Criteria(Column.getColumn("ELADomainComputerDetails", "DNS_NAME"), deviceName, QueryConstants.EQUAL, false));
            DataObject dataObject = PersistenceHandler.getPersistence().get("ELADomainComputerDetails", criteria);
            if(!dataObject.isEmpty()) {
                Row row = dataObject.getFirstRow("ELADomainComputerDetails");
                reqJsonObject.put("DOMAIN_ID", row.get("DOMAIN_ID"));
            } else {
                Criteria criteria1 = new Criteria(Column.getColumn("ELAWorkgroupComputerDetails", "NAME"), deviceName, QueryConstants.EQUAL);
                DataObject dataObject1 = PersistenceHandler.getPersistence().get("ELAWorkgroupComputerDetails", criteria1);
                if(!dataObject1.isEmpty()) {
                    Row row = dataObject1.getFirstRow("ELAWorkgroupComputerDetails");
                    reqJsonObject.put("WORKGROUP_ID", row.get("WORKGROUP_ID"));
                }
            }
        } catch(Exception exp) {
            exp.printStackTrace();
        }
    }



    /**
     * Runs the credential-based migration for a single added domain; the object needs DOMAIN_NAME
     * and DOMAIN_ID, with DOMAIN_FLAT_NAME and DOMAIN_DNS_NAME optional.
     */
    public static void updateExistingDevicesForAddedDomain(JSONObject domainDetails) {
        startMigrationFromExistingDomainName(new JSONArray().put(domainDetails));
    }

    /**
     * Returns the HOST_IDs of hosts whose node belongs to the domain, extracted from the joined
     * result by ITSFDBUtil. Any exception is printed and null is returned, so null here signals a
     * failure.
     */
    public static Long[] getDomainDeviceIDs(Long domainID) {
        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("ELANetworkNodeInfo"));
            Join join = new Join("ELANetworkNodeInfo", "Hosts",new String[]{"NODE_INFO_ID"},new String[]{"NODE_INFO_ID"}, Join.INNER_JOIN);
            sq.addJoin(join);
            sq.addSelectColumn(Column.getColumn("Hosts", "HOST_ID"));
            sq.addSelectColumn(Column.getColumn("Hosts", "NODE_INFO_ID"));
            sq.addSelectColumn(Column.getColumn("ELANetworkNodeInfo", "NODE_INFO_ID"));
            sq.addSelectColumn(Column.getColumn("ELANetworkNodeInfo", "DOMAIN_ID"));
            Criteria criteria = new Criteria(Column.getColumn("ELANetworkNodeInfo", "DOMAIN_ID"), domainID, QueryConstants.EQUAL);
            sq.setCriteria(criteria);
            DataObject dobj = PersistenceHandler.getPersistence().get(sq);
            return ITSFDBUtil.collectIDListfromDO(dobj,"Hosts","HOST_ID");
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Workgroup counterpart of getDomainDeviceIDs, filtering nodes on WORKGROUP_ID; null likewise
     * signals a failure.
     */
    public static Long[] getWorkGroupDeviceIDs(Long workGroupID) {
        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("ELANetworkNodeInfo"));
            Join join = new Join("ELANetworkNodeInfo","Hosts",new String[]{"NODE_INFO_ID"},new String[]{"NODE_INFO_ID"}, Join.INNER_JOIN);
            sq.addJoin(join);
            sq.addSelectColumn(Column.getColumn("Hosts", "HOST_ID"));
            sq.addSelectColumn(Column.getColumn("Hosts", "NODE_INFO_ID"));
            sq.addSelectColumn(Column.getColumn("ELANetworkNodeInfo", "NODE_INFO_ID"));
            sq.addSelectColumn(Column.getColumn("ELANetworkNodeInfo", "WORKGROUP_ID"));
            Criteria criteria = new Criteria(Column.getColumn("ELANetworkNodeInfo", "WORKGROUP_ID"), workGroupID, QueryConstants.EQUAL);
            sq.setCriteria(criteria);
            DataObject dobj = PersistenceHandler.getPersistence().get(sq);
            return ITSFDBUtil.collectIDListfromDO(dobj,"Hosts","HOST_ID");
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True when the host is a Windows host with no SYSLOG_PORT set and a collection status of
     * ENABLED, SCANNING, SCHEDULE or PING. A Windows host with any SYSLOG_PORT value, one in
     * another status, or an unknown ID gives false, since the count is then zero.
     */
    public static boolean isEvtSourceConfigurable(Long devID) {
        int[] status = new int[]{LogCollectionStatus.ENABLED.getStatus(), LogCollectionStatus.SCANNING.getStatus(), LogCollectionStatus.SCHEDULE.getStatus(), LogCollectionStatus.PING.getStatus()};
        Criteria crit = new Criteria(Column.getColumn("HostDetails", "HOST_ID"), devID, QueryConstants.EQUAL);
        crit = crit.and(new Criteria(Column.getColumn("HostDetails", "TYPE"), "Windows", QueryConstants.EQUAL));
        crit = crit.and(new Criteria(Column.getColumn("HostDetails", "SYSLOG_PORT"), null, QueryConstants.EQUAL));
        crit = crit.and(new Criteria(Column.getColumn("HostDetails", "LOG_COLLECTION_STATUS"), status, QueryConstants.IN));
        return (DBUtilHandler.getCountInt("HostDetails", crit) > 0);
    }

    /**
     * Builds a map for one device from its DNS_NAME and the credential fields resolved through
     * getExistingCredential. DEVICE_NAME is always the DNS name. An unknown device ID yields an
     * empty map.
     */
    public static Map<String, String> getDeviceBasicDetails(Long deviceID) throws DataAccessException, JSONException {
        Map<String, String> deviceBasicInfo = new HashMap<String, String>();
        DataObject dobj = getDeviceDetailsDO(deviceID);
        if (dobj != null && !dobj.isEmpty()) {
            String dnsName = (String) dobj.getFirstValue("Hosts", "DNS_NAME");
            HostCredential credential = getExistingCredential(dnsName);
            if (credential != null) {
                HostCredentialHandler.addToMap(credential,deviceBasicInfo);
            }
            // Runs after addToMap, so a DOMAIN_NAME supplied by the credential is kept and the DNS
            // name fills in only when none was set.
            if (deviceBasicInfo.get("DOMAIN_NAME")==null)
            {
                deviceBasicInfo.put("DOMAIN_NAME",dnsName);
            }
            deviceBasicInfo.put("DEVICE_NAME",dnsName);
        }
        return deviceBasicInfo;
    }


    /**
     * The syslog-category filter used by the host lookups in this class, taken from
     * DeviceCategoryHandler.
     */
    public static Criteria getSyslogCriteria() {
        return DeviceCategoryHandler.getSyslogCriteria();
    }

    /**
     * Exposes DeviceCategoryHandler's other-devices filter unchanged.
     */
    public static Criteria getOtherDevicesCriteria() {
        return DeviceCategoryHandler.getOtherDevicesCriteria();
    }

    /**
     * Finds a Windows or Extended Application Windows host whose IP, DNS full name, host name or
     * DNS name equals hostName, or equals the value InetAddressHandler.getNameFromFQDN derives
     * from it. Returns the first matching HOST_ID, or null when nothing matches or the query
     * fails.
     */
    public static Long getExistingWindowsHostId(String hostName, String deviceCategory) {
        try {
            Criteria hostCrtiteria = new Criteria(Column.getColumn("Hosts", "HOST_IPADDRESS"), hostName, QueryConstants.EQUAL);
            hostCrtiteria = hostCrtiteria.or(new Criteria(Column.getColumn("Hosts", "DNS_FULLNAME"), hostName, QueryConstants.EQUAL));
            hostCrtiteria = hostCrtiteria.or(new Criteria(Column.getColumn("Hosts", "HOST_NAME"), hostName, QueryConstants.EQUAL));
            hostCrtiteria = hostCrtiteria.or(new Criteria(Column.getColumn("Hosts", "DNS_NAME"), hostName, QueryConstants.EQUAL));
            hostCrtiteria = hostCrtiteria.or(new Criteria(Column.getColumn("Hosts", "DNS_FULLNAME"), InetAddressHandler.getNameFromFQDN(hostName), QueryConstants.EQUAL));
            hostCrtiteria = hostCrtiteria.or(new Criteria(Column.getColumn("Hosts", "HOST_NAME"), InetAddressHandler.getNameFromFQDN(hostName), QueryConstants.EQUAL));
            hostCrtiteria = hostCrtiteria.or(new Criteria(Column.getColumn("Hosts", "DNS_NAME"), InetAddressHandler.getNameFromFQDN(hostName), QueryConstants.EQUAL));
            hostCrtiteria = hostCrtiteria.or(new Criteria(Column.getColumn("Hosts", "HOST_IPADDRESS"), InetAddressHandler.getNameFromFQDN(hostName), QueryConstants.EQUAL));
            Criteria finalCriteria = hostCrtiteria.and(new Criteria(Column.getColumn("HostDetails", "TYPE"), "Windows", QueryConstants.EQUAL).or(new Criteria(Column.getColumn("HostDetails", "TYPE"), "Extended Application Windows", QueryConstants.EQUAL)));
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Hosts"));
            selectQuery.addSelectColumn(Column.getColumn("Hosts","*"));
            selectQuery.addJoin(new Join("Hosts", "HostDetails", new String[]{"HOST_ID"}, new String[]{"HOST_ID"}, Join.INNER_JOIN));
            selectQuery.setCriteria(finalCriteria);
            DataObject dataObject = PersistenceHandler.getPersistence().get(selectQuery);
            if (!dataObject.containsTable("Hosts")) {
                return null;
            }
            return (Long) dataObject.getFirstValue("Hosts", "HOST_ID");
        } catch (DataAccessException e) {
            e.printStackTrace();
        }
        LOGGER.log(Level.INFO, "There is not existing syslog host with name " + hostName);
        return null;
    }

    /**
     * Same eight-way name match as getExistingWindowsHostId, but the host type comes from
     * deviceCategory. Returns the first HOST_ID, or null when nothing matches or the query fails.
     */
    public static Long getExistingSyslogHostId(String hostName, String deviceCategory) {
        try {
            Criteria hostCrtiteria = new Criteria(Column.getColumn("Hosts", "HOST_IPADDRESS"), hostName, QueryConstants.EQUAL);
            hostCrtiteria = hostCrtiteria.or(new Criteria(Column.getColumn("Hosts", "DNS_FULLNAME"), hostName, QueryConstants.EQUAL));
            hostCrtiteria = hostCrtiteria.or(new Criteria(Column.getColumn("Hosts", "HOST_NAME"), hostName, QueryConstants.EQUAL));
            hostCrtiteria = hostCrtiteria.or(new Criteria(Column.getColumn("Hosts", "DNS_NAME"), hostName, QueryConstants.EQUAL));
            hostCrtiteria = hostCrtiteria.or(new Criteria(Column.getColumn("Hosts", "DNS_FULLNAME"), InetAddressHandler.getNameFromFQDN(hostName), QueryConstants.EQUAL));
            hostCrtiteria = hostCrtiteria.or(new Criteria(Column.getColumn("Hosts", "HOST_NAME"), InetAddressHandler.getNameFromFQDN(hostName), QueryConstants.EQUAL));
            hostCrtiteria = hostCrtiteria.or(new Criteria(Column.getColumn("Hosts", "DNS_NAME"), InetAddressHandler.getNameFromFQDN(hostName), QueryConstants.EQUAL));
            hostCrtiteria = hostCrtiteria.or(new Criteria(Column.getColumn("Hosts", "HOST_IPADDRESS"), InetAddressHandler.getNameFromFQDN(hostName), QueryConstants.EQUAL));
            Criteria finalCriteria;
            // Syslog categories use the shared syslog filter and other categories must match TYPE
            // exactly; unlike getDeviceDetailsDO(String, String), Extended Application Syslog
            // hosts are not added here.
            if (DeviceCategory.isSyslogDevice(deviceCategory)) {
                finalCriteria = hostCrtiteria.and(getSyslogCriteria());
            } else {
                finalCriteria = hostCrtiteria.and(new Criteria(Column.getColumn("HostDetails", "TYPE"), deviceCategory, QueryConstants.EQUAL));
            }
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Hosts"));
            selectQuery.addSelectColumn(Column.getColumn("Hosts","*"));
            selectQuery.addJoin(new Join("Hosts", "HostDetails", new String[]{"HOST_ID"}, new String[]{"HOST_ID"}, Join.INNER_JOIN));
            selectQuery.setCriteria(finalCriteria);
            DataObject dataObject = PersistenceHandler.getPersistence().get(selectQuery);
            if (!dataObject.containsTable("Hosts")) {
                return null;
            }
            return (Long) dataObject.getFirstValue("Hosts", "HOST_ID");
        } catch (DataAccessException e) {
            e.printStackTrace();
        }
        LOGGER.log(Level.INFO, "There is not existing syslog host with name " + hostName);
        return null;
    }

    /**
     * Groups the Hosts rows of a fetched object by the value of distinctColumn and keeps one
     * merged JSON per value; the first row seen for a value wins. Each JSON holds every Hosts
     * column, then every column of the related HostDetails row, so a column present in both, such
     * as HOST_ID, takes its HostDetails value. Every host row needs a HostDetails row in the
     * object, since the lambda reads its columns.
     */
    public static Map<Object, JSONObject> getDistinctHostDetails(DataObject dataObject,String distinctColumn) throws DataAccessException {
        Map<Object, JSONObject> hostDetails = new HashMap<>();
        Iterator hostIter = dataObject.getRows("Hosts");
        while(hostIter.hasNext()) {
            Row hostRow = (Row) hostIter.next();
            Row hostDetailsRow = dataObject.getRow("HostDetails", hostRow);
            Object val = hostRow.get(distinctColumn);
            // If building the JSON fails, the lambda returns null and computeIfAbsent records no
            // entry, so a later row with the same value gets another try. Columns whose value is
            // null are left out, because JSONObject.put with a null value removes the key.
            hostDetails.computeIfAbsent(val, key -> {
                try {
                    JSONObject jsonObject = new JSONObject();
                    for (Object column: hostRow.getColumns()) {
                        jsonObject.put((String) column, hostRow.get((String) column));
                    }
                    for (Object column: hostDetailsRow.getColumns()) {
                        jsonObject.put((String) column, hostDetailsRow.get((String) column));
                    }
                    return jsonObject;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            });
        }
        return hostDetails;
    }

    /**
     * Collects all HOST_IDs whose node matches dnsName by name, IP or FQDN; returns an empty set
     * when none match or the query fails.
     */
    public static Set<Long> getDeviceIds(String dnsName) {
        Set<Long> deviceIdSet = new HashSet<Long>();
        try {
            DataObject dataObject = getDeviceDetailsDO(dnsName);
            if (dataObject !=null && dataObject.containsTable("Hosts")) {
                Iterator<?> rows = dataObject.getRows("Hosts");
                while (rows.hasNext()) {
                    Row row = (Row) rows.next();
                    deviceIdSet.add((Long) row.get("HOST_ID"));
                }
            }
        } catch (DataAccessException e) {
            e.printStackTrace();
        }
        return deviceIdSet;
    }

    /**
     * Writes the image that DeviceCategory maps the category to into the host's HostDetails row;
     * database errors are printed, not thrown.
     */
    public static void setDeviceImage(Long deviceID,String category) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("HostDetails", "HOST_ID"), deviceID, QueryConstants.EQUAL);
            DataBaseReqestProcessor.executeUpdateQuery("HostDetails", "IMAGE", DeviceCategory.getImage(category), criteria);
        } catch (DataAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a device's locale, caching it in the shared "deviceLocaleCache" entry, which must
     * hold a HashMap. A hit returns at once. On a miss, the LOCALE text of the HostDetails row is
     * parsed with LocaleUtils.toLocale, so "en_US" gives language en and country US. A non-null
     * result is stored in the map and the map is put back under the same key.
     */
    public static Locale getDeviceLocale(Long deviceId) {
        Map deviceLocaleCache = null;
        Locale locale = null;
        deviceLocaleCache = (HashMap) CacheHandler.get("deviceLocaleCache");
        if (deviceLocaleCache != null) {
            locale = (Locale) deviceLocaleCache.get(deviceId);
            if (locale != null) {
                return locale;
            }
        }

        Criteria criteria = new Criteria(Column.getColumn("HostDetails", "HOST_ID"), deviceId, QueryConstants.EQUAL);
        try {
            DataObject dataObject = PersistenceHandler.getPersistenceLite().get("HostDetails", criteria);
            locale = LocaleUtils.toLocale((String) dataObject.getFirstValue("HostDetails", "LOCALE"));
            // Devices with no LOCALE are not cached and query the database on each call. A
            // malformed LOCALE string makes toLocale throw IllegalArgumentException, which the
            // DataAccessException catch does not handle.
            if(locale != null) {
                if (deviceLocaleCache == null) {
                    deviceLocaleCache = new HashMap();
                }
                deviceLocaleCache.put(deviceId, locale);
                CacheHandler.put("deviceLocaleCache", deviceLocaleCache);
            }
            return locale;
        } catch (DataAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the DOMAIN_ID of the first discovered domain computer whose NAME or DNS_NAME equals
     * name, or -1 when none does; getExistingCredential treats any value not above zero as no
     * domain.
     */
    public static Long getDomainIdFromDeviceName(String name) throws DataAccessException {
        Criteria criteria = new Criteria(Column.getColumn("ELADomainComputerDetails", "NAME"), name, QueryConstants.EQUAL, false);
        criteria = criteria.or(new Criteria(Column.getColumn("ELADomainComputerDetails", "DNS_NAME"), name, QueryConstants.EQUAL, false));
        DataObject dataObject = PersistenceHandler.getPersistence().get("ELADomainComputerDetails", criteria);
        Iterator<?> itr = dataObject.getRows("ELADomainComputerDetails");
        if(itr.hasNext()) {
            Row row = (Row) itr.next();
            return (Long)row.get("DOMAIN_ID");
        }
        return -1L;
    }

    /**
     * Workgroup counterpart, matching only NAME in the workgroup computer table; -1 when no row
     * matches.
     */
    public static Long getWorkgroupIdFromDeviceName(String name) throws DataAccessException {
        Criteria criteria = new Criteria(Column.getColumn("ELAWorkgroupComputerDetails", "NAME"), name, QueryConstants.EQUAL, false);
        DataObject dataObject = PersistenceHandler.getPersistence().get("ELAWorkgroupComputerDetails", criteria);
        Iterator<?> itr = dataObject.getRows("ELAWorkgroupComputerDetails");
        if(itr.hasNext()) {
            Row row = (Row) itr.next();
            return (Long) row.get("WORKGROUP_ID");
        }
        return -1L;
    }

    /**
     * Resolves credentials in a fixed order: the host's own credential when it has a user name,
     * then the credential of its discovered domain, then that of its discovered workgroup, else
     * null. Inherited domain or workgroup credentials are stamped with deviceName as the machine
     * name. The -1 returned by the ID lookups fails the greater-than-zero checks, which moves the
     * search to the next source.
     */
    public static HostCredential getExistingCredential(String deviceName) throws DataAccessException, JSONException {
        HostCredential credential = DeviceUtil.getCredential(deviceName);
        if (credential != null && credential.getUserName() != null) {
            return credential;
        }
        Long domainId = DeviceUtil.getDomainIdFromDeviceName(deviceName);
        if (domainId > 0) {
            HostCredential dcredential = HostCredentialHandler.getCredentialFromDomainID(domainId);
            dcredential.setMachineName(deviceName);
            return dcredential;
        }
        Long workgroupId = DeviceUtil.getWorkgroupIdFromDeviceName(deviceName);
        if (workgroupId > 0) {
            HostCredential wcredential = HostCredentialHandler.getCredentialFromWrkGrupID(workgroupId);
            wcredential.setMachineName(deviceName);
            return wcredential;
        }
        return null;
    }

    /**
     * Returns HOST_NAME for a host ID, or throws the device-not-found status when no row exists.
     * String.valueOf turns a null HOST_NAME into the text "null" rather than returning null.
     */
    public static String getDeviceName(Long linkedDeviceId) throws DataAccessException, BaseStatusCode {
        Criteria deviceIdCriteria = new Criteria(Column.getColumn("Hosts", "HOST_ID"), linkedDeviceId, QueryConstants.EQUAL);
        DataObject dataObject = PersistenceHandler.getPersistence().get("Hosts", deviceIdCriteria);
        if (!dataObject.isEmpty()) {
            Iterator deviceIterator = dataObject.getRows("Hosts");
            if (deviceIterator.hasNext()) {
                Row deviceRow = (Row) deviceIterator.next();
                return String.valueOf(deviceRow.get("HOST_NAME"));
            }
        }
        throw BaseStatusCode.getBaseStatusCode(CommonErrorCodes.DEVICE_NOT_FOUND);
    }

    /**
     * Collects every HOST_ID whose host name, IP, DNS name, DNS full name or display name equals
     * deviceName, so one name can match several hosts. An empty list means no match.
     */
    public static ArrayList<Long> getDeviceIdList(String deviceName) throws DataAccessException {
        SelectQueryImpl query = new SelectQueryImpl(Table.getTable("Hosts"));
        query.addSelectColumn(Column.getColumn("Hosts", "HOST_ID"));
        Criteria criteria = new Criteria(Column.getColumn("Hosts", "HOST_NAME"), deviceName, QueryConstants.EQUAL);
        criteria = criteria.or(new Criteria(Column.getColumn("Hosts", "HOST_IPADDRESS"), deviceName, QueryConstants.EQUAL));
        criteria = criteria.or(new Criteria(Column.getColumn("Hosts", "DNS_NAME"), deviceName, QueryConstants.EQUAL));
        criteria = criteria.or(new Criteria(Column.getColumn("Hosts", "DNS_FULLNAME"), deviceName, QueryConstants.EQUAL));
        criteria = criteria.or(new Criteria(Column.getColumn("Hosts", "DISPLAY_NAME"), deviceName, QueryConstants.EQUAL));
        query.setCriteria(criteria);
        DataObject hostDO = PersistenceHandler.getPersistence().get(query);
        ArrayList<Long> deviceIds = new ArrayList<Long>();
        if (!hostDO.isEmpty()) {
            Iterator<?> iterator = hostDO.getRows("Hosts");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                deviceIds.add((Long) row.get("HOST_ID"));
            }
        }
        return deviceIds;
    }

    /**
     * Returns the first ID from getDeviceIdList, or -1 when the list is empty.
     */
    public static Long getDeviceId(String deviceName) throws DataAccessException {
        ArrayList<Long> deviceIds = DeviceUtil.getDeviceIdList(deviceName);
        if (deviceIds.size() > 0) {
            return deviceIds.get(0);
        }
        //TODO: Find a better way to communicate the case where the device ID was not found.
        return -1L;
    }

    /**
     * Maps a SOURCE_ID to its UNIQUE_ID in the origin-type table, returning -1 when no row exists
     * or the query fails.
     */
    public static Long getUniqueSourceId(Integer sourceId) {
        try {
            SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("ElaDeviceOriginType"));
            selectQuery.addSelectColumn(Column.getColumn("ElaDeviceOriginType", "SOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("ElaDeviceOriginType", "UNIQUE_ID"));
            Criteria criteria = new Criteria(Column.getColumn("ElaDeviceOriginType", "SOURCE_ID"), sourceId, QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria);
            DataObject dataObject = PersistenceHandler.getPersistence().get(selectQuery);
            if(!dataObject.isEmpty()) {
                Row row = dataObject.getFirstRow("ElaDeviceOriginType");
                return (Long) row.get("UNIQUE_ID");
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return -1L;
    }

    /**
     * Builds a JSON of device types with localized titles, supported file encodings and time
     * zones. All DeviceTypeDetails rows are fetched, then filtered in memory to GROUP_ID 4 or
     * less. The four keys are added only after the loop, so an exception while reading rows
     * returns an empty object, while a later failure leaves the keys already added; either way it
     * is logged at severe level.
     */
    public static JSONObject getAllDevicedetails(Locale locale) {
        JSONObject resultDevices = new JSONObject();
        JSONArray devices = new JSONArray();
        JSONArray allDevices = new JSONArray();
        try {
            ADSResourceBundle resourceBundle = I18N.getInstance().getBundle(locale);
            Criteria deviceCriteria = new Criteria(Column.getColumn("DeviceTypeDetails", "GROUP_ID"), Integer.valueOf(4), QueryConstants.LESS_EQUAL);
            DataObject deviceObj = PersistenceHandler.getPersistence().get("DeviceTypeDetails", (Criteria) null);
            Iterator<?> devicesItr = deviceObj.getRows("DeviceTypeDetails", deviceCriteria);
            while (devicesItr.hasNext()) {
                Row deviceRow = (Row) devicesItr.next();
                allDevices.put(deviceRow.get("DEVICE_NAME"));
                // ALL_DEVICES receives every filtered name, but selectable entries come only from
                // groups 2 and 3, minus one device name excluded case-insensitively. Titles are
                // resource-bundle lookups keyed by DISPLAY_NAME, and the Unix entry is explicitly
                // marked disabled false.
                if ((((Integer) deviceRow.get("GROUP_ID")) == 2 || ((Integer) deviceRow.get("GROUP_ID")) == 3) && !deviceRow.get("DEVICE_NAME").toString().equalsIgnoreCase("IBM AS/400")) {
                    JSONObject device = new JSONObject();
                    device.put("title", resourceBundle.getString(deviceRow.get("DISPLAY_NAME").toString()));
                    device.put("value", deviceRow.get("DEVICE_NAME"));
                    if (deviceRow.get("DEVICE_NAME").toString().equalsIgnoreCase("Unix")) {
                        device.put("disabled", false);
                    }
                    devices.put(device);
                }
            }
            resultDevices.put("ALL_DEVICES", allDevices);
            resultDevices.put("DEVICE_DETAILS", devices);
            resultDevices.put("SUPPORTED_ENCODINGS", ITSFImportUtils.getAllSupportedFileEncodings());
            resultDevices.put("TIME_ZONE_LIST", TimeZoneUtil.getTimeZoneListJsonArray());
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured in getAllDevicedetails " + " with message:" + e.getMessage());
        }
        return resultDevices;
    }
}
