/*
 * Sets up syslog devices. The select query reads only HostDetails, joined to Hosts. The duplicate
 * check rejects a device whose format or syslog setup already exists, or which is already
 * configured as a Windows device. A new device gets one HostDetails row with collector, port and
 * protocol, where port and protocol default from the collector's listener port pair; an edit
 * copies the request keys that are present and creates or updates a credential when a user name is
 * given. After success, the syslog post actions run, and a lazily created instance is shared.
 */
package com.calvodex.itsf.common.logsource.device.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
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
import com.calvodex.itsf.common.logsource.LogSourceInfo;
import com.calvodex.itsf.common.logsource.base.config.BaseConfigHandler;
import com.calvodex.itsf.common.logsource.base.config.LogSourceConfigUtil;
import com.calvodex.itsf.common.logsource.common.PostActionsHandler;
import com.calvodex.itsf.common.logsource.constants.DeviceCategory;
import com.calvodex.itsf.common.logsource.constants.LogCollectionStatus;
import com.calvodex.itsf.common.logsource.device.util.DeviceUtil;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyslogDeviceConfigHandler extends BaseConfigHandler {

    /**
     * Shared handler; it stays null until the first getInstence call creates it.
     */
    private static SyslogDeviceConfigHandler instence = null;

    private SyslogDeviceConfigHandler() {

    }

    /**
     * Builds the handler on the first call and returns that same object on every later call.
     */
    public static SyslogDeviceConfigHandler getInstence() {
        if (instence == null) {
            instence = new SyslogDeviceConfigHandler();
        }
        return instence;
    }

    /**
     * Only HostDetails columns are selected, and the inner join drops hosts that lack a
     * HostDetails row.
     */
    @Override
    public void includeSelectQueryConfigurationInput(SelectQuery query, Long... identity) throws BaseStatusCode {
        query.setCriteria(new Criteria(Column.getColumn("HostDetails", "HOST_ID"), identity, QueryConstants.IN));
        query.addSelectColumn(Column.getColumn("HostDetails", "*"));
        query.addJoin(new Join("Hosts", "HostDetails", new String[]{"HOST_ID"}, new String[]{"HOST_ID"}, Join.INNER_JOIN));
    }

    @Override
    public boolean isAllowed(JSONObject processResponseInfo, LogSourceInfo info) {
        return true;
    }

    /**
     * Three checks run in order and the first match returns true. A device already set up for
     * Windows is reported through addAlreadyConfiguredWindowsDevices instead of as a duplicate.
     */
    @Override
    public boolean isAlreadyConfigured(JSONObject processResponseInfo, LogSourceInfo info) throws BaseStatusCode {
        if (LogSourceConfigUtil.isFormatAlreadyConfigured(info.getConfiguredDeviceID(), info.getLogFormat())) {
            super.addDuplicateDevice(processResponseInfo, info);
            return true;
        }
        if (LogSourceConfigUtil.isSyslogDeviceAlreadyConfigured(info.getConfiguredDeviceID())) {
            super.addDuplicateDevice(processResponseInfo, info);
            return true;
        }
        if (LogSourceConfigUtil.isWindowsDeviceAlreadyConfigured(info.getConfiguredDeviceID())) {
            super.addAlreadyConfiguredWindowsDevices(processResponseInfo, info);
            return true;
        }

        return false;
    }

    @Override
    public void postConfigureAction(boolean status, LogSourceInfo info) throws BaseStatusCode {
        // The syslog post actions run only when status is true.
        if (status) {
            PostActionsHandler.configureActionsSyslog(info, LCModifiedOperation.ADD, LCModifiedCategory.DEVICE);
        }
    }

    @Override
    public JSONArray customizeInputData(JSONObject processResponseInfo, JSONArray deviceInfo, LogSourceInfo logsourceInfo) throws BaseStatusCode {
        try {
            // Any exception from the base DNS pre-check is replaced by status code 7427.
            return super.doPreDnsVerification(processResponseInfo, logsourceInfo, deviceInfo);
        } catch (Exception exp) {
            throw BaseStatusCode.getBaseStatusCode(7427);
        }
    }

    @Override
    public boolean includeConfigInfo(JSONObject processResponseInfo, LogSourceInfo info) throws BaseStatusCode {
        DataObject dobj = info.getLogsourceConfigDO();
        try {
            // The Hosts row must already be in the DataObject, since the new HostDetails row takes
            // its HOST_ID.
            Row deviceInfo = dobj.getRow("Hosts");
            loadDeviceDetailsInDataObject(dobj, deviceInfo, info);
            return true;
        } catch (Exception exp) {
            throw BaseStatusCode.getBaseStatusCode(7427);
        }
    }

    /**
     * Requires the loaded HostDetails and Hosts rows. Unlike the IBM handler, it has no monitor
     * interval and no option to clear the credential.
     */
    @Override
    public boolean updateModificationInfo(ResponseBuilder responseBuilder, DataObject configDO, JSONObject requestInfo, String category) throws BaseStatusCode {
        try {
            Row deviceConfig = configDO.getRow("HostDetails");
            Row device = configDO.getRow("Hosts");
            updateDeviceConfigInfo(deviceConfig, requestInfo, category);
            updateDeviceRow(device, requestInfo);
            configDO.updateRow(deviceConfig);
            configDO.updateRow(device);
            return true;
        } catch (Exception exp) {
            throw BaseStatusCode.getBaseStatusCode(7427);
        }
    }

    /**
     * These checks use has(), unlike the isNull checks in updateDeviceRow, so a key that is
     * present with a JSON null value still passes and its value is written as it is.
     */
    private void updateDeviceConfigInfo(Row deviceConfig, JSONObject requestInfo, String category) throws Exception {
        String existing = (String) deviceConfig.get("TYPE");
        if (!Objects.equals(existing, category)) {
            deviceConfig.set("TYPE", category);
            deviceConfig.set("IMAGE", requestInfo.optString("IMAGE", DeviceCategory.getImage(category)));
        } else {
            // With an unchanged category, the stored image stays unless the request has an IMAGE
            // key.
            if (requestInfo.has("IMAGE")) {
                deviceConfig.set("IMAGE", requestInfo.get("IMAGE"));
            }
        }
        if (requestInfo.has("SYSLOG_PROTOCOL")) {
            deviceConfig.set("SYSLOG_PROTOCOL", requestInfo.get("SYSLOG_PROTOCOL"));
        }

        if (requestInfo.has("SYSLOG_PORT")) {
            deviceConfig.set("SYSLOG_PORT", requestInfo.get("SYSLOG_PORT"));
        }

        if (requestInfo.has("ENCODING")) {
            deviceConfig.set("ENCODING", requestInfo.get("ENCODING"));
        }

        if (requestInfo.has("TIMEZONE")) {
            deviceConfig.set("TIMEZONE", requestInfo.get("TIMEZONE"));
        }
        //create new Auth -- if required
        if (requestInfo.has("USERNAME")) {
            HostCredentialHandler hostCredentialHandler = new HostCredentialHandler();
            HostCredential credential = (HostCredential) hostCredentialHandler.getCustomCredential(requestInfo);
            // The credential is touched only when the built credential has a non-empty user name;
            // otherwise the existing CREDENTIAL_ID stays.
            if (credential.getUserName() != null && !credential.getUserName().isEmpty()) {
                // Without a stored ID a new entry is created; with one, that entry is updated in
                // place.
                if (deviceConfig.get("CREDENTIAL_ID") == null) {
                    HostCredentialHandler.createNewCredentialEntry(credential);
                } else {
                    credential.setCredentialID((Long) deviceConfig.get("CREDENTIAL_ID"));
                    hostCredentialHandler.updateCredentialEntry(credential);
                }
                deviceConfig.set("CREDENTIAL_ID", credential.getCredentialID());
            }
        }
    }

    /**
     * Only non-null values are copied, and the request keys DISPLAYNAME and IPADDRESS map to the
     * columns DISPLAY_NAME and HOST_IPADDRESS.
     */
    private void updateDeviceRow(Row device, JSONObject requestInfo) throws Exception {
        if (!requestInfo.isNull("DISPLAYNAME")) {
            device.set("DISPLAY_NAME", requestInfo.get("DISPLAYNAME"));
        }
        if (!requestInfo.isNull("IPADDRESS")) {
            device.set("HOST_IPADDRESS", requestInfo.get("IPADDRESS"));
        }
    }

    /**
     * Builds one new HostDetails row. Log collection starts as CONFIGURE_LOGFWD, and synced
     * devices are marked ISINHERITED 1 with their source product.
     */
    private void loadDeviceDetailsInDataObject(DataObject configDO, Row deviceInfo, LogSourceInfo info) throws Exception {
        JSONObject requestInfo = info.getRequestedInfo();
        String category = info.getDeviceCategory();
        Row deviceDetails = new Row("HostDetails");

        deviceDetails.set("HOST_ID", deviceInfo.get("HOST_ID"));
        deviceDetails.set("IMAGE", DeviceCategory.getImage(category));
        Long colId = info.getCollectorId();
        // When info names no collector, the in-built native collector is stored as SLID.
        if (colId == null) {
            deviceDetails.set("SLID", LCCommonDataProvider.getInbuildNativeCollector());
        } else {
            deviceDetails.set("SLID", colId);
        }
        deviceDetails.set("TYPE", category);
        deviceDetails.set("STATUS", 0);
        deviceDetails.set("LOG_COLLECTION_STATUS", LogCollectionStatus.CONFIGURE_LOGFWD.getStatus());

        //Encoding and time zone are left unset
        deviceDetails.set("ENCODING", null);
        deviceDetails.set("TIMEZONE", null);
        if (info.isSynceddevice()) {
            deviceDetails.set("ISINHERITED", 1);
            deviceDetails.set("SOURCE_PRODUCT", info.getSourceProduct());
        }
        deviceDetails.set("DEVICE_SOURCE_ID", DeviceUtil.getUniqueSourceId(info.getInitiateSourceIdentity()));

        if (requestInfo.has("SYSLOG_PORT")) {
            deviceDetails.set("SYSLOG_PORT", requestInfo.getInt("SYSLOG_PORT"));
        } else {
            // The default pair is looked up with colId as given, null included, not with the
            // native collector ID stored in SLID above.
            int syslog_port = ManageSyslogListenerPort.getDefaultPortPair(colId).getPort();
            deviceDetails.set("SYSLOG_PORT", syslog_port);
        }
        // The protocol follows the same rule as the port: the request value if present, else the
        // default pair's protocol.
        if (requestInfo.has("SYSLOG_PROTOCOL")) {
            deviceDetails.set("SYSLOG_PROTOCOL", requestInfo.getString("SYSLOG_PROTOCOL"));
        } else {
            deviceDetails.set("SYSLOG_PROTOCOL", ManageSyslogListenerPort.getDefaultPortPair(colId).getProtocol());
        }
        // The row is passed to updateRow when HostDetails is already in the DataObject, and
        // otherwise added as a new row.
        if (configDO.containsTable("HostDetails")) {
            configDO.updateRow(deviceDetails);
        } else {
            configDO.addRow(deviceDetails);
        }
    }

}
