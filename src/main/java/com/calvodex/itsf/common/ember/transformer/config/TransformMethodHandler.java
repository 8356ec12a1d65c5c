/*
 * Converts raw device, device-group and log-collector column values into the display values and
 * JSON status objects that table cells show. Most public converters share one signature: the
 * cell's own value, a map from each selected Column to its value in the current row, and an
 * arguments map. That map carries a Column array under DEFAULT_ARGS and a Locale under
 * "conversionLocale". Each method reads the row values it needs by fixed positions in that Column
 * array, so the column order configured for a table must match the indexes used here. Private
 * helpers turn single row values into a live-collection flag, a device category or a log
 * collection status, and several converters branch on these; the class holds no state besides its
 * logger.
 */
package com.calvodex.itsf.common.ember.transformer.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.i18n.ADSResourceBundle;
import com.calvodex.ads.fw.common.i18n.I18N;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.response.ResponseBuilder;
import com.calvodex.ads.fw.common.table.converter.ConversionConstants;
import com.calvodex.itsf.common.constants.CommonErrorCodes;
import com.calvodex.itsf.common.logcollection.logcollector.ITSFLogCollectorUtil;
import com.calvodex.itsf.common.logcollection.logcollector.LCCommonDataProvider;
import com.calvodex.itsf.common.logcollection.logcollector.constants.LCPlatforms;
import com.calvodex.itsf.common.logcollection.logcollector.constants.LogCollectorStatus;
import com.calvodex.itsf.common.logsource.constants.LogCollectionStatus;
import com.calvodex.itsf.common.logsource.device.group.DeviceGroupUtil;
import com.calvodex.itsf.common.logsource.device.util.DeviceUtil;
import com.calvodex.itsf.common.util.DateFormatUtil;
import com.calvodex.itsf.common.util.PersistenceHandler;
import com.calvodex.itsf.common.util.UtilHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to contain all Data Type Conversion Methods used For Ember
 */

public class TransformMethodHandler {

	/**
	 * Every logging call in this class uses Level.FINE; failures in the static helpers and in
	 * convertAgentStatus are printed with printStackTrace instead.
	 */
	private static final Logger LOGGER = Logger.getLogger(TransformMethodHandler.class
			.getName());

