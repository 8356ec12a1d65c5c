/*
 * Registers a PMP application on a configured host and keeps a remote collector assignment in step
 * with it. includeConfigInfo appends an AppResources row with group PMP and external type 2 to the
 * log source's configuration data object, then queues an application add for the PMP format. Any
 * failure is printed and true is still returned. postConfigureAction finds the collector handling
 * PMP for the device and, only when it is a remote collector associated with the device, queues a
 * remote-app-device add that names the default native collector.
 */
package com.calvodex.itsf.common.logsource.application.config;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.logcollection.logcollector.LCCommonDataProvider;
import com.calvodex.itsf.common.logcollection.logcollector.request.LCUpdateRequestManager;
import com.calvodex.itsf.common.logcollection.logcollector.request.RLCDataUtil;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedCategory;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedData;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedOperation;
import com.calvodex.itsf.common.logsource.ITSFLogSourceUtil;
import com.calvodex.itsf.common.logsource.LogSourceInfo;
import com.calvodex.itsf.common.logsource.base.config.BaseAppConfigHandler;
import com.calvodex.itsf.common.logsource.constants.AgentLogFormats;

import org.json.JSONObject;

public class PMPAppConfigHandler  extends BaseAppConfigHandler
{
    public static final int INTERNAL_APP_TYPE=1;
    public static final int EXTERNAL_APP_TYPE=2;

    /**
     * Shared handler, created lazily by getInstance on its first call.
     */
    private static PMPAppConfigHandler instance=null;
    private PMPAppConfigHandler(){};
    public static PMPAppConfigHandler getInstance()
    {
        if(instance==null){
            instance = new PMPAppConfigHandler();
        }
        return instance;
    }

    @Override
    public boolean includeConfigInfo(JSONObject processResponse, LogSourceInfo info) throws BaseStatusCode {
        DataObject dataObject = info.getLogsourceConfigDO();
        try{
            Row deviceInfo = dataObject.getRow("Hosts");
            Row appResourcesDetail = new Row("AppResources");
            // Reads the host from the Hosts row already in the data object. A HOST_ID that is not
            // a Long fails at the cast after addRow, leaving the row added but no request queued.
            appResourcesDetail.set("HOSTID",deviceInfo.get("HOST_ID"));
            appResourcesDetail.set("FORMATID",ITSFLogSourceUtil.getAppFormatId(info.getLogFormat()));
            appResourcesDetail.set("FGROUP","PMP");
            appResourcesDetail.set("TYPE",EXTERNAL_APP_TYPE);
            dataObject.addRow(appResourcesDetail);
            LCUpdateRequestManager.getInstance().handleUpdateRequest(LCModifiedData.getLCModifiedData((Long) deviceInfo.get("HOST_ID"), LCModifiedCategory.APPLICATION, LCModifiedOperation.ADD, AgentLogFormats.getFormatId("PMP")));
        }catch (Exception e){
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public void postConfigureAction(boolean status, LogSourceInfo info) throws BaseStatusCode {

        try{
            Long collectorId = RLCDataUtil.getCollectorIdForSysApp(info.getConfiguredDeviceID(),AgentLogFormats.getFormatId("PMP"));
            // Requires a non-null collector that differs from the default native collector and
            // that RLCDataUtil reports as associated with the device's PMP app. The null check
            // comes first so equals is not called on null. Example: a lookup returning null skips
            // the request.
            if(collectorId!=null && !collectorId.equals(LCCommonDataProvider.getDefaultnativeCollectorID()) && RLCDataUtil.isSysAppAssocaitedRemoteCollector(collectorId,info.getConfiguredDeviceID(),AgentLogFormats.getFormatId("PMP"))){
                LCModifiedData modifiedDataRemote = new LCModifiedData(info.getConfiguredDeviceID(), LCModifiedCategory.REMOTE_APP_DEVICE, LCModifiedOperation.ADD);
                // The collector id set here is the default native one, not the remote collectorId
                // found above.
                modifiedDataRemote.setCollectorId(LCCommonDataProvider.getDefaultnativeCollectorID());
                modifiedDataRemote.setFormatId(AgentLogFormats.getFormatId("PMP"));
                LCUpdateRequestManager.getInstance().handleUpdateRequest(modifiedDataRemote);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
