package com.calvodex.itsf.onpremise;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.factory.DeviceCategoryAdapter;
import com.calvodex.itsf.common.logcollection.logstore.ExtendedFormatLogStoreHandler;
import com.calvodex.itsf.common.logcollection.logstore.ExtendedSyslogFormatLogStoreHandler;
import com.calvodex.itsf.common.logcollection.logstore.LogStore;
import com.calvodex.itsf.common.logcollection.logstore.customlogs.CustomLogStoreHandler;
import com.calvodex.itsf.common.logcollection.logstore.fim.FIMLogStoreHandler;
import com.calvodex.itsf.common.logcollection.logstore.jdkapi.JDKAPILogStoreHandler;
import com.calvodex.itsf.common.logcollection.logstore.syslog.SysLogStoreHandler;
import com.calvodex.itsf.common.logcollection.logstore.unknown.UnknownLogStoreHandler;
import com.calvodex.itsf.common.logcollection.logstore.windows.WindowsLogStoreHandler;
import com.calvodex.itsf.common.logsource.base.config.LSConfigActions;
import com.calvodex.itsf.common.logsource.constants.DeviceCategoryConstants;
import com.calvodex.itsf.common.logsource.constants.LogFormatConstants;
import com.calvodex.itsf.common.logsource.constants.LogFormats;
import com.calvodex.itsf.common.logsource.device.config.IBMDeviceConfigHandler;
import com.calvodex.itsf.common.logsource.device.config.SyslogDeviceConfigHandler;
import com.calvodex.itsf.common.logsource.device.config.WindowsDeviceConfigHandler;
import com.calvodex.itsf.common.logsource.device.group.DeviceGroupUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a device category (HostDetails.TYPE) means to the rest of the program (DEVCATEGORY_IMPL).
 * <p>
 * Windows and "Extended Application Windows" hosts send event logs, "IBM AS/400" hosts are read
 * through the JDK API collector, "Application" and "Unknown" hosts have no log store of their
 * own, and every other category (Unix, Hypervisor, "Syslog Device", network devices...) is a
 * syslog device. "Extended Application Syslog" is a syslog host known only through an
 * application, so it is not itself a syslog device category.
 */
public class DeviceCategoryAdapterImpl implements DeviceCategoryAdapter {

	/**
	 * The categories that are not syslog devices.
	 */
	private static final List<String> NON_SYSLOG_CATEGORIES = Arrays.asList(DeviceCategoryConstants.WINDOWS,
			DeviceCategoryConstants.EXTENDED_APPL_WINDOWS, DeviceCategoryConstants.EXTENDED_APPL_SYSLOG, DeviceCategoryConstants.AS400,
			DeviceCategoryConstants.UNKNOWN, DeviceCategoryConstants.UNKNOWNCATEGORY);

	/**
	 * The plain and "Extended Application Windows" categories are both treated as Windows here.
	 */
	private static boolean isWindows(String category) {
		return DeviceCategoryConstants.WINDOWS.equals(category) || DeviceCategoryConstants.EXTENDED_APPL_WINDOWS.equals(category);
	}

	private static boolean isUnknown(String category) {
		return DeviceCategoryConstants.UNKNOWN.equals(category) || DeviceCategoryConstants.UNKNOWNCATEGORY.equals(category);
	}

	@Override
	public boolean isSyslogDevice(String category) {
		// Null is never a syslog device. Any string not in the list is one, unrecognised names
		// included.
		return category != null && !NON_SYSLOG_CATEGORIES.contains(category);
	}

	@Override
	public long getDefaultGroupID(String category) {
		if (isWindows(category)) {
			return DeviceGroupUtil.getWindowsGroupID();
		}
		// "Extended Application Syslog" is not a syslog category, yet its hosts still go to the
		// Unix group.
		if (isSyslogDevice(category) || DeviceCategoryConstants.EXTENDED_APPL_SYSLOG.equals(category)) {
			return DeviceGroupUtil.getUnixGroupID();
		}
		// Null, "IBM AS/400", "Application" and both unknown categories end up here.
		return DeviceGroupUtil.getDefaultGroupID();
	}

	@Override
	public String getDefaultLogFormat(String category) {
		if (isWindows(category)) {
			return LogFormatConstants.WINDOWS;
		}
		if (DeviceCategoryConstants.AS400.equals(category)) {
			// For AS/400 the category name itself serves as the log format.
			return DeviceCategoryConstants.AS400;
		}
		// This check has to come before the syslog test: Unix is itself a syslog device and would
		// otherwise get SYSLOG.
		if (DeviceCategoryConstants.UNIX.equals(category)) {
			return LogFormatConstants.UNIX;
		}
		if (isSyslogDevice(category) || DeviceCategoryConstants.EXTENDED_APPL_SYSLOG.equals(category)) {
			return LogFormatConstants.SYSLOG;
		}
		return LogFormatConstants.UNKNOWN;
	}

	/**
	 * Windows categories go to the Windows handler, "IBM AS/400" to the IBM handler and every other
	 * category, "Application" and "Unknown" included, to the syslog handler; a null category is
	 * status 7427.
	 */
	@Override
	public LSConfigActions getDeviceConfigHandler(String category) throws BaseStatusCode {
		if (category == null) {
			throw BaseStatusCode.getBaseStatusCode(7427);
		}
		if (isWindows(category)) {
			return WindowsDeviceConfigHandler.getInstance();
		}
		if (DeviceCategoryConstants.AS400.equals(category)) {
			return IBMDeviceConfigHandler.getInstence();
		}
		return SyslogDeviceConfigHandler.getInstence();
	}

