/*
 * Static front for log-format operations. Its class initializer resolves the ITSFLogFormatsAdapter
 * registered under LOGFORMATS_IMPL once. Every public method forwards its arguments to that
 * instance, returning the result or propagating its checked exceptions.
 */
package com.calvodex.itsf.common.factory;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.util.ObjectFactory;
import com.calvodex.itsf.common.logsource.base.config.LSConfigActions;

import org.json.JSONException;
import org.json.JSONObject;

public class ITSFLogFormatsHandler {

    private static final ITSFLogFormatsAdapter FORMATS_ADAPTER;

    static {
        ITSFLogFormatsAdapter itsfLogFormatsAdapter = null;
        try {
            // The cast sits inside the try, so an object of the wrong type is handled like a
            // failed lookup.
            itsfLogFormatsAdapter = (ITSFLogFormatsAdapter) ObjectFactory.getInstance().getImpl("LOGFORMATS_IMPL");
        } catch (Exception e) {
            // After the stack trace is printed, the adapter remains null for the rest of the
            // class's life.
            e.printStackTrace();
        } finally {
            // Set in finally so the final field is assigned exactly once on both paths.
            FORMATS_ADAPTER = itsfLogFormatsAdapter;
        }
    }

    public static Long getAgentLogFormatId(String collectorId){
        return FORMATS_ADAPTER.getAgentLogFormatId(collectorId);
    }

    public static String getFormat(String format){
        return FORMATS_ADAPTER.getFormat(format);
    }

    public static LSConfigActions getFormatConfigHandler(String agentVendorID) throws BaseStatusCode{
        return FORMATS_ADAPTER.getFormatConfigHandler(agentVendorID);
    }

    public static JSONObject getLogColDetails(Long resID, Long remoteAssetType){
        return FORMATS_ADAPTER.getLogColDetails(resID, remoteAssetType);
    }

    public static Criteria getConfiguredSyslogFormatsCriteria() {
        return FORMATS_ADAPTER.getConfiguredSyslogFormatsCriteria();
    }

    public static void addSysAppDetail(Long resID, Long remoteAssetType, JSONObject logColDetailsJSON) throws JSONException, DataAccessException {
        FORMATS_ADAPTER.addSysAppDetail(resID, remoteAssetType, logColDetailsJSON);
    }
}