	/**
	 * Set the status shown for a device in the Device List UI.
	 * 
	 * @param object
	 *            status value of the device
	 * @param recordsHolder
	 *            all values passed for the TABLES related to the device
	 * @param arguments
	 *            additional arguments such as the default columns and the
	 *            conversion locale
	 * 
	 * @return JsonObject with all Key - value pairs
	 */
	public Object convertToErrorStatusWithLink(Object object,
			Map<Column, Object> recordsHolder, Map<Object, Object> arguments) {
		// Builds the device status cell from four row values read by index from defaultColumn: 0
		// log collection status, 1 live-collection marker, 2 device category value and 3 collector
		// status. isLiveCollection is only consulted inside the healthy-status branch, where it
		// chooses between the agent-down, listening and success messages.
		boolean isLiveCollection = false;
		Locale locale = (Locale) arguments.get("conversionLocale");
		Column[] defaultColumn = (Column[]) (Column[]) arguments
				.get(ConversionConstants.DEFAULT_ARGS);
		ResponseBuilder status = new ResponseBuilder();
		Long errorCode;
		// A null or non-numeric status value makes toString or valueOf throw, which leaves
		// errorCode at 0; the chain below then treats the device like a healthy one.
		try {
			errorCode = Long.valueOf(object.toString());
		} catch (Exception e) {
			errorCode = 0L;
			LOGGER.log(Level.FINE, "Exception in data conversion");
		}
		LogCollectionStatus LCstatus = getLogcollectionStatus(recordsHolder,
				defaultColumn[0]);
		LogCollectorStatus collectorStatus = 
									LogCollectorStatus.getLogCollectorStatus(
															recordsHolder,
															defaultColumn[3]);
		boolean agentDown = false;
		boolean waitingForUpgrade = false;
		boolean upgradeFailed = false;
		String deviceCategory = getDeviceCategory(recordsHolder,
				defaultColumn[2]);
		
		// With no collector status all three collector flags stay false, so only the device
		// category and the log collection status decide the result.
		if (collectorStatus != null) {
			agentDown = LogCollectorStatus.isCollectorDownStatus(collectorStatus);
			waitingForUpgrade = LogCollectorStatus.isUpgradeStatus(collectorStatus);
			upgradeFailed = LogCollectorStatus.isUpgradeFailed(collectorStatus);
		}
		isLiveCollection = isLiveLogcollection(recordsHolder, defaultColumn[1]);
		// Branch order sets precedence: a failed collector upgrade wins over everything, then a
		// down agent on a Windows device, then a pending upgrade, then the device category, and
		// only after that the log collection status and error code. For example, a Windows device
		// whose agent is down and whose log collection is DISABLED shows agent-down, not disabled.
		try {
			if (upgradeFailed) {
				status.setStatus(BaseStatusCode.getBaseStatusCode(CommonErrorCodes.COLLECTOR_UPGRADE_FAILED));
				// Puts an empty TB_SHOOTING_LINK into the response JSON after setStatus, so this
				// status is returned with a blank link value.
				status.getResponseJson().put("TB_SHOOTING_LINK", "");
				status.setCustomStatusMsg(
							"ela.remotecollector.status.logcollectorupgradefailed");
				status.addKeyPair("UPGRADE_FAILED", "true");
			} else if (agentDown
					&& (deviceCategory.equals("Windows"))) {
				status.setStatus(BaseStatusCode.getBaseStatusCode(CommonErrorCodes.AGENT_DOWN));
				status.setCustomStatusMsg(
							"ela.statuscode.displaytext.agent.agentdown");
			} else if (waitingForUpgrade) {
				status.setStatus(BaseStatusCode.getBaseStatusCode(CommonErrorCodes.CUSTOM_STATUS));
				status.setCustomStatusMsg(
							"ela.remotecollector.status.waitingupgrade");
			} else if (deviceCategory.equals("Application")
					|| deviceCategory.equals("Unknown")) {
				status.setStatus(BaseStatusCode.getBaseStatusCode(CommonErrorCodes.APPLICATION_DEVICE_STATUS));
			} else if (LCstatus == LogCollectionStatus.DEVICE_NOT_MONITORED) {
				status.setStatus(BaseStatusCode.getBaseStatusCode(1));
				status.setCustomStatusMsg(
						"ela.statuscode.displaytext.device.notmonitored");
			} else if (LCstatus == LogCollectionStatus.DISABLED) {
				status.setStatus(BaseStatusCode.getBaseStatusCode(CommonErrorCodes.CUSTOM_STATUS));
				status.setCustomStatusMsg(
						"ela.statuscode.displaytext.device.disabled");
			} else if (LCstatus == LogCollectionStatus.SCANNING) {
				status.setStatus(BaseStatusCode.getBaseStatusCode(0));
				status.setCustomStatusMsg(
						"ela.statuscode.displaytext.devicescanning");
			} else if (LCstatus == LogCollectionStatus.PING) {
				status.setStatus(BaseStatusCode.getBaseStatusCode(0));
				status.setCustomStatusMsg(
						"ela.statuscode.displaytext.deviceping");
			} else if (LCstatus == LogCollectionStatus.CONFIGURE_LOGFWD) {
				// CONFIGURE_LOGFWD is set to "true" only here and to "false" only in the listening
				// branch; every other branch leaves the key absent.
				status.addKeyPair("CONFIGURE_LOGFWD", "true");
				status.setStatus(BaseStatusCode.getBaseStatusCode(CommonErrorCodes.CONFIGURE_LOGFWD));
			} else if (errorCode == 0 || LCstatus == LogCollectionStatus.DEVICE_MONITORING) {
				status.setStatus(BaseStatusCode.getBaseStatusCode(0));
				// A down agent on a non-Windows live device ends up here; for non-live devices the
				// agent state is ignored.
				if ((agentDown) && (isLiveCollection)) {
					status.setStatus(BaseStatusCode.getBaseStatusCode(CommonErrorCodes.AGENT_DOWN));
					status.setCustomStatusMsg(
							"ela.statuscode.displaytext.agent.agentdown");
				} else if ((isLiveCollection)) {
					status.addKeyPair("CONFIGURE_LOGFWD", "false");
					status.setCustomStatusMsg(
							"ela.statuscode.displaytext.event.listening");
				} else {
					status.setCustomStatusMsg(
							"ela.statuscode.displaytext.event.succcess");
				}
			} else {
				// Any other non-zero value is used directly as the base status code.
				status.setStatus(BaseStatusCode.getBaseStatusCode(errorCode));
			}
		} catch (JSONException exp) {
			LOGGER.log(Level.FINE, "Exception in status update" + exp);
		}
		// The message keys set above are resolved in the conversion locale before the JSON is
		// returned. A JSONException stops the branch early, but the partly built response is still
		// returned.
		return status.resolveStatusMsg(locale).getResponseJson();
	}

	/**
	 * Derives which group actions the UI enables from the group ID in defaultColumn[0]. The
	 * default group allows none; the Windows and Unix groups may be edited but not renamed or
	 * deleted; any other group allows all three. The cell value itself is not read.
	 */
	public Object findDeviceGroupAction(Object object,
			Map<Column, Object> recordsHolder, Map<Object, Object> arguments)
					throws JSONException {
		ResponseBuilder status = new ResponseBuilder();
		Column[] defaultColumn = (Column[]) (Column[]) arguments
				.get(ConversionConstants.DEFAULT_ARGS);
		// The ID is parsed from its string form, so a Long, an Integer or a numeric string all
		// compare the same way against the built-in group IDs.
		long objectValue = new Long(recordsHolder.get(defaultColumn[0])
				.toString());
		if (objectValue == DeviceGroupUtil.getDefaultGroupID()) {
			status.addKeyPair("EDIT_ENABLED", Boolean.FALSE);
			status.addKeyPair("DELETE_ENABLED", Boolean.FALSE);
			status.addKeyPair("NAME_ENABLED", Boolean.FALSE);
		} else if (objectValue == DeviceGroupUtil.getWindowsGroupID()
				|| objectValue == DeviceGroupUtil.getUnixGroupID()) {
			status.addKeyPair("EDIT_ENABLED", Boolean.TRUE);
			status.addKeyPair("DELETE_ENABLED", Boolean.FALSE);
			status.addKeyPair("NAME_ENABLED", Boolean.FALSE);
		} else {
			status.addKeyPair("EDIT_ENABLED", Boolean.TRUE);
			status.addKeyPair("NAME_ENABLED", Boolean.TRUE);
			status.addKeyPair("DELETE_ENABLED", Boolean.TRUE);
		}
		return status.getResponseJson();
	}

