/*
 * Sets up IBM devices for log collection. The select query joins Hosts, HostDetails,
 * IBMDeviceConfigurations and ELAConfiguredLogFormats. For a new device, includeConfigInfo fills a
 * HostDetails row and an IBMDeviceConfigurations row into the log-source DataObject. For an edit,
 * updateModificationInfo changes the loaded rows in place: credential, type and image, monitor
 * interval (which also reschedules the configured format), date format, display name and IP
 * address. One lazily created instance is shared through getInstence, and customizeInputData,
 * includeConfigInfo and updateModificationInfo turn any exception into status code 7427.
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
import com.calvodex.itsf.common.schedule.config.ScheduleActionsHandler;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class IBMDeviceConfigHandler extends BaseConfigHandler {

    /**
     * Shared handler; it stays null until the first getInstence call creates it.
     */
    private static IBMDeviceConfigHandler instence = null;

    private IBMDeviceConfigHandler() {

    }

    /**
     * Builds the handler on the first call and returns that same object on every later call.
     */
    public static IBMDeviceConfigHandler getInstence() {
        if (instence == null) {
            instence = new IBMDeviceConfigHandler();
        }
        return instence;
    }

    /**
     * Limits the query to HostDetails rows whose HOST_ID is in identity and selects all columns of
     * three tables. The inner join drops hosts that have no HostDetails row, while the two left
     * joins keep hosts that lack IBM settings or a configured format, with those columns empty.
     */
    @Override
    public void includeSelectQueryConfigurationInput(SelectQuery query, Long... identity) throws BaseStatusCode {
        //Query Eg: SELECT  HostDetails.*,IBMDeviceConfigurations.*,  ELAConfiguredLogFormats.* FROM Hosts INNER JOIN HostDetails ON Hosts.HOST_ID=HostDetails.HOST_ID LEFT JOIN IBMDeviceConfigurations ON HostDetails.HOST_ID=IBMDeviceConfigurations.DEVICE_ID LEFT JOIN ELAConfiguredLogFormats ON IBMDeviceConfigurations.DEVICE_ID=ELAConfiguredLogFormats.DEVICE_ID WHERE HostDetails.HOST_ID in (1400000000001, 1400000000001);
        //For IBM Device
        query.setCriteria(new Criteria(Column.getColumn("HostDetails", "HOST_ID"), identity, QueryConstants.IN));
        query.addSelectColumn(Column.getColumn("HostDetails", "*"));
        query.addSelectColumn(Column.getColumn("IBMDeviceConfigurations", "*"));
        query.addSelectColumn(Column.getColumn("ELAConfiguredLogFormats", "*"));
        query.addJoin(new Join("Hosts", "HostDetails", new String[]{"HOST_ID"}, new String[]{"HOST_ID"}, Join.INNER_JOIN));
        // Because of this left join, a device with no IBMDeviceConfigurations row still comes
        // back, and updateModificationInfo then creates that row.
        query.addJoin(new Join("HostDetails", "IBMDeviceConfigurations", new String[]{"HOST_ID"}, new String[]{"DEVICE_ID"}, Join.LEFT_JOIN));
        // Format rows are joined on IBMDeviceConfigurations.DEVICE_ID, so they can only appear
        // where an IBM settings row exists.
        query.addJoin(new Join("IBMDeviceConfigurations", "ELAConfiguredLogFormats", new String[]{"DEVICE_ID"}, new String[]{"DEVICE_ID"}, Join.LEFT_JOIN));
    }

    @Override
    public boolean isAllowed(JSONObject processResponseInfo, LogSourceInfo info) {
        // No IBM device is ever refused at this step.
        return true;
    }

    @Override
    public boolean isAlreadyConfigured(JSONObject processResponseInfo, LogSourceInfo info) throws BaseStatusCode {
        // The device counts as a duplicate only when its log format is already configured. It is
        // then recorded in processResponseInfo and true stops the configuration.
        if (LogSourceConfigUtil.isFormatAlreadyConfigured(info.getConfiguredDeviceID(), info.getLogFormat())) {
            super.addDuplicateDevice(processResponseInfo, info);
            return true;
        }
        return false;
    }

    @Override
    public void postConfigureAction(boolean status, LogSourceInfo info) throws BaseStatusCode {
        // The IBM post actions run only after a successful configuration; on failure nothing
        // happens here.
        if (status) {
            PostActionsHandler.configureActionsIBM(info, LCModifiedOperation.ADD, LCModifiedCategory.DEVICE);
        }
    }

    @Override
    public JSONArray customizeInputData(JSONObject processResponseInfo, JSONArray deviceInfo, LogSourceInfo logsourceInfo) throws BaseStatusCode {
        try {
            // Hands the device list to the base DNS pre-check; any exception it throws is dropped
            // and replaced by status code 7427.
            return super.doPreDnsVerification(processResponseInfo, logsourceInfo, deviceInfo);
        } catch (Exception exp) {
            throw BaseStatusCode.getBaseStatusCode(7427);
        }
    }

    @Override
    public boolean includeConfigInfo(JSONObject processResponseInfo, LogSourceInfo info) throws BaseStatusCode {
        DataObject dobj = info.getLogsourceConfigDO();
        try {
            // The Hosts row must already be in the DataObject, since its HOST_ID keys both new
            // rows.
            Row deviceInfo = dobj.getRow("Hosts");
            loadDeviceDetailsInDataObject(dobj, deviceInfo, info);
            return true;
        } catch (Exception exp) {
            throw BaseStatusCode.getBaseStatusCode(7427);
        }
    }

    /**
     * Expects the HostDetails and Hosts rows that the select query loaded. ELAConfiguredLogFormats
     * is optional, and IBMDeviceConfigurations is created when it is absent.
     */
    @Override
    public boolean updateModificationInfo(ResponseBuilder responseBuilder, DataObject configDO, JSONObject requestInfo, String category) throws BaseStatusCode {
        try {
            Row deviceConfig = configDO.getRow("HostDetails");
            Row device = configDO.getRow("Hosts");
            Row configuredFormat = null;
            if (configDO.containsTable("ELAConfiguredLogFormats")) {
                configuredFormat = configDO.getRow("ELAConfiguredLogFormats");
            }
            Row ibmExtnded = null;
            if (configDO.containsTable("IBMDeviceConfigurations")) {
                ibmExtnded = configDO.getRow("IBMDeviceConfigurations");
            } else {
                //if the IBM device configuration is missing, create a new one
                ibmExtnded = new Row("IBMDeviceConfigurations");
                // DEVICE_ID is set to the host's HOST_ID so the new row matches the join condition
                // on later reads.
                ibmExtnded.set("DEVICE_ID", device.get("HOST_ID"));
                configDO.addRow(ibmExtnded);
            }

            // All fields are set on the row objects first, and only then are the changes
            // registered in the DataObject through updateRow.
            updateDeviceConfigInfo(deviceConfig, configuredFormat, ibmExtnded, requestInfo, category);
            updateDeviceRow(device, requestInfo);
            if (ibmExtnded != null) {
                configDO.updateRow(ibmExtnded);
            }
            configDO.updateRow(deviceConfig);
            configDO.updateRow(device);
            return true;
        } catch (Exception exp) {
            throw BaseStatusCode.getBaseStatusCode(7427);
        }
    }

    @Override
    public void preUpdateAction(JSONObject customInfo) throws BaseStatusCode {
    }

    /**
     * If IS_DEFAULT_AUTHENTICATION is true, the device credential is cleared. Otherwise a
     * credential is built from the request: a new entry is made when the row has no CREDENTIAL_ID,
     * and the entry with the existing ID is updated when it has one.
     */
    private void updateDeviceConfigInfo(Row deviceConfig, Row configuredFormat, Row ibmExtnded, JSONObject requestInfo, String category) throws Exception {
        if (requestInfo.optBoolean("IS_DEFAULT_AUTHENTICATION", false)) {
            deviceConfig.set("CREDENTIAL_ID", null);
        } else {
            HostCredentialHandler hostCredentialHandler = new HostCredentialHandler();
            HostCredential credential = (HostCredential) hostCredentialHandler.getCustomCredential(requestInfo);
            credential.resolveDomainAndUserName();
            if (deviceConfig.get("CREDENTIAL_ID") == null) {
                HostCredentialHandler.createNewCredentialEntry(credential);
            } else {
                credential.setCredentialID((Long) deviceConfig.get("CREDENTIAL_ID"));
                hostCredentialHandler.updateCredentialEntry(credential);
            }
            // Whether the entry was just created or updated, the ID read back from the credential
            // is stored on the row.
            deviceConfig.set("CREDENTIAL_ID", credential.getCredentialID());
        }
        String existing = (String) deviceConfig.get("TYPE");
        // When the category changes, TYPE is replaced and IMAGE comes from the request, falling
        // back to the new category's default image.
        if (!Objects.equals(existing, category)) {
            deviceConfig.set("TYPE", category);
            deviceConfig.set("IMAGE", requestInfo.optString("IMAGE", DeviceCategory.getImage(category)));
        } else {
            // With an unchanged category, IMAGE changes only when the request carries a non-null
            // IMAGE; otherwise the stored image stays.
            if (!requestInfo.isNull("IMAGE")) {
                deviceConfig.set("IMAGE", requestInfo.get("IMAGE"));
            }
        }

        // An interval below the inherited DEFAULT_MONITORINTERVAL is ignored without an error. An
        // accepted interval also moves the IBM schedule of the configured format, when one is
        // loaded.
        if (!requestInfo.isNull("MON_INTERVAL") && requestInfo.getLong("MON_INTERVAL") >= DEFAULT_MONITORINTERVAL) {
            deviceConfig.set("MON_INTERVAL", requestInfo.getLong("MON_INTERVAL"));
            if (configuredFormat != null) {
                changeScheduleInterval(configuredFormat, requestInfo.getLong("MON_INTERVAL"));
            }
        }
        // DELIMITER and DATE_FORMAT are applied only together; a request with just one of them
        // changes neither column.
        if (!requestInfo.isNull("DELIMITER") && !requestInfo.isNull("DATE_FORMAT")) {
            ibmExtnded.set("DATE_FORMAT", requestInfo.getString("DATE_FORMAT"));
            ibmExtnded.set("DATE_DELIMITER", requestInfo.getString("DELIMITER"));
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
     * Builds fresh rows for a new device. It takes the default image for the category, uses the
     * in-built JDK collector, sets STATUS 0 and log collection ENABLED, and reads the interval
     * from the request or the inherited default.
     */
    private void loadDeviceDetailsInDataObject(DataObject configDO, Row deviceInfo, LogSourceInfo info) throws Exception {
        JSONObject requestInfo = info.getRequestedInfo();
        String category = info.getDeviceCategory();
        Row deviceDetails = new Row("HostDetails");
        Row ibmDeviceDetails = new Row("IBMDeviceConfigurations");
        ibmDeviceDetails.set("DEVICE_ID", deviceInfo.get("HOST_ID"));

        deviceDetails.set("HOST_ID", deviceInfo.get("HOST_ID"));
        deviceDetails.set("IMAGE", DeviceCategory.getImage(category));
        deviceDetails.set("SLID", LCCommonDataProvider.getInbuildJDKCollector());
        deviceDetails.set("TYPE", category);
        deviceDetails.set("STATUS", 0);
        deviceDetails.set("LOG_COLLECTION_STATUS", LogCollectionStatus.ENABLED.getStatus());
        deviceDetails.set("MON_INTERVAL", requestInfo.optLong("MON_INTERVAL", DEFAULT_MONITORINTERVAL.longValue()));
        deviceDetails.set("DEVICE_SOURCE_ID", DeviceUtil.getUniqueSourceId(info.getInitiateSourceIdentity()));
        // With no credential in info, CREDENTIAL_ID is left unset. A credential that has no ID but
        // is valid gets a new entry before its ID is read.
        HostCredential cred = info.getCredential();
        if (cred != null) {
            Long credId = cred.getCredentialID();
            if (credId == null && HostCredentialHandler.isValidCredential(cred)) {
                HostCredentialHandler.createNewCredentialEntry(cred);
                credId = cred.getCredentialID();
            }
            deviceDetails.set("CREDENTIAL_ID", cred.getCredentialID());
        }
        // As with edits, the date format and delimiter are stored only when both keys are
        // non-null.
        if (!requestInfo.isNull("DELIMITER") && !requestInfo.isNull("DATE_FORMAT")) {
            ibmDeviceDetails.set("DATE_FORMAT", requestInfo.getString("DATE_FORMAT"));
            ibmDeviceDetails.set("DATE_DELIMITER", requestInfo.getString("DELIMITER"));
        }
        // SSL is off unless the request sets ENABLE_SSL to true.
        deviceDetails.set("ENABLESSL", requestInfo.optBoolean("ENABLE_SSL", false));
        // Each row is passed to updateRow when the DataObject already holds its table, and
        // otherwise added as a new row.
        if (configDO.containsTable("IBMDeviceConfigurations")) {
            configDO.updateRow(ibmDeviceDetails);
        } else {
            configDO.addRow(ibmDeviceDetails);
        }
        if (configDO.containsTable("HostDetails")) {
            configDO.updateRow(deviceDetails);
        } else {
            configDO.addRow(deviceDetails);
        }
    }

    /**
     * The rescheduling itself is done by ScheduleActionsHandler from the format row and the new
     * interval.
     */
    private void changeScheduleInterval(Row configuredFormat, Long monitorInterval) throws DataAccessException {
        ScheduleActionsHandler.changeIBMScheduleInterval(configuredFormat, monitorInterval);
    }

}
