/*
 * Static front for the ReportActionsAdapter registered under REPORT_ACTIONS_IMPL, resolved once at
 * class load. customizeSearchResults returns whatever array the adapter returns.
 */
package com.calvodex.itsf.common.factory;

import com.calvodex.ads.fw.common.util.ObjectFactory;

import org.json.JSONArray;

public class ReportActionsHandler {


    /**
     * Public, so callers can also reach the adapter directly.
     */
    public static final ReportActionsAdapter REPORT_ACTIONS_ADAPTER;

    static {
        ReportActionsAdapter reportActionsAdapter = null;
        try {
            reportActionsAdapter = (ReportActionsAdapter) ObjectFactory.getInstance().getImpl("REPORT_ACTIONS_IMPL");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            REPORT_ACTIONS_ADAPTER = reportActionsAdapter;
        }
    }

    public static JSONArray customizeSearchResults(JSONArray searchResults){
        return REPORT_ACTIONS_ADAPTER.customizeSearchResults(searchResults);
    }
}