	public Object getDeviceCountFromGroup(Object object,
			Map<Column, Object> recordsHolder, Map<Object, Object> arguments)
	{
		// Returns the device count of the group whose ID sits in defaultColumn[0], passing the raw
		// row value on unchanged.
		Column[] defaultColumn = (Column[]) (Column[]) arguments
				.get(ConversionConstants.DEFAULT_ARGS);
		Object deviceGroupID = recordsHolder.get(defaultColumn[0]);
		return DeviceGroupUtil.getDeviceCount(deviceGroupID);
	}

	public Object convertDeviceType(Object object,
			Map<Column, Object> recordsHolder, Map<Object, Object> arguments) {
		// Maps stored device type names to display names: Application becomes Unknown, and the two
		// Extended Application types become Windows and Syslog Device. Other values pass through,
		// and null stays null.
		if (object == null) {
			return null;
		}
		String objectValue = object.toString();
		if (objectValue.equals("Application")) {
			return "Unknown";
		} else if (objectValue
				.equals("Extended Application Windows")) {
			return "Windows";
		} else if (objectValue
				.equals("Extended Application Syslog")) {
			return "Syslog Device";
		} else {
			return objectValue;
		}
	}

	/**
	 * Function to convert the dB stored date to respective human readable date
	 * format
	 * 
	 * @param object
	 *            the DB stored date
	 * @param arguments
	 *            Additional parameters for the conversion
	 * @return The respective date in the users time zone and the display date
	 *         format
	 */
	public static String convertToDate(Object object,
			Map<Column, Object> recordsHolder, Map<Object, Object> arguments) {

		// Only a null input returns null. An unparsable value leaves timingValue at 0, so the
		// epoch instant is formatted instead, using the time zone and format taken from arguments.
		if (object == null) {
			return null;
		}
		long timingValue = 0;
		try {
			timingValue = Long.parseLong(object.toString());
		} catch (Exception e) {
			LOGGER.log(Level.FINE, "Exception in convertToDate" + e);
		}
		return TransformerUtil.getDateFromMilliSec(timingValue, arguments);
	}

	/**
	 * Function to check whether the collector is an agent
	 * 
	 * @param objectValue
	 *            the collector id that has to be checked
	 * @return true if the collector is neither of the inbuilt collectors
	 */

	public boolean isAgent(Object objectValue,
			Map<Column, Object> recordsHolder, Map<Object, Object> arguments) {
		// True only when both inbuilt collector IDs are known and the given ID, compared as a
		// string, matches neither of them. If either inbuilt ID is null the result is false, so in
		// that case no collector is reported as an agent.
		Long sysEvtcolid = LCCommonDataProvider.getInbuildNativeCollector();
		Long jdkCollectorId = LCCommonDataProvider.getInbuildJDKCollector();
		return ((sysEvtcolid != null) && !objectValue.toString().equals(
				sysEvtcolid.toString()))
				&& ((jdkCollectorId != null) && !objectValue.toString()
						.equals(jdkCollectorId.toString()));
	}

	/**
	 * Function to return monitoring of device
	 * 
	 * @param objectValue
	 *            interval time set for the device to scan for reports
	 * @return return monitoring interval of device.
	 */
	public String getMonitorInterval(Object objectValue,
			Map<Column, Object> recordsHolder, Map<Object, Object> arguments) {
		// Indexes: defaultColumn[0] is the live-collection marker and defaultColumn[1] the device
		// category value.
		String monitor = null;
		Column[] defaultColumn = (Column[]) (Column[]) arguments
				.get(ConversionConstants.DEFAULT_ARGS);
		boolean isLiveCollection = isLiveLogcollection(recordsHolder,
				defaultColumn[0]);
		String deviceCategory = getDeviceCategory(recordsHolder,
				defaultColumn[1]);
		Locale locale = (Locale) arguments.get("conversionLocale");
		try {
			ADSResourceBundle resourceBundle = I18N.getInstance()
					.getBundle(locale);
			// Only the Application category gets the unknown text; Unknown devices fall through to
			// the interval or real-time text. Example: a non-live device with value 15 yields "15
			// " followed by the localized minutes unit.
			if (deviceCategory.equals("Application")) {
				monitor = resourceBundle
						.getString("ela.statuscode.displaytext.device.unknown.monitorinterval");
			} else if (!isLiveCollection) {
				monitor = String.valueOf(objectValue)
						+ " "
						+ resourceBundle
								.getString("ela.discovery.display.unit.mins");
			} else {
				monitor = resourceBundle
						.getString("ela.statuscode.displaytext.event.realtime");
			}
		} catch (Exception e) {
			// Any failure, such as a bundle lookup error, leaves monitor null, and that null is
			// returned as the cell text.
			LOGGER.log(Level.FINE, "Exception in getMonitorInterval" + e);
		}
		return monitor;

	}

