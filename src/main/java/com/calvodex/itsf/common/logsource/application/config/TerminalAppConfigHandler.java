/*
 * Adds a terminal application resource to a log source's configuration data object, then notifies
 * the log collector update manager of the new application and of a change to its host device. The
 * handler is a single shared instance reached through getInstance. All other configuration steps
 * come from BaseAppConfigHandler. Any failure while building the row or sending the notifications
 * becomes status code 7427.
 */
package com.calvodex.itsf.common.logsource.application.config;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.logcollection.logcollector.request.LCUpdateRequestManager;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedCategory;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedData;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedOperation;
import com.calvodex.itsf.common.logsource.ITSFLogSourceUtil;
import com.calvodex.itsf.common.logsource.LogSourceInfo;
import com.calvodex.itsf.common.logsource.base.config.BaseAppConfigHandler;
import com.calvodex.itsf.common.logsource.constants.AgentLogFormats;

import org.json.JSONObject;

public class TerminalAppConfigHandler extends BaseAppConfigHandler {

    /**
     * Values for the TYPE column of AppResources; includeConfigInfo here writes INTERNAL_APP_TYPE.
     */
    public static final int INTERNAL_APP_TYPE = 1;
    public static final int EXTERNAL_APP_TYPE = 2;

    private static TerminalAppConfigHandler instance = null;
    private TerminalAppConfigHandler() {
    }
    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static TerminalAppConfigHandler getInstance() {
        if(instance == null) {
            instance = new TerminalAppConfigHandler();
        }
        return instance;
    }

    @Override
    public boolean includeConfigInfo(JSONObject processResponseInfo, LogSourceInfo info) throws BaseStatusCode {
        DataObject dobj = info.getLogsourceConfigDO();
        try {
            // The Hosts row must already be in the configuration data object, because its HOST_ID
            // becomes the HOSTID that joins AppResources back to Hosts.
            Row deviceInfo = dobj.getRow("Hosts");

            Row appResourcesDetail = new Row("AppResources");
            appResourcesDetail.set("HOSTID", deviceInfo.get("HOST_ID"));
            appResourcesDetail.set("FORMATID", ITSFLogSourceUtil.getAppFormatId(info.getLogFormat()));
            appResourcesDetail.set("FGROUP", "Terminal");
            appResourcesDetail.set("TYPE", INTERNAL_APP_TYPE);
            // The row is only added to the caller's data object here, not written by this method.
            dobj.addRow(appResourcesDetail);

            // Two notifications in order: an ADD in the APPLICATION category carrying the
            // TerminalLogs format id, then an UPDATE of the same host in the DEVICE category.
            LCUpdateRequestManager.getInstance().handleUpdateRequest(LCModifiedData.getLCModifiedData((Long) deviceInfo.get("HOST_ID"), LCModifiedCategory.APPLICATION, LCModifiedOperation.ADD, AgentLogFormats.getFormatId("TerminalLogs")));
            LCUpdateRequestManager.getInstance().handleUpdateRequest((Long) deviceInfo.get("HOST_ID"), LCModifiedOperation.UPDATE, LCModifiedCategory.DEVICE);
        }
        catch (Exception exp) {
            // Every exception, such as a missing Hosts row or a failed Long cast, is replaced by
            // status 7427 and the cause is dropped.
            throw BaseStatusCode.getBaseStatusCode(7427);
        }
        return true;
    }
}
