/*
 * Registers an OPM application on a configured host and keeps a remote collector assignment in
 * step with it. includeConfigInfo appends an AppResources row with group OPM and external type 2
 * to the log source's configuration data object, then queues an application add for the OPM
 * format. Failures there are printed and the method still returns true. postConfigureAction looks
 * up the collector serving OPM for the device and, only when that is a remote collector associated
 * with the device, queues a remote-app-device add that carries the default native collector id.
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

public class OPMAppConfigHandler  extends BaseAppConfigHandler
{
    public static final int INTERNAL_APP_TYPE=1;
    public static final int EXTERNAL_APP_TYPE=2;

    /**
     * Shared handler, created lazily by getInstance on its first call.
     */
    private static OPMAppConfigHandler instance =null;
    private OPMAppConfigHandler(){};
    public static OPMAppConfigHandler getInstance()
    {
        if(instance==null){
            instance = new OPMAppConfigHandler();
        }
        return instance;
    }

    @Override
    public boolean includeConfigInfo(JSONObject processResponse, LogSourceInfo info) throws BaseStatusCode {
        DataObject dataObject = info.getLogsourceConfigDO();
        try{
            Row deviceInfo = dataObject.getRow("Hosts");
            Row appResourcesDetail = new Row("AppResources");
            // Expects a Hosts row in the data object. If HOST_ID is not a Long, the cast below
            // fails after addRow, so the row is kept but no update request is queued.
            appResourcesDetail.set("HOSTID",deviceInfo.get("HOST_ID"));
            appResourcesDetail.set("FORMATID",ITSFLogSourceUtil.getAppFormatId(info.getLogFormat()));
            appResourcesDetail.set("FGROUP","OPM");
            appResourcesDetail.set("TYPE",EXTERNAL_APP_TYPE);
            dataObject.addRow(appResourcesDetail);
             LCUpdateRequestManager.getInstance().handleUpdateRequest(LCModifiedData.getLCModifiedData((Long) deviceInfo.get("HOST_ID"), LCModifiedCategory.APPLICATION, LCModifiedOperation.ADD, AgentLogFormats.getFormatId("OPM")));
        }catch (Exception e){
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public void postConfigureAction(boolean status, LogSourceInfo info) throws BaseStatusCode {

        try{
            Long collectorId = RLCDataUtil.getCollectorIdForSysApp(info.getConfiguredDeviceID(),AgentLogFormats.getFormatId("OPM"));
            // All three conditions must hold: a collector was found, it is not the default native
            // collector, and the device's OPM app is associated with it. The null check runs first
            // so equals is never called on null. Example: if the lookup returns the default native
            // id, nothing is queued.
            if(collectorId!=null && !collectorId.equals(LCCommonDataProvider.getDefaultnativeCollectorID()) && RLCDataUtil.isSysAppAssocaitedRemoteCollector(collectorId,info.getConfiguredDeviceID(),AgentLogFormats.getFormatId("OPM"))){
                LCModifiedData modifiedDataRemote = new LCModifiedData(info.getConfiguredDeviceID(), LCModifiedCategory.REMOTE_APP_DEVICE, LCModifiedOperation.ADD);
                // The request carries the default native collector id, not the remote collectorId
                // found above.
                modifiedDataRemote.setCollectorId(LCCommonDataProvider.getDefaultnativeCollectorID());
                modifiedDataRemote.setFormatId(AgentLogFormats.getFormatId("OPM"));
                LCUpdateRequestManager.getInstance().handleUpdateRequest(modifiedDataRemote);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