	/**
	 * Builds the next-scan cell. Application devices and disabled log collection get fixed
	 * messages, and live devices get the live message with PINGNOW set to false. All other devices
	 * compute last scan time plus interval. Indexes: 0 last scan time, 1 interval in minutes, 2
	 * collector ID, 3 live marker, 4 log collection status, 5 device category.
	 */
	public Object getNextScanTime(Object objectValue,
			Map<Column, Object> recordsHolder, Map<Object, Object> arguments)
			throws JSONException {

		Column[] defaultColumn = (Column[]) (Column[]) arguments
				.get(ConversionConstants.DEFAULT_ARGS);
		Locale locale = (Locale) arguments.get("conversionLocale");
		ResponseBuilder devicestatus = new ResponseBuilder();
		Object collectorID = recordsHolder.get(defaultColumn[2]);
		boolean isLiveCollection = isLiveLogcollection(recordsHolder,
				defaultColumn[3]);
		String deviceCategory = getDeviceCategory(recordsHolder,
				defaultColumn[5]);
		LogCollectionStatus logCollectionstatus = getLogcollectionStatus(
				recordsHolder, defaultColumn[4]);
		if (deviceCategory.equals("Application")) {
			devicestatus
					.setCustomStatusMsg("ela.statuscode.displaytext.device.unknown.getnextscantime");
		} else if (logCollectionstatus == LogCollectionStatus.DISABLED) {
			devicestatus
					.setCustomStatusMsg("ela.statuscode.displaytext.device.disabled.nextscan");
		} else if (isLiveCollection) {
			devicestatus.addKeyPair("PINGNOW", "false");
			devicestatus
					.setCustomStatusMsg("ela.statuscode.displaytext.device.live.nextscan");
		} else {
			// SCANNOW is offered only for base collectors, and only on this scheduled path.
			if ((collectorID != null)
					&& (LCCommonDataProvider.isBaseCollector(collectorID
							.toString()))) {
				devicestatus.addKeyPair("SCANNOW", "true");
			}
			Calendar computedtime = TransformerUtil.getCalender(arguments);
			SimpleDateFormat formatDate = TransformerUtil
					.getDateFormat(arguments);
			// The last scan time is first read as epoch milliseconds; a null value leaves it at 0,
			// so the interval is added to the epoch.
			try {
				long unfomatedTime = 0;
				if (recordsHolder.get(defaultColumn[0]) != null) {
					unfomatedTime = Long.parseLong(recordsHolder.get(
							defaultColumn[0]).toString());
				}
				computedtime.setTimeInMillis(unfomatedTime);
			} catch (NumberFormatException e) {
				// A value that is not a plain number is retried as a date string in the display
				// format. If that also fails, the calendar keeps whatever time getCalender gave
				// it.
				try {
					computedtime.setTime(formatDate.parse(recordsHolder.get(
							defaultColumn[0]).toString()));
				} catch (ParseException e1) {
					LOGGER.log(Level.FINE,
							"Exception while calculating next scan time");
				}
			} catch (Exception e) {
				LOGGER.log(Level.FINE,
						"Exception while calculating next scan time interval");
			}
			// Example: a last scan at 1,000,000 ms with an interval of 30 adds 1,800,000 ms,
			// giving 2,800,000 ms.
			computedtime.add(Calendar.MINUTE, Integer.parseInt(recordsHolder.get(
					defaultColumn[1]).toString()));
			try {
				// A computed time at or before now shows the overdue message key. Otherwise the
				// formatter is bound to the computed calendar, and the formatted date text itself
				// becomes the status message.
				if (computedtime.getTimeInMillis() <= System
						.currentTimeMillis()) {
					devicestatus
							.setCustomStatusMsg("ela.statuscode.displaytext.devicenextscanstatus");
				} else {
					formatDate.setCalendar(computedtime);
					devicestatus.setCustomStatusMsg(formatDate
							.format(computedtime.getTime()));
				}
			} catch (Exception exp) {
				LOGGER.log(Level.FINE,
						"Exception while calculating next scan time status update");
			}

		}

		return devicestatus.resolveStatusMsg(locale).getResponseJson();
	}

	public String getNameFromDN(Object objectValue,
			Map<Column, Object> recordsHolder, Map<Object, Object> arguments) {
		// Returns the text between the first '=' and the first ','; for "CN=host1,OU=Servers" this
		// is "host1". With no '=', the text starts at index 0. With no comma, or with a comma
		// before the first '=', substring throws and the whole DN is returned.
		String deviceDN = objectValue.toString();
		try {
			return deviceDN.substring(deviceDN.indexOf("=") + 1,
					deviceDN.indexOf(","));
		} catch (Exception exp) {
			LOGGER.log(Level.FINE, "Exception in DN 2 Name conversion");
		}
		return deviceDN;
	}

	public Object getDeviceCountForCollector(Object objectValue,
			Map<Column, Object> recordsHolder, Map<Object, Object> arguments) {
		// Indexes: defaultColumn[0] is the collector ID and defaultColumn[1] the platform ID.
		// Linux collectors return null, so no count is shown. Any other collector returns the
		// configured count followed by the localized device-names label, e.g. "4 " plus that
		// label.
		Column[] defaultColumn = (Column[]) (Column[]) arguments
				.get(ConversionConstants.DEFAULT_ARGS);
		Locale locale = (Locale) arguments.get("conversionLocale");
		Object collectorID = recordsHolder.get(defaultColumn[0]);
		Object platformId = recordsHolder.get(defaultColumn[1]);
		// The configured device count is looked up before the platform check, so it is queried for
		// Linux collectors too.
		Long deviceCount =ITSFLogCollectorUtil .getConfiguredDeviceCount(collectorID);
		if (platformId.equals(LCPlatforms.LINUX.getPlatformId())) {
			return null;
		}
		return deviceCount
				+ " "
				+ resolveI18N(
						"ela.table.205.activityhistory.device_names",locale);
	}

