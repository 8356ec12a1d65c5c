/*
 * Static facade that resolves one AlertAdapter at class initialisation from ObjectFactory under
 * the key ALERT_ADAPTER_IMPL_CLASS. It forwards each request for alert profile configuration data,
 * which is mostly keyed only by locale, to that adapter unchanged. All results come straight from
 * the adapter as JSON. No caching or state exists beyond the single shared adapter reference.
 */
package com.calvodex.itsf.common.alert.data.provider;

import com.calvodex.ads.fw.common.util.ObjectFactory;
import com.calvodex.itsf.common.alert.adapter.AlertAdapter;

import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlertProfileDataRetriever {
    private static final Logger LOGGER = Logger.getLogger(AlertProfileDataRetriever.class.getName());
    private static final AlertAdapter ALERT_ADAPTER;
    static {
        // The lookup failure is only logged, leaving the adapter null. Every forwarding method
        // then throws NullPointerException, while getAlertAdapter returns null.
        AlertAdapter alertAdapter = null;
        try {
            alertAdapter = (AlertAdapter) ObjectFactory.getInstance().getImpl("ALERT_ADAPTER_IMPL_CLASS");
        }catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception while getting alert adapter : ", e);
        } finally {
            ALERT_ADAPTER = alertAdapter;
        }
    }

    /**
     * Gives callers direct access to the shared adapter for operations not wrapped here. It
     * returns null when the lookup at class initialisation failed.
     */
    public static AlertAdapter getAlertAdapter() {
        return ALERT_ADAPTER;
    }

    public static JSONObject getDefaultNotificationData(Locale locale)throws Exception {
        return ALERT_ADAPTER.getDefaultNotificationData(locale);
    }

    public static JSONArray getPredefinedReportCategories(Locale locale) throws Exception {
        return ALERT_ADAPTER.getPredefinedReportCategories(locale);
    }

    public static JSONArray getPredefinedReportGroups(Long reportCategoryId,Locale locale) throws Exception {
        return ALERT_ADAPTER.getPredefinedReportGroups(reportCategoryId,locale);
    }
    public static JSONArray getComplianceAlertPolicies(Locale locale) throws Exception {
        return ALERT_ADAPTER.getComplianceAlertPolicies(locale);
    }

    public static JSONArray getAllAlertFields(Locale locale) throws Exception{
        return ALERT_ADAPTER.getAllAlertFields(locale);
    }


    /**
     * Both arguments are passed through as given; this class applies no null check or range check.
     */
    public static JSONArray getCategorisedAlertFields(Locale locale,Long alertFieldCategoryId)throws Exception {
        return ALERT_ADAPTER.getCategorisedAlertFields(locale,alertFieldCategoryId);
    }

    public static JSONArray getCustomFields(Locale locale) throws Exception {
        return ALERT_ADAPTER.getCustomFields(locale);
    }

    public static JSONArray getLogTypeList(Locale locale) throws Exception {
        return ALERT_ADAPTER.getLogTypeList(locale);
    }
}
