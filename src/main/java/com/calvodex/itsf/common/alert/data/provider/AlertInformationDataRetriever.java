/*
 * Static facade that forwards alert lookups to one AlertAdapter, resolved once at class
 * initialisation from ObjectFactory under the key ALERT_ADAPTER_IMPL_CLASS. Each method passes its
 * arguments unchanged to that adapter and returns the JSON result, so there is no per-call state
 * and no required call order.
 */
package com.calvodex.itsf.common.alert.data.provider;

import com.calvodex.ads.fw.common.util.ObjectFactory;
import com.calvodex.itsf.common.alert.adapter.AlertAdapter;

import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlertInformationDataRetriever {
    private static final Logger LOGGER = Logger.getLogger(AlertInformationDataRetriever.class.getName());
    private static final AlertAdapter ALERT_ADAPTER;

    static {
        // A failed lookup, including a failed cast, is logged at INFO rather than rethrown, so
        // class initialisation still succeeds. The adapter is then null and every method below
        // throws NullPointerException.
        AlertAdapter alertAdapter = null;
        try {
            alertAdapter = (AlertAdapter) ObjectFactory.getInstance().getImpl("ALERT_ADAPTER_IMPL_CLASS");
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception while getting alert adapter : ", e);
        } finally {
            // Assigning in finally sets the final field exactly once, whether or not the lookup
            // succeeded.
            ALERT_ADAPTER = alertAdapter;
        }
    }

    public static JSONObject getAlert(String uniqueId,Long userId,Long accountId, Locale locale, TimeZone timeZone, String eventTypeFilter) throws Exception {
        return ALERT_ADAPTER.getAlert(uniqueId,userId,accountId, locale, timeZone, eventTypeFilter);
    }

    public static JSONArray getMoreDetails(String uniqueId,Long totalFilteredResLen,Long totalEventInfoResLen, Locale locale, TimeZone timeZone, String eventTypeFilter) throws Exception {
        return ALERT_ADAPTER.getMoreDetails(uniqueId,totalFilteredResLen,totalEventInfoResLen, locale, timeZone, eventTypeFilter);
    }

    public static JSONArray getCategoryBasedCount(String userCriteria, Long userId, Long accountId, TimeZone timeZone,Long eventLogFilterId) throws Exception {
        return ALERT_ADAPTER.getCategoryBasedCount(userCriteria, userId, accountId, timeZone,eventLogFilterId);
    }
}
