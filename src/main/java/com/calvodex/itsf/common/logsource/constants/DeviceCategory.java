package com.calvodex.itsf.common.logsource.constants;

import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.factory.DeviceCategoryHandler;
import com.calvodex.itsf.common.logsource.base.config.LSConfigActions;

/**
 * The class provides utility methods for Devices that are added to ITSF
 *
 */

public class DeviceCategory {
    /**
    * @param categoryName The name of the device category
    * @return The path of the device category icon
    */
    public static String getImage(String categoryName) {
        // Every method in this class delegates straight to DeviceCategoryHandler with the same
        // argument.
        return DeviceCategoryHandler.getCategoryIcon(categoryName);
    }
    
    /**
     * Propagates BaseStatusCode from the handler unchanged.
     */
    public static LSConfigActions getDeviceConfigHandler(String deviceCategoryName) throws BaseStatusCode {
    	return DeviceCategoryHandler.getDeviceConfigHandler(deviceCategoryName);
    }

    /**
     * @param categoryName The name of the device category
     * @return The default groupID of the device category
    */
    public static long getDefaultGrouID(String categoryName) {
    	// Returns a primitive long, so a null Long from the handler would throw on unboxing.
    	return DeviceCategoryHandler.getDefaultGroupID(categoryName);
    }
    
    public static String getDefaultLogFormat(String deviceCategoryName) {
    	return DeviceCategoryHandler.getDefaultLogFormat(deviceCategoryName);
    }
    
    public static boolean isSyslogDevice(String deviceCategory) {
    	return DeviceCategoryHandler.isSyslogDevice(deviceCategory);
    }
}
