/*
 * Builds and updates the stored configuration of Windows log-source hosts, extending the shared
 * base handler with Windows-specific rules. The handler's query reads HostDetails rows joined to
 * Hosts, and it flags hosts already configured with the same log format or as syslog devices.
 * customizeInputData adds domain or workgroup data to new devices and then runs the base DNS
 * pre-check. includeConfigInfo builds a HostDetails row from the request for the Hosts row already
 * in the config DataObject. updateModificationInfo rewrites credential, type, image, interval and
 * syslog fields plus the host's name and IP. Failures in these steps surface as status code 7427.
 */
package com.calvodex.itsf.common.logsource.device.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.response.ResponseBuilder;
import com.calvodex.itsf.common.config.ports.ManageSyslogListenerPort;
import com.calvodex.itsf.common.credential.HostCredential;
import com.calvodex.itsf.common.credential.HostCredentialHandler;
import com.calvodex.itsf.common.logcollection.logcollector.LCCommonDataProvider;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedCategory;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedOperation;
import com.calvodex.itsf.common.logcollection.logstore.ExtendedLogStoreInfo;
import com.calvodex.itsf.common.logcollection.logstore.LogStoreInfo;
import com.calvodex.itsf.common.logcollection.logstore.LogStoreUtil;
import com.calvodex.itsf.common.logsource.LogSourceInfo;
import com.calvodex.itsf.common.logsource.base.config.BaseConfigHandler;
import com.calvodex.itsf.common.logsource.base.config.LogSourceConfigUtil;
import com.calvodex.itsf.common.logsource.common.PostActionsHandler;
import com.calvodex.itsf.common.logsource.constants.DeviceCategory;
import com.calvodex.itsf.common.logsource.constants.LogCollectionStatus;
import com.calvodex.itsf.common.logsource.device.util.DeviceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class WindowsDeviceConfigHandler extends BaseConfigHandler {

    /**
     * Shared handler, created lazily by getInstance.
     */
    private static WindowsDeviceConfigHandler instence = null;

    private WindowsDeviceConfigHandler() {
    }

    /**
     * The private constructor makes this the only way to obtain a handler; the first call creates
     * it and later calls return the same object.
     */
    public static WindowsDeviceConfigHandler getInstance() {
        if (instence == null) {
            instence = new WindowsDeviceConfigHandler();
        }
        return instence;
    }

    @Override
    public void includeSelectQueryConfigurationInput(SelectQuery query, Long... identity) throws BaseStatusCode {
        // Restricts the query to the given host IDs and selects every HostDetails column; the
        // inner join on HOST_ID leaves out hosts that have no HostDetails row.
        query.setCriteria(new Criteria(Column.getColumn("HostDetails", "HOST_ID"), identity, QueryConstants.IN));
        query.addSelectColumn(Column.getColumn("HostDetails", "*"));
        query.addJoin(new Join("Hosts", "HostDetails", new String[]{"HOST_ID"}, new String[]{"HOST_ID"}, Join.INNER_JOIN));
    }

    @Override
    public boolean isAllowed(JSONObject processResponseInfo, LogSourceInfo info) {
        // Windows hosts add no restriction of their own, so every device passes this check.
        return true;
    }

    /**
     * Checks the given log source device is already configured or not.
     */
    @Override
    public boolean isAlreadyConfigured(JSONObject processResponseInfo, LogSourceInfo info) throws BaseStatusCode {
        // A host that already has the same log format is reported as a duplicate first; only
        // otherwise is an existing syslog configuration checked.
        if (LogSourceConfigUtil.isFormatAlreadyConfigured(info.getConfiguredDeviceID(), info.getLogFormat())) {
            super.addDuplicateDevice(processResponseInfo, info);
            return true;
        } else if (LogSourceConfigUtil.isSyslogDeviceAlreadyConfigured(info.getConfiguredDeviceID())) {
            // an extended application windows device may be added alongside an extended application syslog configuration
            if (info.getDeviceCategory().equals("Extended Application Windows") && LogSourceConfigUtil.isExtendedApplicationSyslogConfigured(info.getConfiguredDeviceID())) {
                // Returning false records nothing, so configuration of this device continues.
                return false;
            }
            super.addAlreadyConfiguredSyslogDevices(processResponseInfo, info);
            return true;
        } else {
            return false;
        }
    }

    /**
     * To Configure other required properties for the device.
     */
    @Override
    public void postConfigureAction(boolean status, LogSourceInfo info) throws BaseStatusCode {
        if (status) {
            // Post-actions run only when configuration succeeded, and they are tagged as a device
            // addition.
            PostActionsHandler.configureActionsWindows(info, LCModifiedOperation.ADD, LCModifiedCategory.DEVICE);
        }
    }

    /**
     * Fills domain or workgroup information into the device list, then runs the DNS pre-verification.
     */
    @Override
    public JSONArray customizeInputData(JSONObject processResponseInfo, JSONArray deviceInfo, LogSourceInfo commonInfo) throws BaseStatusCode {
        JSONObject requestInfo = commonInfo.getRequestedInfo();
        try {
            // DOMAIN_ID takes precedence when both IDs are present; with neither, extended
            // information is still filled using a null domain.
            if (requestInfo.has("DOMAIN_ID")) {
                DeviceUtil.updateExtendedInformation(deviceInfo, requestInfo.getLong("DOMAIN_ID"));
            } else if (requestInfo.has("WORKGROUP_ID")) {
                DeviceUtil.fillWorkgroupInfo(deviceInfo, requestInfo.getLong("WORKGROUP_ID"));
            } else {
                DeviceUtil.updateExtendedInformation(deviceInfo, null);
            }
            // The device list returned is the one produced by the base DNS pre-check, not the
            // input array itself.
            return super.doPreDnsVerification(processResponseInfo, commonInfo, deviceInfo);
        } catch (Exception exp) {
            // Every failure, including a non-numeric DOMAIN_ID or WORKGROUP_ID, becomes 7427 and
            // the cause is dropped.
            throw BaseStatusCode.getBaseStatusCode(7427);
        }
    }

    @Override
    public boolean includeConfigInfo(JSONObject processResponseInfo, LogSourceInfo info) throws BaseStatusCode {
        DataObject dobj = info.getLogsourceConfigDO();

        try {
            // The Hosts row must already be in the config DataObject, because its HOST_ID keys the
            // new details row.
            Row deviceInfo = dobj.getRow("Hosts");
            loadDeviceDetailsInDataObject(dobj, deviceInfo, info);
            return true;
        } catch (Exception exp) {
            throw BaseStatusCode.getBaseStatusCode(7427);
        }
    }

    @Override
    public boolean updateModificationInfo(ResponseBuilder responseBuilder, DataObject configDO, JSONObject requestInfo, String category) throws BaseStatusCode {
        try {
            Row device = configDO.getRow("Hosts");

            // Details are updated before the host row, so the credential, type and group changes
            // are applied even though the name and IP are set afterwards.
            updateDeviceConfigInfo(configDO, requestInfo, category);
            updateDeviceRow(device, requestInfo);
            configDO.updateRow(device);
        } catch (Exception exp) {
            exp.printStackTrace();
            throw BaseStatusCode.getBaseStatusCode(7427);
        }
        return true;
    }

    /**
     * Applies an edit request to the HostDetails row: credential link, type and image, monitor
     * interval, encoding, timezone, and syslog port settings, with group remapping when the type
     * changes family.
     */
    private void updateDeviceConfigInfo(DataObject dataObject, JSONObject requestInfo, String category) throws Exception {
        boolean isWMIDevice = false;
        Row deviceConfig = dataObject.getFirstRow("HostDetails");

        if (requestInfo.optBoolean("DEFAULT_CREDENTIAL", false)) {
            // Requesting the default credential only unlinks the custom one; the stored credential
            // entry itself is not touched here.
            deviceConfig.set("CREDENTIAL_ID", null);
        } else {
            HostCredentialHandler hostCredentialHandler = new HostCredentialHandler();
            HostCredential credential = (HostCredential) hostCredentialHandler.getCustomCredential(requestInfo);
            // A missing or empty user name leaves CREDENTIAL_ID as it was.
            if ((credential.getUserName() != null) && !credential.getUserName().isEmpty()) {
                credential.resolveDomainAndUserName();
                // A host with no linked credential gets a new entry; otherwise the existing entry
                // is overwritten under its current ID, so the link stays the same.
                if (deviceConfig.get("CREDENTIAL_ID") == null) {
                    HostCredentialHandler.createNewCredentialEntry(credential);
                } else {
                    credential.setCredentialID((Long) deviceConfig.get("CREDENTIAL_ID"));
                    hostCredentialHandler.updateCredentialEntry(credential);
                }
                deviceConfig.set("CREDENTIAL_ID", credential.getCredentialID());
            }
        }

        String existing = (String) deviceConfig.get("TYPE");
        // When the stored TYPE equals the category or is plain "Windows", only the image may
        // change. For example, a stored "Windows" edited as "Extended Application Windows" keeps
        // TYPE "Windows".
        if (existing.equals(category) || existing.equals("Windows")) {
            if (!requestInfo.isNull("IMAGE")) {
                deviceConfig.set("IMAGE", requestInfo.get("IMAGE"));
            }
        } else {
            if (existing.equals("Unix") || existing.equals("Extended Application Syslog")) {
                // A host moving from a syslog-based type is moved to the default group of its new
                // category.
                Row deviceGroupMappingRow = dataObject.getRow("HostGroupMapping");
                deviceGroupMappingRow.set("GROUPID", DeviceCategory.getDefaultGrouID(category));
                dataObject.updateRow(deviceGroupMappingRow);
            }
            deviceConfig.set("TYPE", category);
            // The request's IMAGE wins; otherwise the category's default image is used.
            deviceConfig.set("IMAGE", requestInfo.optString("IMAGE", DeviceCategory.getImage(category)));
        }

        // SYSLOG_DEVICE true wins. Otherwise MON_INTERVAL is tried before MONITORINTERVAL, and
        // each counts only when it is at least DEFAULT_MONITORINTERVAL. A smaller interval is
        // ignored and the host is treated as a syslog device.
        if (!requestInfo.isNull("SYSLOG_DEVICE") && requestInfo.getBoolean("SYSLOG_DEVICE")) {
            isWMIDevice = false;
        } else if (!requestInfo.isNull("MON_INTERVAL") && requestInfo.getLong("MON_INTERVAL") >= DEFAULT_MONITORINTERVAL) {
            deviceConfig.set("MON_INTERVAL", requestInfo.getLong("MON_INTERVAL"));
            isWMIDevice = true;
        } else if (!requestInfo.isNull("MONITORINTERVAL") && requestInfo.getLong("MONITORINTERVAL") >= DEFAULT_MONITORINTERVAL) {
            deviceConfig.set("MON_INTERVAL", requestInfo.getLong("MONITORINTERVAL"));
            isWMIDevice = true;
        }
        if (requestInfo.has("ENCODING")) {
            deviceConfig.set("ENCODING", requestInfo.get("ENCODING"));
        }
        if (requestInfo.has("TIMEZONE")) {
            deviceConfig.set("TIMEZONE", requestInfo.get("TIMEZONE"));
        }

        // WMI-polled hosts have their syslog settings cleared. All others get the default port and
        // protocol of their collector (SLID), with the port stored as a string.
        if (isWMIDevice) {
            deviceConfig.set("SYSLOG_PORT", null);
            deviceConfig.set("SYSLOG_PROTOCOL", null);
        } else {
            deviceConfig.set("SYSLOG_PORT", String.valueOf(ManageSyslogListenerPort.getDefaultPortPair((Long) deviceConfig.get("SLID")).getPort()));
            deviceConfig.set("SYSLOG_PROTOCOL", ManageSyslogListenerPort.getDefaultPortPair((Long) deviceConfig.get("SLID")).getProtocol());
        }
        dataObject.updateRow(deviceConfig);
    }

    private void updateDeviceRow(Row device, JSONObject requestInfo) throws Exception {
        // isNull is true both for an absent key and for JSON null, so only non-null values
        // overwrite the row.
        if (!requestInfo.isNull("DISPLAYNAME")) {
            device.set("DISPLAY_NAME", requestInfo.get("DISPLAYNAME"));
        }
        if (!requestInfo.isNull("IPADDRESS")) {
            device.set("HOST_IPADDRESS", requestInfo.get("IPADDRESS"));
        }
    }

    private void loadDeviceDetailsInDataObject(DataObject configDO, Row deviceInfo, LogSourceInfo info) throws Exception {
        JSONObject requestInfo = info.getRequestedInfo();
        String category = info.getDeviceCategory();
        // A fresh row is built each time; at the end it either replaces or is added to the
        // DataObject's HostDetails data.
        Row deviceDetails = new Row("HostDetails");

        deviceDetails.set("HOST_ID", deviceInfo.get("HOST_ID"));
        deviceDetails.set("IMAGE", DeviceCategory.getImage(category));
        Long colId = info.getCollectorId();
        // With no collector chosen, the host is bound to the built-in native collector.
        if (colId == null) {
            deviceDetails.set("SLID", LCCommonDataProvider.getInbuildNativeCollector());
        } else {
            deviceDetails.set("SLID", colId);
        }

        deviceDetails.set("TYPE", category);
        deviceDetails.set("STATUS", 0);
        // The collection status comes from the request's STATUS, defaulting to enabled; STATUS on
        // the row itself always starts at 0.
        deviceDetails.set("LOG_COLLECTION_STATUS", info.getRequestedInfo().optInt("STATUS", LogCollectionStatus.ENABLED.getStatus()));
        // The monitor interval defaults to DEFAULT_MONITORINTERVAL when the request gives none.
        deviceDetails.set("MON_INTERVAL", requestInfo.optLong("MON_INTERVAL", DEFAULT_MONITORINTERVAL.longValue()));
        deviceDetails.set("ENCODING", null);
        deviceDetails.set("TIMEZONE", null);
        // Devices synced from another source are marked as inherited and record where they came
        // from.
        if (info.isSynceddevice()) {
            deviceDetails.set("ISINHERITED", 1);
            deviceDetails.set("SOURCE_PRODUCT", info.getSourceProduct());
        }
        // Syslog port and protocol are only set for syslog devices; values from the request
        // override the collector's default pair.
        if (requestInfo.has("SYSLOG_DEVICE") && requestInfo.getBoolean("SYSLOG_DEVICE")) {

            if (requestInfo.has("SYSLOG_PORT")) {
                deviceDetails.set("SYSLOG_PORT", requestInfo.getInt("SYSLOG_PORT"));
            } else {
                int syslog_port = ManageSyslogListenerPort.getDefaultPortPair(colId).getPort();
                deviceDetails.set("SYSLOG_PORT", syslog_port);
            }
            if (requestInfo.has("SYSLOG_PROTOCOL")) {
                deviceDetails.set("SYSLOG_PROTOCOL", requestInfo.getString("SYSLOG_PROTOCOL"));
            } else {
                deviceDetails.set("SYSLOG_PROTOCOL", ManageSyslogListenerPort.getDefaultPortPair(colId).getProtocol());
            }
        }
        deviceDetails.set("DEVICE_SOURCE_ID", DeviceUtil.getUniqueSourceId(info.getInitiateSourceIdentity()));

        HostCredential cred = info.getCredential();
        if (cred != null) {
            Long credId = cred.getCredentialID();
            // A credential without an ID is stored only if it is valid. An invalid one leaves
            // CREDENTIAL_ID null on the row.
            if (credId == null && HostCredentialHandler.isValidCredential(cred)) {
                HostCredentialHandler.createNewCredentialEntry(cred);
                credId = cred.getCredentialID();
            }
            deviceDetails.set("CREDENTIAL_ID", cred.getCredentialID());

        }
        deviceDetails.set("SUBTYPE", info.getLogsourceIdentityInfo().getDeviceOS());

        // A DataObject that already holds HostDetails data gets an update instead of a second row.
        if (configDO.containsTable("HostDetails")) {
            configDO.updateRow(deviceDetails);
        } else {
            configDO.addRow(deviceDetails);
        }
    }

    @Override
    protected LogStoreInfo getLogStoreInfo(JSONObject individualDeviceInfo, LogSourceInfo info) throws DataAccessException {
        LogStoreInfo logsourceInfo = super.getLogStoreInfo(individualDeviceInfo, info);
        Long deviceID = info.getConfiguredDeviceID();
        // Extra log-format configurations of the host are attached to the log store info. A null
        // result leaves it unchanged.
        Long[] ExtLogFormatConfigIDs = LogStoreUtil.getExtLogFormatConfigIDs(deviceID);
        if (ExtLogFormatConfigIDs != null) {
            ExtendedLogStoreInfo extLogStoreInfo = new ExtendedLogStoreInfo();
            extLogStoreInfo.setExtLogFormatConfIDs(ExtLogFormatConfigIDs);
            logsourceInfo.setExtLogStoreInfo(extLogStoreInfo);
        }
        return logsourceInfo;
    }
}
