/*
 * Registers an Oracle application on a configured host by adding an AppResources row to the log
 * source's configuration data object and notifying the collector update manager. includeConfigInfo
 * takes the host from the Hosts row, writes group Oracle with internal type 1, then queues an
 * application add for the oracleLogs format and a device update for the host. Format registration
 * and log store lookup defer to the base handler.
 */
package com.calvodex.itsf.common.logsource.application.config;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.logcollection.logcollector.request.LCUpdateRequestManager;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedCategory;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedData;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedOperation;
import com.calvodex.itsf.common.logcollection.logstore.LogStoreInfo;
import com.calvodex.itsf.common.logsource.ITSFLogSourceUtil;
import com.calvodex.itsf.common.logsource.LogSourceInfo;
import com.calvodex.itsf.common.logsource.base.config.BaseAppConfigHandler;
import com.calvodex.itsf.common.logsource.constants.AgentLogFormats;

import org.json.JSONObject;

public class OracleAppConfigHandler extends BaseAppConfigHandler {
    /**
     * TYPE codes stored in AppResources rows; this handler writes the internal value 1.
     */
    public static final int INTERNAL_APP_TYPE = 1;
    public static final int EXTERNAL_APP_TYPE = 2;

    /**
     * Shared handler, created lazily on the first getInstance call.
     */
    private static OracleAppConfigHandler instance = null;
    private OracleAppConfigHandler() {
    }

    public static OracleAppConfigHandler getInstance() {
        if (instance == null) {
            instance = new OracleAppConfigHandler();
        }
        return instance;
    }

    @Override
    public boolean registerFormatConfig(JSONObject processResponseInfo, LogSourceInfo info) throws BaseStatusCode {
        return super.registerFormatConfig(processResponseInfo, info);
    }

    @Override
    public boolean includeConfigInfo(JSONObject processResponseInfo, LogSourceInfo info) throws BaseStatusCode {
        DataObject dobj = info.getLogsourceConfigDO();
        try {
            Row deviceInfo = dobj.getRow("Hosts");
            Row appResourcesDetail = new Row("AppResources");
            appResourcesDetail.set("HOSTID", deviceInfo.get("HOST_ID"));
            // The row's format id is derived from the log source's format, while the collector
            // request uses the fixed oracleLogs id.
            appResourcesDetail.set("FORMATID", ITSFLogSourceUtil.getAppFormatId(info.getLogFormat()));
            appResourcesDetail.set("FGROUP", "Oracle");
            appResourcesDetail.set("TYPE", INTERNAL_APP_TYPE);
            dobj.addRow(appResourcesDetail);
            // HOST_ID must be a Long for these casts; the application add is queued before the
            // device update.
            LCUpdateRequestManager.getInstance().handleUpdateRequest(LCModifiedData.getLCModifiedData((Long) deviceInfo.get("HOST_ID"), LCModifiedCategory.APPLICATION, LCModifiedOperation.ADD, AgentLogFormats.getFormatId("oracleLogs")));
            LCUpdateRequestManager.getInstance().handleUpdateRequest((Long) deviceInfo.get("HOST_ID"), LCModifiedOperation.UPDATE, LCModifiedCategory.DEVICE);
            return true;
        } catch (Throwable exp) {
            // Catching Throwable means errors as well as exceptions become status 7427, even after
            // the row was already added to dobj.
            throw BaseStatusCode.getBaseStatusCode(7427);
        }
    }

    @Override
    protected LogStoreInfo getLogStoreInfo(JSONObject individualDeviceInfo, LogSourceInfo info) throws DataAccessException {
        return super.getLogStoreInfo(individualDeviceInfo, info);
    }


}