	/**
	 * The path of the category icon: "images/logo_win.gif" for Windows hosts (the icon the log source
	 * code itself sets), otherwise "images/logo_" and the category in lower case, for example
	 * "images/logo_ibm_as_400.gif".
	 */
	@Override
	public String getCategoryIcon(String category) {
		if (isWindows(category)) {
			return "images/logo_win.gif";
		}
		// Null and both unknown categories share one icon.
		String name = (category == null || isUnknown(category)) ? DeviceCategoryConstants.UNKNOWNCATEGORY : category;
		if (DeviceCategoryConstants.EXTENDED_APPL_SYSLOG.equals(category)) {
			name = DeviceCategoryConstants.SYSLOG;
		}
		// Each run of characters other than letters and digits becomes a single "_". For example,
		// "IBM AS/400" becomes "ibm_as_400".
		return "images/logo_" + name.toLowerCase().replaceAll("[^a-z0-9]+", "_") + ".gif";
	}

	/**
	 * Its callers pass the category first and the log format second.
	 */
	@Override
	public LogStore getCategoryBasedLogStore(String category, String logFormat) {
		// A null format falls back to the category's default format, so the handler depends on the
		// category alone.
		String format = logFormat == null ? getDefaultLogFormat(category) : LogFormats.getFormat(logFormat);
		// The extended categories are checked first, so their hosts keep their own handlers
		// whatever format they have.
		if (DeviceCategoryConstants.EXTENDED_APPL_WINDOWS.equals(category)) {
			return ExtendedFormatLogStoreHandler.getInstance();
		}
		if (DeviceCategoryConstants.EXTENDED_APPL_SYSLOG.equals(category)) {
			return ExtendedSyslogFormatLogStoreHandler.getInstance();
		}
		// FIM is checked before AS/400 and Windows, so a FIM format takes the FIM handler for any
		// other category.
		if (LogFormatConstants.FIM.equals(format)) {
			return FIMLogStoreHandler.getInstance();
		}
		// AS/400 hosts go to the JDK API handler for every format except FIM.
		if (DeviceCategoryConstants.AS400.equals(category)) {
			return JDKAPILogStoreHandler.getInstance();
		}
		if (LogFormatConstants.WINDOWS.equals(format)) {
			return WindowsLogStoreHandler.getInstance();
		}
		if (LogFormatConstants.SYSLOG.equals(format) || LogFormatConstants.UNIX.equals(format)) {
			return SysLogStoreHandler.getInstance();
		}
		if (LogFormatConstants.UNKNOWN.equals(format)) {
			return UnknownLogStoreHandler.getInstance();
		}
		// Any other format is a log type of its own, read with a custom parser.
		return CustomLogStoreHandler.getInstance();
	}

	/**
	 * Hosts that are neither Windows (TYPE "Windows") nor syslog devices.
	 */
	@Override
	public Criteria getOtherDevicesCriteria() {
		List<String> others = new ArrayList<>(NON_SYSLOG_CATEGORIES);
		// Only plain "Windows" is removed, so "Extended Application Windows" still counts as
		// another device here.
		others.remove(DeviceCategoryConstants.WINDOWS);
		return new Criteria(Column.getColumn("HostDetails", "TYPE"), others.toArray(new String[others.size()]), QueryConstants.IN);
	}

	@Override
	public Criteria getSyslogCriteria() {
		// In SQL a null TYPE is never matched by NOT IN, which agrees with isSyslogDevice(null)
		// being false.
		return new Criteria(Column.getColumn("HostDetails", "TYPE"), NON_SYSLOG_CATEGORIES.toArray(new String[NON_SYSLOG_CATEGORIES.size()]), QueryConstants.NOT_IN);
	}

	@Override
	public Criteria getNetworkDeviceCriteria() {
		throw new UnsupportedOperationException();
	}

	/**
	 * vendorArr holds one entry per device of deviceDetails, in the same order: the device category
	 * chosen for it. A device with an entry gets it as DEVICE_CATEGORY ("Unix" when the entry is not
	 * a syslog category) and is selected; a device without one is left out.
	 */
	@Override
	public void getCategoryFromVendor(String[] vendorArr, JSONArray deviceDetails, ArrayList<JSONObject> selectedDevice) throws JSONException {
		// The loop stops at the shorter of the two arrays, so extra entries in either one are
		// ignored.
		for (int index = 0; index < deviceDetails.length() && index < vendorArr.length; index++) {
			String vendor = vendorArr[index].trim();
			// A blank entry leaves its device out of the selection.
			if (vendor.isEmpty()) {
				continue;
			}
			JSONObject device = deviceDetails.getJSONObject(index);
			// An entry naming a category that is not syslog, such as "Windows", is stored as
			// "Unix".
			device.put("DEVICE_CATEGORY", isSyslogDevice(vendor) ? vendor : DeviceCategoryConstants.UNIX);
			selectedDevice.add(device);
		}
	}
}
