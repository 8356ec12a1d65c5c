/*
 * Formats each field of a log search result for display and caps entry counts when a result is
 * limited. modifyLogField rewrites a field's key or value according to its key: timestamps become
 * dates, host ids become display names, and format ids become log type names. It then sets
 * visibility and clickability flags from three fixed key lists. postProcessResponseResult trims
 * counts in place so that their total does not exceed the request's limit. The host id to display
 * name map is loaded once per instance, in the constructor.
 */
package com.calvodex.itsf.common.search.implementations;

import com.calvodex.ads.fw.common.search.SearchRequest;
import com.calvodex.ads.fw.common.search.adapters.LogSearchFormattingAdapter;
import com.calvodex.ads.fw.common.util.CommonUtil;
import com.calvodex.ads.fw.common.util.ObjectFactory;
import com.calvodex.itsf.common.search.DeviceTextAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class SearchFormattingImpl implements LogSearchFormattingAdapter {

    private static final Logger LOGGER = Logger.getLogger(SearchFormattingImpl.class.getName());
    /**
     * Keys in this list get isKeyClickable and isValueClickable set to false. Keys in
     * EXCLUDE_FIELDS get hide set to true, and keys in TAG_EXCLUDED_FIELDS get isTagExcludedField
     * set to true.
     */
    private static final ArrayList<String> CLICK_DISABLED_FIELDS = new ArrayList<String>(Arrays.asList("time", "hosttype", "displayname", "logtype", "HOSTDISPLAYNAME", "message", "hostid"));
    private static final ArrayList<String> EXCLUDE_FIELDS = new ArrayList<String>(Arrays.asList("message", "formatid", "appid", "service_name", "time_stamp", "source_id", "date", "uuid", "typeseverity", "typefacility", "search type", "TAGS", "rowid", "rawlog", "Search Type", "imported_time", "time_string", "servertime"));
    private static final ArrayList<String> TAG_EXCLUDED_FIELDS = new ArrayList<String>(Arrays.asList("time", "hosttype", "displayname", "HOSTDISPLAYNAME", "hostid"));
    /**
     * Stays null when loading fails in the constructor; the hostid case then falls back to the raw
     * value.
     */
    private HashMap<Long, String> map;

    /**
     * A failure to build the map is logged rather than thrown, so the object is still created.
     */
    public SearchFormattingImpl() {
        try {
            map = ((DeviceTextAdapter) ObjectFactory.getInstance().getImpl("DEVICE_TEXT_IMPL", new boolean[]{})).getHostIdToDisplayNameMap();
            LOGGER.log(Level.INFO, "Host id to DisplayName Map :: {0}", map);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while getting host id display name map", ex);
        }
    }

    @Override
    public void modifyLogField(JSONObject fieldValue, SearchRequest searchRequest, Map logtypeServerVsClientValueMap, JSONObject log) throws Exception {
        // The key is read before the switch, so the flags at the end use the incoming key even
        // when a case renames it. For example, a formatid field is renamed to logtype but is still
        // hidden, because formatid is in EXCLUDE_FIELDS.
        String key = fieldValue.getString("key");
        String value;
        switch (key) {
            case "time":
                fieldValue.put("value", CommonUtil.millisecondsToDate(Long.parseLong(fieldValue.getString("value")), searchRequest.getDateTimeFormat(), searchRequest.getTimeZone()));
                break;
            case "hosttype":
                fieldValue.put("key", "logtype");
                break;
            case "formatid":
                fieldValue.put("key", "logtype");
                // The format id is looked up as a string; an id missing from the map yields null,
                // and org.json's put treats a null value as removing the key.
                fieldValue.put("value", logtypeServerVsClientValueMap.get(fieldValue.getString("value")));
                break;
            case "logtype":
                // A hosttype on the log takes precedence over formatid; when the log has neither,
                // the value is left unchanged.
                if (log.has("hosttype")) {
                    fieldValue.put("value", log.get("hosttype"));
                } else if (log.has("formatid")) {
                    fieldValue.put("value", logtypeServerVsClientValueMap.get(log.get("formatid").toString()));
                }
                break;
            case "hostid":
                try {
                    LOGGER.log(Level.INFO, "Host id :: {0}", fieldValue.getString("value"));
                    // For example, the value "12" parses to 12L and is replaced by map.get(12L)
                    // when that key exists. A non-numeric value, or any other exception during the
                    // lookup, falls through to the catch, which keeps the raw string.
                    value = map.containsKey(Long.parseLong(fieldValue.getString("value"))) ? map.get(Long.parseLong(fieldValue.getString("value"))) : fieldValue.getString("value");
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "Exception in host Host id::", ex);
                    value = fieldValue.getString("value");
                }
                fieldValue.put("value", value);
                break;
        }
        boolean isClickDisabledField = CLICK_DISABLED_FIELDS.contains(key);
        fieldValue.put("hide", EXCLUDE_FIELDS.contains(key));
        fieldValue.put("isKeyClickable", !isClickDisabledField);
        fieldValue.put("isValueClickable", !isClickDisabledField);
        fieldValue.put("isTagExcludedField", TAG_EXCLUDED_FIELDS.contains(key));
    }

    @Override
    public void postProcessResponseResult(SearchRequest searchRequest, List<Object> valuesList) {
        // Runs only for limit-restricted requests; otherwise the list is left unchanged. Each
        // entry is a list whose element at index 1 is the count as a Long.
        if (searchRequest.getIsLimitRestricted()) {
            long limit = searchRequest.getLimit(), count = 0;
            // Walk from the end and cap the count of the entry where the running total passes the limit
            for (int index = valuesList.size() - 1; index >= 0; index--) {
                List<Object> currentValueObject = (List<Object>) valuesList.get(index);
                // Example with limit 100 and counts [.., 30, 50, 40] walking from the end: 40 then
                // 50 sum to 90, then 30 would pass the limit, so it becomes 10. Earlier entries
                // become 0.
                if (((Long) currentValueObject.get(1)) + count > limit) {
                    currentValueObject.set(1, limit - count);
                    valuesList.set(index, currentValueObject);
                    count = limit;
                    continue;
                }
                count += (Long) currentValueObject.get(1);
            }
            return;
        }
    }
}
