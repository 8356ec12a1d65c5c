/*
 * Static entry point to device-category logic. The class initializer resolves the
 * DeviceCategoryAdapter registered under DEVCATEGORY_IMPL, and every public method forwards to
 * that single instance and returns its result unchanged. Callers need no setup, but because the
 * field is static and final, the adapter cannot be swapped after initialization.
 */
package com.calvodex.itsf.common.factory;

import com.adventnet.ds.query.Criteria;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.util.ObjectFactory;
import com.calvodex.itsf.common.logcollection.logstore.LogStore;
import com.calvodex.itsf.common.logsource.base.config.LSConfigActions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCategoryHandler {

    private static final DeviceCategoryAdapter CATEGORY_ADAPTER;

    static {
        DeviceCategoryAdapter deviceCategoryAdapter = null;
        try {
            // The cast to DeviceCategoryAdapter sits inside the try, so a result of the wrong type
            // is caught like any other lookup failure.
            deviceCategoryAdapter = (DeviceCategoryAdapter) ObjectFactory.getInstance().getImpl("DEVCATEGORY_IMPL");
        } catch (Exception e) {
            // Only the stack trace is printed, and the adapter then stays null.
            e.printStackTrace();
        } finally {
            // Assigning in finally gives the final field exactly one value, whether or not the
            // lookup threw.
            CATEGORY_ADAPTER = deviceCategoryAdapter;
        }
    }

    public static String getCategoryIcon(String category){
        return CATEGORY_ADAPTER.getCategoryIcon(category);
    }

    /**
     * BaseStatusCode from the adapter passes straight to the caller.
     */
    public static LSConfigActions getDeviceConfigHandler(String category) throws BaseStatusCode{
        return CATEGORY_ADAPTER.getDeviceConfigHandler(category);
    }

    public static long getDefaultGroupID(String category){
        return CATEGORY_ADAPTER.getDefaultGroupID(category);
    }

    public static String getDefaultLogFormat(String category){
        return CATEGORY_ADAPTER.getDefaultLogFormat(category);
    }

    public static boolean isSyslogDevice(String category){
        return CATEGORY_ADAPTER.isSyslogDevice(category);
    }

    public static LogStore getCategoryBasedLogStore(String category, String DATA_FORMAT) {
        return CATEGORY_ADAPTER.getCategoryBasedLogStore(category, DATA_FORMAT);
    }

    public static Criteria getOtherDevicesCriteria(){
        return CATEGORY_ADAPTER.getOtherDevicesCriteria();
    }

    public static void getCategoryFromVendor(String[] vendorArr, JSONArray deviceDetails, ArrayList<JSONObject> selectedDevice) throws JSONException {
        CATEGORY_ADAPTER.getCategoryFromVendor(vendorArr, deviceDetails, selectedDevice);
    }

    public static Criteria getSyslogCriteria(){
        return CATEGORY_ADAPTER.getSyslogCriteria();
    }

    public static Criteria getNetworkDeviceCriteria(){
        return CATEGORY_ADAPTER.getNetworkDeviceCriteria();
    }
}
