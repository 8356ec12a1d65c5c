/*
 * Adds an AppResources row that links the configured host to its log format under the SyslogApp
 * group with external type 2. Unlike the handlers that queue collector updates, this one sends no
 * update request. Any failure is printed and ignored, so the method returns true whether or not
 * the row was added.
 */
package com.calvodex.itsf.common.logsource.application.config;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.logsource.ITSFLogSourceUtil;
import com.calvodex.itsf.common.logsource.LogSourceInfo;
import com.calvodex.itsf.common.logsource.base.config.BaseAppConfigHandler;

import org.json.JSONObject;

public class MySqlAppConfigHandler extends BaseAppConfigHandler {

    /**
     * Shared handler, created lazily by getInstance on its first call.
     */
    private static MySqlAppConfigHandler instance=null;
    public static final int INTERNAL_APP_TYPE=1;
    public static final int EXTERNAL_APP_TYPE=2;

    private MySqlAppConfigHandler(){};

    public static MySqlAppConfigHandler getInstance(){
        if(instance==null){
            instance = new MySqlAppConfigHandler();
        }
        return instance;
    }



    @Override
    public boolean includeConfigInfo(JSONObject processResponse, LogSourceInfo info) throws BaseStatusCode {
        DataObject dataObject = info.getLogsourceConfigDO();
        try{
            Row deviceInfo = dataObject.getRow("Hosts");
            Row appResourcesDetail = new Row("AppResources");
            // The host id is copied unchanged from the Hosts row already present in the data
            // object, and the new row is added back into that same object held by info.
            appResourcesDetail.set("HOSTID",deviceInfo.get("HOST_ID"));
            appResourcesDetail.set("FORMATID",ITSFLogSourceUtil.getAppFormatId(info.getLogFormat()));
            appResourcesDetail.set("FGROUP","SyslogApp");
            appResourcesDetail.set("TYPE",EXTERNAL_APP_TYPE);
            dataObject.addRow(appResourcesDetail);
        }catch (Exception e){
            e.printStackTrace();
        }

        return true;
    }
}
