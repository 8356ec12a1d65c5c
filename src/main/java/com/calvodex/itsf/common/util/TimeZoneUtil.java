/*
 * Builds once, and then reuses, a JSON array of every time zone the JVM knows, sorted by raw UTC
 * offset, with its position ("value"), its ID ("key") and a "(GMT±h:mm) ID" label ("title"). The
 * ID lookups scan that array and return the index of the matching entry. The array is a public
 * static field shared by all callers.
 */
package com.calvodex.itsf.common.util;

import java.util.Arrays;
import java.util.Comparator;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeZoneUtil {
    public static final TimeZone DEFAULT_TIME_ZONE = TimeZone.getDefault();
    public static JSONArray timeZoneListJsonArray = new JSONArray();
    
    public static JSONArray getTimeZoneListJsonArray() {
        // The list is built only while the array is empty, so later calls return the same filled
        // array.
        if(timeZoneListJsonArray.length()==0){
            String[] ids = TimeZone.getAvailableIDs();
            TimeZone[] tzList = new TimeZone[ids.length];
            int value = 0;
            try {
                for (int i = 0; i < ids.length; i++) {
                    tzList[i] = TimeZone.getTimeZone(ids[i]);
                }
                // Sort by the raw offset
                Arrays.sort(tzList, new Comparator<TimeZone>() {
                    @Override
                    public int compare(TimeZone s1, TimeZone s2) {
                        // Arrays.sort on objects is stable, so zones with equal raw offsets keep
                        // their getAvailableIDs order.
                        return s1.getRawOffset() - s2.getRawOffset();
                    }
                });
                for (TimeZone timeZone : tzList) {
                    String tz = getTimeZone(timeZone);
                    JSONObject temp = new JSONObject();
                    // "value" counts up from 0 in sorted order, so it equals the entry's index in
                    // the array, which getTimeZoneKey returns.
                    temp.put("value", value);
                    temp.put("key", timeZone.getID());
                    temp.put("title", tz);
                    timeZoneListJsonArray.put(temp);
                    value++;
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return timeZoneListJsonArray;
    }
    
    private static String getTimeZone(TimeZone tz){
        // Example: a raw offset of -19800000 ms gives hours -5, because toHours truncates toward
        // zero. Minutes are -330 - (-300) = -30, made 30 below, so the label is "(GMT-5:30) ID".
        long hours = TimeUnit.MILLISECONDS.toHours(tz.getRawOffset());
        long minutes = TimeUnit.MILLISECONDS.toMinutes(tz.getRawOffset()) - 
                        TimeUnit.HOURS.toMinutes(hours);
        
        /* Minutes are shown unsigned so that e.g. -5:30 is not printed as -5:-30. */
        minutes = Math.abs(minutes);

        String result = "";
        // A zero offset takes the else branch and gives "(GMT0:00) ID". Negative hours print their
        // own minus sign.
        if (hours > 0) {
            result = String.format("(GMT+%d:%02d) %s", hours, minutes, tz.getID());
        } else {
            result = String.format("(GMT%d:%02d) %s", hours, minutes, tz.getID());
        }

        return result;
    }


    
    /**
     * The default zone is the JVM's, read once when the class is loaded.
     */
    public static int getDefTimeZoneKey(JSONArray availableTimeZoneJsonArray){
        return getTimeZoneKey(DEFAULT_TIME_ZONE.getID(),availableTimeZoneJsonArray);
    }
    
    public static int getTimeZoneKey(String timeZone) {
        return getTimeZoneKey(timeZone,getTimeZoneListJsonArray());
    }
    
    /**
     * Returns the index of the first entry whose "key" equals timeZone. It returns 0 when nothing
     * matches or reading the array throws, which is also the result of a match at index 0.
     */
    public static int getTimeZoneKey(String timeZone,JSONArray availableTimeZoneJsonArray){
        JSONObject temp;
        try {
            for (int value = 0; value < availableTimeZoneJsonArray.length(); value++) {
                temp = availableTimeZoneJsonArray.getJSONObject(value);
                if(temp.getString("key").equals(timeZone)){
                    return value;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