	private boolean isLiveLogcollection(Map<Column, Object> recordsHolder,
			Column column) {
		// A row counts as live collection when the given column holds a non-null numeric value;
		// the number itself is not inspected. Null or non-numeric text gives false.
		try {
			Object status = recordsHolder.get(column);
			return (status != null && NumberUtils.isNumber(status.toString())) ? true
					: false;
		} catch (Exception e) {
			LOGGER.log(Level.FINE, "Exception in parameter convertion");
			return false;
		}
	}

	private String getDeviceCategory(Map<Column, Object> recordsHolder,
			Column column) {
		// The device category is resolved by DeviceUtil from the raw row value of the given
		// column; several converters compare the result with "Windows", "Application" or
		// "Unknown".
		return DeviceUtil.getDeviceCategory(recordsHolder.get(column));

	}

	private LogCollectionStatus getLogcollectionStatus(
			Map<Column, Object> recordsHolder, Column column) {
		// The log collection status is resolved by DeviceUtil from the raw row value; callers
		// compare the result by identity with LogCollectionStatus constants.
		return DeviceUtil.getLogCollectionStatus(recordsHolder.get(column));
	}

	/**
	 * Function to fetch the Windows device actions
	 * 
	 * @param objectValue
	 *            the source id
	 * @return jsonobject with EVTFILE_SHOW and EVTFILE_ENABLED key-value pair
	 */
	public Object findWindowsDeviceAction(Object objectValue,
			Map<Column, Object> recordsHolder, Map<Object, Object> arguments)
			throws JSONException {
		// EVTFILE_ENABLED is added only when EVTFILE_SHOW is true. Its value then depends on
		// whether the source ID in defaultColumn[0], which must be a Long, is configurable.
		ResponseBuilder status = new ResponseBuilder();
		Column[] defaultColumn = (Column[]) (Column[]) arguments
				.get(ConversionConstants.DEFAULT_ARGS);
		if (UtilHandler.isWindowsActionSupported()) {
			status.addKeyPair("EVTFILE_SHOW", Boolean.TRUE);
			if (DeviceUtil
					.isEvtSourceConfigurable((Long) recordsHolder
							.get(defaultColumn[0]))) {
				status.addKeyPair("EVTFILE_ENABLED", Boolean.TRUE);
			} else {
				status.addKeyPair("EVTFILE_ENABLED", Boolean.FALSE);
			}
		} else {
			status.addKeyPair("EVTFILE_SHOW", Boolean.FALSE);
		}
		return status.getResponseJson();
	}

