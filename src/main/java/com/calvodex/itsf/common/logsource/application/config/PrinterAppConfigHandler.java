/*
 * Registers a print server application on a configured host by adding an AppResources row (group
 * PrintServer, internal type 1) to the log source's configuration data object. It then queues an
 * application add for the printerLogs format and a device update for the host. Any failure is
 * reported as status code 7427.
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

public class PrinterAppConfigHandler  extends BaseAppConfigHandler
{
    public static final int INTERNAL_APP_TYPE=1;
    public static final int EXTERNAL_APP_TYPE=2;

    /**
     * Shared handler, created lazily on the first getInstance call.
     */
    private static PrinterAppConfigHandler instance =null;
    private PrinterAppConfigHandler(){};
    public static PrinterAppConfigHandler getInstance()
    {
        if(instance==null){
            instance = new PrinterAppConfigHandler();
        }
        return instance;
    }

    @Override
    public boolean includeConfigInfo(JSONObject processResponseInfo,LogSourceInfo info) throws BaseStatusCode
    {
        DataObject dobj = info.getLogsourceConfigDO();
        try{
            Row deviceInfo = dobj.getRow("Hosts");
            Row appResourcesDetail = new Row("AppResources");
            appResourcesDetail.set("HOSTID", deviceInfo.get("HOST_ID"));
            // The row's format id follows the log source's format; the collector request below
            // always uses printerLogs.
            appResourcesDetail.set("FORMATID", ITSFLogSourceUtil.getAppFormatId(info.getLogFormat()));
            appResourcesDetail.set("FGROUP", "PrintServer");
            appResourcesDetail.set("TYPE", INTERNAL_APP_TYPE);
            dobj.addRow(appResourcesDetail);
            // HOST_ID is cast to Long; the application add is queued before the device update.
            LCUpdateRequestManager.getInstance().handleUpdateRequest(LCModifiedData.getLCModifiedData((Long) deviceInfo.get("HOST_ID"), LCModifiedCategory.APPLICATION, LCModifiedOperation.ADD, AgentLogFormats.getFormatId("printerLogs")));
            LCUpdateRequestManager.getInstance().handleUpdateRequest((Long) deviceInfo.get("HOST_ID"), LCModifiedOperation.UPDATE, LCModifiedCategory.DEVICE);
            return true;
        }catch (Exception exp){
            // Every exception becomes status 7427, including one thrown by the update requests
            // after the row was added to dobj.
            throw BaseStatusCode.getBaseStatusCode(7427);
        }
    }
}
