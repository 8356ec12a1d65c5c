/*
 * Registers an MSSQL application on a configured host by adding an AppResources row to the log
 * source's configuration data object and notifying the collector update manager. includeConfigInfo
 * reads the host's Hosts row, appends the new row to that same object, then queues an application
 * add for the MSSQL audit-log format followed by a device update for the host.
 * registerFormatConfig and getLogStoreInfo pass straight through to the base handler.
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

public class MSSQLAppConfigHandler  extends BaseAppConfigHandler
{
    /**
     * TYPE codes stored in AppResources rows; this handler writes the internal value 1.
     */
    public static final int INTERNAL_APP_TYPE=1;
    public static final int EXTERNAL_APP_TYPE=2;

    /**
     * Shared handler, created lazily on the first getInstance call; the private constructor stops
     * other code from creating more.
     */
    private static MSSQLAppConfigHandler instance =null;
    private MSSQLAppConfigHandler(){};
    public static MSSQLAppConfigHandler getInstance()
    {
        if(instance==null){
            instance = new MSSQLAppConfigHandler();
        }
        return instance;
    }

    @Override
    public boolean registerFormatConfig(JSONObject processResponseInfo,LogSourceInfo info) throws BaseStatusCode
    {

        return super.registerFormatConfig(processResponseInfo,info);
    }
    @Override
    public boolean includeConfigInfo(JSONObject processResponseInfo,LogSourceInfo info) throws BaseStatusCode
    {
        // The new row goes into the data object held by info, so it travels with info to whichever
        // step later uses that object.
        DataObject dobj = info.getLogsourceConfigDO();
        try{
            Row deviceInfo = dobj.getRow("Hosts");
            Row appResourcesDetail = new Row("AppResources");
            appResourcesDetail.set("HOSTID", deviceInfo.get("HOST_ID"));
            // The row's format id comes from the log source's own format, while the collector
            // request below always uses the mssqlauditLogs format id.
            appResourcesDetail.set("FORMATID", ITSFLogSourceUtil.getAppFormatId(info.getLogFormat()));
            appResourcesDetail.set("FGROUP", "mssql");
            appResourcesDetail.set("TYPE", INTERNAL_APP_TYPE);
            dobj.addRow(appResourcesDetail);
            // HOST_ID is cast to Long, so any other type throws and ends in status 7427; the
            // application add is queued before the device update.
            LCUpdateRequestManager.getInstance().handleUpdateRequest(LCModifiedData.getLCModifiedData((Long) deviceInfo.get("HOST_ID"), LCModifiedCategory.APPLICATION, LCModifiedOperation.ADD, AgentLogFormats.getFormatId("mssqlauditLogs")));
            LCUpdateRequestManager.getInstance().handleUpdateRequest((Long) deviceInfo.get("HOST_ID"), LCModifiedOperation.UPDATE, LCModifiedCategory.DEVICE);
            return true;
        }catch (Exception exp){
            // Any exception in the block becomes status code 7427, including one from the update
            // requests, which happen after addRow, so dobj may already hold the row when the
            // caller sees the error.
            throw BaseStatusCode.getBaseStatusCode(7427);
        }
    }



    @Override
    protected LogStoreInfo getLogStoreInfo(JSONObject individualDeviceInfo, LogSourceInfo info) throws DataAccessException {
        return super.getLogStoreInfo(individualDeviceInfo,info);
    }
}