	/**
	 * Get resource with the given resource key
	 * 
	 * @param key
	 *            - The key to retrieve resource for
	 * @param locale
	 *            - The client locale
	 * @return String representation of resource
	 */
	public static String resolveI18N(String key, Locale locale) {
		// Looks up the key in the resource bundle for the given locale; the converters use it to
		// build localized status texts.
		ADSResourceBundle res = null;
		try {
			res = I18N.getInstance().getBundle(locale);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res.getString(key);
	}

	/**
	 * Get start time,imported time and end time of ELA log import
	 * 
	 */
	public static JSONObject getAppParameter(Long appId,
			Map<Object, Object> arguments) {

		// Loads the AppResources row for appId together with its ELAImportSourceConfigurations and
		// ELAImportLogAudit rows. It then reduces the audit rows to the earliest log start, the
		// latest import start and the latest log end, each formatted in the client time zone.
		Criteria criteria = new Criteria(Column.getColumn("AppResources",
				"APPID"), appId, QueryConstants.EQUAL);
		ArrayList<Long> startTimeList = new ArrayList<Long>();
		ArrayList<Long> importedTimeList = new ArrayList<Long>();
		ArrayList<Long> endTimeList = new ArrayList<Long>();
		// Must be a TimeZone, because it is cast when it is set on the formatter.
		Object cienttimezone = arguments.get("clienttimezone");
		try {
			SimpleDateFormat formatDest = new SimpleDateFormat(
					DateFormatUtil.getDisplayDateformat());
			formatDest.setTimeZone((TimeZone) cienttimezone);
			SelectQueryImpl selectQuery = new SelectQueryImpl(
					Table.getTable("AppResources"));
			DataObject dataObject = PersistenceHandler.getPersistenceLite().get(
					Arrays.asList("AppResources",
							"ELAImportSourceConfigurations",
							"ELAImportLogAudit"), criteria);
			Iterator<Row> running = dataObject
					.getRows("ELAImportLogAudit");
			// No audit rows gives null rather than an empty object.
			if (!running.hasNext()) {
				return null;
			}
			// Null times are skipped column by column. If a column is null in every row, its list
			// stays empty, Collections.min or max throws NoSuchElementException, and the catch
			// below leads to a null result.
			do {
				Row statusRow = (Row) running.next();
				if (statusRow.get("LOG_START_TIME") != null) {
					startTimeList.add((Long) statusRow.get("LOG_START_TIME"));
				}
				if (statusRow.get("START_TIME") != null) {
					importedTimeList.add((Long) statusRow
							.get("START_TIME"));
				}
				if (statusRow.get("LOG_END_TIME") != null) {
					endTimeList.add((Long) statusRow.get("LOG_END_TIME"));
				}
			} while (running.hasNext());

			// Example: rows with LOG_START_TIME 100 and 200 and LOG_END_TIME 500 and 900 give
			// START_TIME from 100 and END_TIME from 900.
			String startTime = formatDest.format(new Date(Collections.min(
					startTimeList).longValue()));
			String importedTime = formatDest.format(new Date(Collections.max(
					importedTimeList).longValue()));
			String endTime = formatDest.format(new Date(Collections.max(
					endTimeList).longValue()));

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("START_TIME", startTime);
			jsonObject.put("IMPORTED_TIME", importedTime);
			jsonObject.put("END_TIME", endTime);
			return jsonObject;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * Maps the collector status code in defaultColumn[0], which must be an Integer, to a JSON
	 * object. It holds STATUS_CODE, a localized STATUS_MSG, a STATUS_TYPE and a progress object.
	 * STATUS_TYPE is 0 for running, 1 for install and upgrade failures, and 2 for transitional and
	 * other states. Some states also carry SUB_STATUS_MSG or TB_SHOOTING_LINK.
	 */
	public Object convertAgentStatus(Object objectValue,
			Map<Column, Object> recordsHolder, Map<Object, Object> arguments) {
		JSONObject status = new JSONObject();
		JSONObject progress = new JSONObject();
		Column[] defaultColumn = (Column[]) (Column[]) arguments
				.get(ConversionConstants.DEFAULT_ARGS);
		Locale locale = (Locale) arguments.get("conversionLocale");
		int value = ((Integer) recordsHolder.get(defaultColumn[0]))
				.intValue();
		try {
			status.put("STATUS_CODE", value);
			// Codes are compared in order against the LogCollectorStatus values, and the first
			// match decides the output.
			if (value == LogCollectorStatus.RUNNING.getStatus()) {
				status.put("STATUS_MSG",
						resolveI18N(
								"ela.remotecollector.status.running",
								locale));
				status.put("STATUS_TYPE", 0);
				progress.put("show", false);
				status.put("progress", progress);
			} else if (value == LogCollectorStatus.STOPPED.getStatus()) {
				status.put("STATUS_MSG",
						resolveI18N(
								"ela.remotecollector.status.stopped",
								locale));
				status.put("STATUS_TYPE", 2);
				progress.put("show", false);
				status.put("progress", progress);
			} else if (value == LogCollectorStatus.CRASHED.getStatus()) {
				status.put("STATUS_MSG",
						resolveI18N(
								"ela.remotecollector.status.agentdown",
								locale));
				status.put("STATUS_TYPE", 2);
				progress.put("show", false);
				status.put("progress", progress);
			} else if (value == LogCollectorStatus.INSTALLFAILED.getStatus()) {
				status.put("STATUS_MSG",
						resolveI18N(
								"ela.remotecollector.status.installationfailed",
								locale));
				status.put("STATUS_TYPE", 1);
				progress.put("show", false);
				status.put("progress", progress);
				status.put(
						"TB_SHOOTING_LINK",
						"/help/StandaloneManagedServer-UserGuide/Help,Questions,andTips/eventlog-tips.html#fimerror5");
			} else if (value == LogCollectorStatus.UPGRADEFAILED.getStatus()) {
				// The three upgrade-failure states share one message and take their link from the
				// COLLECTOR_UPGRADE_FAILED base status code. The access-denied and network-error
				// variants add a sub-message.
				status.put("STATUS_MSG",
						resolveI18N(
								"ela.remotecollector.status.unabletoupgrade",
								locale));
				status.put("STATUS_TYPE", 1);
				progress.put("show", false);
				status.put("progress", progress);
				status.put("TB_SHOOTING_LINK", BaseStatusCode
						.getBaseStatusCode(CommonErrorCodes.COLLECTOR_UPGRADE_FAILED).getTbShootingLink());
			} else if (value == LogCollectorStatus.UPGRADEFAILEDACESSDENIED
					.getStatus()) {
				status.put("STATUS_MSG",
						resolveI18N(
								"ela.remotecollector.status.unabletoupgrade",
								locale));
				status.put(
						"SUB_STATUS_MSG",
						resolveI18N(
								"ela.remotecollector.status.accessdenied",
								locale));
				status.put("STATUS_TYPE", 1);
				progress.put("show", false);
				status.put("progress", progress);
				status.put("TB_SHOOTING_LINK", BaseStatusCode
						.getBaseStatusCode(CommonErrorCodes.COLLECTOR_UPGRADE_FAILED).getTbShootingLink());
			} else if (value == LogCollectorStatus.UPGRADEFAILEDNETWORKERROR
					.getStatus()) {
				status.put("STATUS_MSG",
						resolveI18N(
								"ela.remotecollector.status.unabletoupgrade",
								locale));
				status.put(
						"SUB_STATUS_MSG",
						resolveI18N(
								"ela.remotecollector.status.networkerror",
								locale));
				status.put("STATUS_TYPE", 1);
				progress.put("show", false);
				status.put("progress", progress);
				status.put("TB_SHOOTING_LINK", BaseStatusCode
						.getBaseStatusCode(CommonErrorCodes.COLLECTOR_UPGRADE_FAILED).getTbShootingLink());
			} else if ((value == LogCollectorStatus.INSTALLSCHEDULED.getStatus())
					|| (value == LogCollectorStatus.INSTALLACTIONSTARTED
							.getStatus())
					|| (value == LogCollectorStatus.REMOTEINSTALLREQUEST
							.getStatus())) {
				// Only the install-in-progress states show a progress bar, and it is fixed at 50
				// percent.
				status.put("STATUS_MSG",
						resolveI18N(
								"ela.remotecollector.status.installationprogress",
								locale));
				status.put("STATUS_TYPE", 2);
				progress.put("show", true);
				progress.put("percentage", "50");
				status.put("progress", progress);
			} else if ((value == LogCollectorStatus.UNINSTALLSCHEDULED
					.getStatus())
					|| (value == LogCollectorStatus.UNINSTALLACTIONSTARTED
							.getStatus())) {
				status.put(
						"STATUS_MSG",
						resolveI18N(
								"ela.remotecollector.status.uninstallinprogress",
								locale));
				status.put("STATUS_TYPE", 2);
				progress.put("show", false);
				status.put("progress", progress);
			} else if (value == LogCollectorStatus.STOPSCHEDULED.getStatus()) {
				status.put("STATUS_MSG",
						resolveI18N(
								"ela.remotecollector.status.stopscheduled",
								locale));
				status.put("STATUS_TYPE", 2);
				progress.put("show", false);
				status.put("progress", progress);
			} else if (value == LogCollectorStatus.STOPACTIONSTARTED.getStatus()) {
				status.put("STATUS_MSG",
						resolveI18N(
								"ela.remotecollector.status.stopping",
								locale));
				status.put("STATUS_TYPE", 2);
				progress.put("show", false);
				status.put("progress", progress);
			} else if ((value == LogCollectorStatus.UPGRADESCHEDULED.getStatus())
					|| (value == LogCollectorStatus.FORCEUPGRADESCHEDULED
							.getStatus())
					|| (value == LogCollectorStatus.UPGRADEACTIONSTARTED
							.getStatus())
					|| (value == LogCollectorStatus.UPGRADEREQUESTRAISED
							.getStatus())
					|| (value == LogCollectorStatus.AUTOUPGRADEREQUESTRAISED
							.getStatus())) {
				status.put(
						"STATUS_MSG",
						resolveI18N(
								"ela.remotecollector.status.waitingupgrade",
								locale));
				status.put("STATUS_TYPE", 2);
				progress.put("show", false);
				status.put("progress", progress);
			} else if (value == LogCollectorStatus.RESTARTACTIONSCHEDULED
					.getStatus()) {
				status.put("STATUS_MSG",
						resolveI18N(
								"ela.remotecollector.status.restatscheduled",
								locale));
				status.put("STATUS_TYPE", 2);
				progress.put("show", false);
				status.put("progress", progress);
			} else if (value == LogCollectorStatus.RESTARTACTIONSTARTED
					.getStatus()) {
				status.put("STATUS_MSG",
						resolveI18N(
								"ela.remotecollector.status.restarting",
								locale));
				status.put("STATUS_TYPE", 2);
				progress.put("show", false);
				status.put("progress", progress);
			} else if ((value == LogCollectorStatus.STARTACTIONSCHEDULED
					.getStatus())
					|| (value == LogCollectorStatus.STARTING.getStatus())
					|| (value == LogCollectorStatus.APPROVED.getStatus())) {
				status.put("STATUS_MSG",
						resolveI18N(
								"ela.remotecollector.status.starting",
								locale));
				status.put("STATUS_TYPE", 2);
				progress.put("show", false);
				status.put("progress", progress);
			} else if (value == LogCollectorStatus.ELAUPGRADED.getStatus()) {
				status.put("STATUS_MSG",
						resolveI18N(
								"ela.remotecollector.status.elaupgraded",
								locale));
				status.put("STATUS_TYPE", 2);
				progress.put("show", false);
				status.put("progress", progress);
			} else if (value == LogCollectorStatus.AGENT_ALREADY_INSTALLED
					.getStatus()) {
				status.put(
						"STATUS_MSG",
						resolveI18N(
								"ela.remotecollector.status.agentalreadyinstalled",
								locale));
				status.put("STATUS_TYPE", 2);
				progress.put("show", false);
				status.put("progress", progress);
			} else if (value == LogCollectorStatus.MANUAL_INSTALL.getStatus()) {
				status.put(
						"STATUS_MSG",
						resolveI18N(
								"ela.remotecollector.status.instalmanual",
								locale));
				status.put("STATUS_TYPE", 2);
				progress.put("show", false);
				status.put("progress", progress);
			} else if (value == LogCollectorStatus.START_MANUAL.getStatus()) {
				status.put(
						"STATUS_MSG",
						resolveI18N(
								"ela.remotecollector.status.unabletostart",
								locale));
				status.put("STATUS_TYPE", 2);
				progress.put("show", false);
				status.put("progress", progress);
			} else if (value == LogCollectorStatus.RESTART_MANUAL.getStatus()) {
				status.put(
						"STATUS_MSG",
						resolveI18N(
								"ela.remotecollector.status.unabletorestart",
								locale));
				status.put("STATUS_TYPE", 2);
				progress.put("show", false);
				status.put("progress", progress);
			} else if (value == LogCollectorStatus.STOP_MANUAL.getStatus()) {
				status.put("STATUS_MSG",
						resolveI18N(
								"ela.remotecollector.status.unabletostop",
								locale));
				status.put("STATUS_TYPE", 2);
				progress.put("show", false);
				status.put("progress", progress);
			} else if (value == LogCollectorStatus.INSTALLFAILEDACCESSDENIED
					.getStatus()) {
				status.put("STATUS_MSG",
						resolveI18N(
								"ela.remotecollector.status.installationfailed",
								locale));
				status.put(
						"SUB_STATUS_MSG",
						resolveI18N(
								"ela.remotecollector.status.accessdenied",
								locale));
				status.put("STATUS_TYPE", 1);
				progress.put("show", false);
				status.put("progress", progress);
				status.put(
						"TB_SHOOTING_LINK",
						"/help/StandaloneManagedServer-UserGuide/Help,Questions,andTips/eventlog-tips.html#fimerror1");
			} else if (value == LogCollectorStatus.UPGRADE_CANCELLED.getStatus()) {
				status.put(
						"STATUS_MSG",
						resolveI18N(
								"ela.remotecollector.status.upgradecancelled",
								locale));
				status.put("STATUS_TYPE", 2);
				progress.put("show", false);
				status.put("progress", progress);
			} else if (value == LogCollectorStatus.AUDIT_SERVICE_UNAVAILABLE
					.getStatus()) {
				status.put("STATUS_MSG",
						resolveI18N(
								"Agent.AUDIT_SERVICE_UNAVAILABLE",
								locale));
				status.put("STATUS_TYPE", 2);
				progress.put("show", false);
				status.put("progress", progress);
				status.put(
						"TB_SHOOTING_LINK",
						"/help/StandaloneManagedServer-UserGuide/Help,Questions,andTips/eventlog-tips.html#fimerror2");
			} else if (value == LogCollectorStatus.ACCESS_RESTRICTION_SELINUX
					.getStatus()) {
				status.put("STATUS_MSG",
						resolveI18N(
								"Agent.ACCESS_RESTRICTION_SELINUX",
								locale));
				status.put("STATUS_TYPE", 2);
				progress.put("show", false);
				status.put("progress", progress);
				status.put(
						"TB_SHOOTING_LINK",
						"/help/StandaloneManagedServer-UserGuide/Help,Questions,andTips/eventlog-tips.html#fimerror3");
			} else if (value == LogCollectorStatus.PLATFORM_NOT_SUPPORTED
					.getStatus()) {
				status.put("STATUS_MSG",
						resolveI18N(
								"Agent.INCOMPATIBLE_PLATFORM",
								locale));
				status.put("STATUS_TYPE", 2);
				progress.put("show", false);
				status.put("progress", progress);
				status.put(
						"TB_SHOOTING_LINK",
						"/help/StandaloneManagedServer-UserGuide/Help,Questions,andTips/eventlog-tips.html#fimerror6");
			} else if (value == LogCollectorStatus.SSH_CONNECTION_FAILURE
					.getStatus()) {
				status.put(
						"STATUS_MSG",
						resolveI18N(
								"Agent.SSH_CONNECTION_FAILURE",
								locale));
				status.put("STATUS_TYPE", 2);
				progress.put("show", false);
				status.put("progress", progress);
			} else {
				// Any code not matched above is shown with the running message and STATUS_TYPE 0.
				status.put("STATUS_MSG",
						resolveI18N(
								"ela.remotecollector.status.running",
								locale));
				status.put("STATUS_TYPE", 0);
				progress.put("show", false);
				status.put("progress", progress);
			}
		} catch (Exception e) {
			// A failure while filling the JSON, including a failed message lookup, is printed, and
			// the partly filled object is still returned.
			e.printStackTrace();
		}

		return status;
	}

	public Object setArrow(Object objectValue,
			Map<Column, Object> recordsHolder, Map<Object, Object> arguments) {
		// Always true, whatever the row holds.
		return Boolean.valueOf(true);
	}

	public Object getPlatformName(Object objectValue,
			Map<Column, Object> recordsHolder, Map<Object, Object> arguments) {
		// The platform name is looked up from the cell value, which must be a Long platform ID.
		return LCPlatforms.getLCPlatform((Long) objectValue).getPlatFormName();
	}

	public Object getAgentType(Object objectValue,
			Map<Column, Object> recordsHolder, Map<Object, Object> arguments) {
		Column[] defaultColumn = (Column[]) (Column[]) arguments
				.get(ConversionConstants.DEFAULT_ARGS);
		// Reads the platform ID from defaultColumn[0] rather than from the cell value, and returns
		// that platform's default OS.
		Long platform_id = (Long) recordsHolder.get(defaultColumn[0]);
		return LCPlatforms.getLCPlatform(platform_id).getDefOS();
	}

}
