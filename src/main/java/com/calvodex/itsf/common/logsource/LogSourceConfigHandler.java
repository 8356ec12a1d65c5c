/*
 * Static entry points for adding and updating log sources, each resolving a handler and delegating
 * to it. Device calls get a handler from DeviceCategory by category, and format calls get one from
 * ITSFLogFormatsHandler by resolved format name. Overloads taking a ResponseBuilder call configure
 * or updateSingleSource and return a boolean. Name-based overloads build a request with createJSON
 * and end in the JSONObject/category/userID overload, which calls configureSingleSource and
 * returns a LogSourceInfo. Calls without a user run as the default admin user.
 */
package com.calvodex.itsf.common.logsource;

import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.response.ResponseBuilder;
import com.calvodex.itsf.common.delegation.info.UserAccessResource;
import com.calvodex.itsf.common.factory.ITSFLogFormatsHandler;
import com.calvodex.itsf.common.logsource.base.config.LSConfigActions;
import com.calvodex.itsf.common.logsource.constants.DeviceCategory;
import com.calvodex.itsf.common.logsource.constants.LogFormats;
import com.calvodex.itsf.common.logsource.device.util.DeviceUtil;
import com.calvodex.itsf.common.util.UtilHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UI facing handler class for the configuration of log source in ITSF
 * 
 * 
 */
public class LogSourceConfigHandler {

	public static boolean addNewDevice(JSONObject deviceINfo,
			ResponseBuilder response, String category,
			UserAccessResource accessResource) throws BaseStatusCode {
		return DeviceCategory.getDeviceConfigHandler(category).configure(deviceINfo, response, category, accessResource);
	}

	public static boolean addNewDevice(JSONObject deviceINfo,
		ResponseBuilder response, String category, Long userID) throws BaseStatusCode, BaseStatusCode {
		// The user ID is turned into an access resource before delegating.
		return DeviceCategory.getDeviceConfigHandler(category).configure(deviceINfo, response, category, UserAccessResource.getUserAccessResource(userID));
	}

	public static boolean addNewDevice(JSONObject deviceINfo,
		ResponseBuilder response, String category)
			throws BaseStatusCode, BaseStatusCode {
		// No user is given, so access is resolved for the default admin user ID.
		return DeviceCategory.getDeviceConfigHandler(category).configure(deviceINfo, response, category, UserAccessResource.getUserAccessResource(UtilHandler.getDefaultAdminUserID()));
	}

	public static LogSourceInfo addNewDevice(final String name, final int identity, final String category) throws BaseStatusCode, JSONException {
		// Chains into the name/identity/category/userID overload as the default admin.
		return addNewDevice(name, identity, category, UtilHandler.getDefaultAdminUserID());
	}

	public static LogSourceInfo addNewDevice(final String name, final int identity, final String srcPrd, final Long colId, final String category) throws BaseStatusCode, JSONException {
		return addNewDevice(name, identity, srcPrd, colId, category, UtilHandler.getDefaultAdminUserID());
	}

	//Adding applications to ITSF
	public static LogSourceInfo addNewDevice(final String name) throws BaseStatusCode, JSONException {
		// Fixes identity to 6 and category to "Application". It then follows name, createJSON,
		// configureSingleSource as the default admin.
		return addNewDevice(name, 6, "Application");
	}

	public static LogSourceInfo addNewDevice(final String name, final int identity, final String category, final Long userID)
			throws BaseStatusCode, JSONException {
		// Yields {"DEVICE_SOURCE_ID": identity, "LOGSOURCE_INFO": [{"NAME": name, ...}]}.
		JSONObject deviceInfo = createJSON(name, identity);
		return addNewDevice(deviceInfo, category, userID);
	}

	public static LogSourceInfo addNewDevice(final String name, final int identity, final String srcPrd, final Long colId, final String category, final Long userID)
			throws BaseStatusCode, JSONException {
		JSONObject deviceInfo = createJSON(name, identity);
		// SOURCE_PRODUCT and COLLECTOR_ID sit at the top level of the request, beside
		// DEVICE_SOURCE_ID, not inside the LOGSOURCE_INFO entry.
		deviceInfo.put("SOURCE_PRODUCT", srcPrd);
		deviceInfo.put("COLLECTOR_ID", colId);
		return addNewDevice(deviceInfo, category, userID);
	}

	public static LogSourceInfo addNewDevice(final JSONObject deviceInfo, final String category, final Long userID)
			throws BaseStatusCode, JSONException {
		final UserAccessResource access = UserAccessResource.getUserAccessResource(userID);
		// Unlike configure, configureSingleSource hands back the resulting LogSourceInfo instead
		// of writing into a ResponseBuilder.
		return DeviceCategory.getDeviceConfigHandler(category).configureSingleSource(deviceInfo, category, access);
	}

	public static boolean updateDevice(JSONObject deviceINfo, ResponseBuilder response,String category) throws BaseStatusCode {
		return DeviceCategory.getDeviceConfigHandler(category).updateSingleSource(deviceINfo, response,category);
	}
	public static boolean addNewFormatConfig(JSONObject deviceINfo, ResponseBuilder response,
			String category, String format, Long userID) throws BaseStatusCode, JSONException {
		// Mutates the caller's JSON, so the format handler can read LOG_FORMAT from the request it
		// receives.
		deviceINfo.put("LOG_FORMAT", format);
		// The format string is resolved through LogFormats.getFormat before the handler lookup.
		return getFormatConfigHandler(LogFormats.getFormat(format)).configure(deviceINfo, response, category, UserAccessResource.getUserAccessResource(userID));
	}

	public static boolean updateFormatConfig(JSONObject deviceINfo, ResponseBuilder response,String category, String format) throws BaseStatusCode {
		// Unlike the add path, no LOG_FORMAT is written into the request here.
		return getFormatConfigHandler(LogFormats.getFormat(format)).updateSingleSource(deviceINfo, response,category);
	}
	public static LSConfigActions getFormatConfigHandler(final String format) throws BaseStatusCode {
		return ITSFLogFormatsHandler.getFormatConfigHandler(format);
	}

	/**
	 * Builds the device request JSON holding a single log source entry.
	 *
	 * @param name
	 * @param identity
	 * @return the device info JSON
	 */
	public static JSONObject createJSON(String name, int identity) {
		final JSONObject deviceInfo = new JSONObject();
		try {
			final JSONArray array = new JSONArray();
			final JSONObject json = new JSONObject().put("NAME", name);
			// Domain details are filled into the entry before it is appended to the array.
			DeviceUtil.fillDiscoveredDomainInfo(json);
			array.put(json);
			deviceInfo.put("DEVICE_SOURCE_ID", identity);
			deviceInfo.put("LOGSOURCE_INFO", array);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceInfo;
	}

}
