/* Stand-in for the maker's framework product parameters (written from its callers in this project). */
package com.calvodex.ads.fw.util;

import com.calvodex.ads.fw.common.util.ObjectFactory;

public class CommonUtil {

	/**
	 * The value of a product parameter from the settings, or the default when it is not set.
	 */
	public static String getProductParamValue(String name, String defaultValue) {
		return ObjectFactory.getServiceProperty(name, defaultValue);
	}
}
