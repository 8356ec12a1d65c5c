/*
 * Turns format names and ids into FORMAT_IDENTITY values, picks the configuration handler for each
 * identity, and builds the collection details a log collector receives for one device. getFormat
 * is the normalising step: getAgentLogFormatId calls it before it checks AGENT_FORMATS, while
 * getFormatConfigHandler matches only exact identities, so callers are expected to pass
 * getFormat's result to it. getLogColDetails reads the formats bound to a collector, sends each
 * one to an RLCDataUtil store helper, and then adds applications and add-ons. The class keeps no
 * mutable state, and a failed lookup gives null or a partial result instead of an exception.
 */
package com.calvodex.itsf.onpremise;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.factory.ITSFLogFormatsAdapter;
import com.calvodex.itsf.common.logcollection.logcollector.request.RLCDataUtil;
import com.calvodex.itsf.common.logsource.addon.config.VCenterConfigHandler;
import com.calvodex.itsf.common.logsource.application.config.MSSQLAppConfigHandler;
import com.calvodex.itsf.common.logsource.application.config.OPMAppConfigHandler;
import com.calvodex.itsf.common.logsource.application.config.OracleAppConfigHandler;
import com.calvodex.itsf.common.logsource.application.config.PMPAppConfigHandler;
import com.calvodex.itsf.common.logsource.application.config.PrinterAppConfigHandler;
import com.calvodex.itsf.common.logsource.application.config.SyslogAppConfigHandler;
import com.calvodex.itsf.common.logsource.application.config.TerminalAppConfigHandler;
import com.calvodex.itsf.common.logsource.base.config.LSConfigActions;
import com.calvodex.itsf.common.logsource.constants.AgentLogFormats;
import com.calvodex.itsf.common.logsource.constants.DeviceCategoryConstants;
import com.calvodex.itsf.common.logsource.constants.LogFormatConstants;
import com.calvodex.itsf.common.logsource.constants.LogFormats;
import com.calvodex.itsf.common.logsource.device.config.IBMDeviceConfigHandler;
import com.calvodex.itsf.common.logsource.device.config.SyslogDeviceConfigHandler;
import com.calvodex.itsf.common.logsource.device.config.WindowsDeviceConfigHandler;
import com.calvodex.itsf.common.logsource.fim.config.FIMConfigHandler;
import com.calvodex.itsf.common.logsource.logformat.LogFormatHandler;
import com.calvodex.itsf.common.settings.customparser.util.ClpUtils;
import com.calvodex.itsf.common.util.JSONUtil;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log formats of this server (LOGFORMATS_IMPL): the names that ELALogFormatDetails knows
 * (FORMAT_IDENTITY), which configuration handler adds each of them to a host, and what a log
 * collector is told about the formats configured on a device.
 */
public class ITSFLogFormatsAdapterImpl implements ITSFLogFormatsAdapter {

	private static final Logger LOGGER = Logger.getLogger(ITSFLogFormatsAdapterImpl.class.getName());

	/**
	 * Application formats read by the log collector agents; each has a report id in FormatDetails.
	 */
	private static final List<String> AGENT_FORMATS = Arrays.asList(LogFormatConstants.ORACLE, LogFormatConstants.MSSQL,
			LogFormatConstants.TERMINAL, LogFormatConstants.PRINTER, LogFormatConstants.PMP, LogFormatConstants.OPM,
			LogFormatConstants.SYSLOGAPP, LogFormatConstants.ADAP);

	/**
	 * Returns the FORMAT_IDENTITY for a format given by its id (digits), its identity in any case, or
	 * a custom parser format name; any other name is returned unchanged.
	 */
	@Override
	public String getFormat(String format) {
		// A null format gives null, so getAgentLogFormatId(null) ends with
		// AGENT_FORMATS.contains(null), which is false, and it returns null.
		if (format == null) {
			return null;
		}
		// The isEmpty guard is needed because allMatch on an empty stream is true, so an empty
		// string would otherwise reach Long.valueOf("") and throw NumberFormatException.
		if (!format.isEmpty() && format.chars().allMatch(Character::isDigit)) {
			String name = LogFormatHandler.getFormatName(Long.valueOf(format));
			// An id with no known name comes back as its own digits, e.g. "99" stays "99", and
			// getFormatConfigHandler then rejects it with 7427.
			return name != null ? name : format;
		}
		// The name is first tried as an identity, then as a custom parser format that ClpUtils
		// maps to its FormatDetails format, and that result is looked up the same way.
		String identity = findIdentity(format);
		if (identity == null) {
			identity = findIdentity(ClpUtils.getFormatDetailsFormat(format));
		}
		// A name that neither lookup finds is returned as given, so the caller decides what an
		// unknown format means.
		return identity != null ? identity : format;
	}

	/**
	 * Any exception from the query or from reading the first value is logged and becomes null, so
	 * getFormat moves on to its next step instead of failing.
	 */
	private static String findIdentity(String name) {
		try {
			// The trailing false makes the EQUAL match ignore case, and the value returned is the
			// stored spelling of FORMAT_IDENTITY, not the caller's spelling.
			Criteria criteria = new Criteria(Column.getColumn("ELALogFormatDetails", "FORMAT_IDENTITY"), name, QueryConstants.EQUAL, false);
			DataObject dobj = PersistenceHandler.getPersistence().get("ELALogFormatDetails", criteria);
			return (String) dobj.getFirstValue("ELALogFormatDetails", "FORMAT_IDENTITY");
		}
		catch (Exception e) {
			LOGGER.log(Level.INFO, "Unable to look up log format " + name, e);
			return null;
		}
	}

	/**
	 * The configuration handler of a format identity; an unknown format is status 7427.
	 */
	@Override
	public LSConfigActions getFormatConfigHandler(String format) throws BaseStatusCode {
		// Null is rejected before the switch because a switch on a null String throws
		// NullPointerException.
		if (format == null) {
			throw BaseStatusCode.getBaseStatusCode(7427);
		}
		// Cases compare exact strings, so a differently cased name falls to default and becomes
		// 7427. SYSLOG and UNIX share the syslog device handler, and the AS400 device category
		// constant is matched here as if it were a format.
		switch (format) {
			case LogFormatConstants.ORACLE:
				return OracleAppConfigHandler.getInstance();
			case LogFormatConstants.MSSQL:
				return MSSQLAppConfigHandler.getInstance();
			case LogFormatConstants.TERMINAL:
				return TerminalAppConfigHandler.getInstance();
			case LogFormatConstants.PRINTER:
				return PrinterAppConfigHandler.getInstance();
			case LogFormatConstants.PMP:
				return PMPAppConfigHandler.getInstance();
			case LogFormatConstants.OPM:
				return OPMAppConfigHandler.getInstance();
			case LogFormatConstants.SYSLOGAPP:
				return SyslogAppConfigHandler.getInstance();
			case LogFormatConstants.FIM:
				return FIMConfigHandler.getInstance();
			case LogFormatConstants.VCENTER:
				return VCenterConfigHandler.getInstance();
			case LogFormatConstants.WINDOWS:
				return WindowsDeviceConfigHandler.getInstance();
			case LogFormatConstants.SYSLOG:
			case LogFormatConstants.UNIX:
				return SyslogDeviceConfigHandler.getInstence();
			case DeviceCategoryConstants.AS400:
				return IBMDeviceConfigHandler.getInstence();
			default:
				throw BaseStatusCode.getBaseStatusCode(7427);
		}
	}

	/**
	 * The report id (FormatDetails.FORMATID) of an application format read by the collector agents,
	 * or null for any other format.
	 */
	@Override
	public Long getAgentLogFormatId(String format) {
		// Normalising first lets ids and names in any case resolve, e.g. a lower-case ORACLE
		// spelling maps to its stored identity before the list check.
		String identity = getFormat(format);
		// A format outside AGENT_FORMATS, such as WINDOWS, returns null without consulting
		// AgentLogFormats.
		if (!AGENT_FORMATS.contains(identity)) {
			return null;
		}
		Long formatId = AgentLogFormats.getFormatId(identity);
		// A missing id and a negative id both become null, so callers only need to test for null.
		return (formatId == null || formatId < 0) ? null : formatId;
	}

	/**
	 * Builds an IN criteria on ELAConfiguredLogFormats.FORMAT_ID that covers the ids of the SYSLOG
	 * and UNIX formats. A format whose id LogFormats does not know is skipped.
	 */
	@Override
	public Criteria getConfiguredSyslogFormatsCriteria() {
		// The set keeps a single entry if both formats map to the same id, and it keeps them in
		// SYSLOG, UNIX order.
		Set<Long> formatIds = new LinkedHashSet<>();
		for (String format : new String[] { LogFormatConstants.SYSLOG, LogFormatConstants.UNIX }) {
			Long formatId = LogFormats.getFormatID(format);
			if (formatId != null) {
				formatIds.add(formatId);
			}
		}
		return new Criteria(Column.getColumn("ELAConfiguredLogFormats", "FORMAT_ID"), formatIds.toArray(new Long[formatIds.size()]), QueryConstants.IN);
	}

	/**
	 * The CONFIGUREDCOLLECTIONS a collector is sent for one device: per format of the device bound to
	 * this collector, its store ("WINDOWS", "SYSLOG" or "FIM"), then the device's applications
	 * ("APPLICATION") and syslog add-ons ("ADDON"). Empty when nothing is configured.
	 */
	@Override
	public JSONObject getLogColDetails(Long collectorID, Long deviceID) {
		// The details object is created outside the try, so a failure part way returns whatever
		// was added before it, never null.
		JSONObject details = new JSONObject();
		try {
			SelectQuery query = new SelectQueryImpl(Table.getTable("ELAConfiguredLogFormats"));
			// The inner join keeps only formats that have a collection row, and the criteria below
			// require both the device and the collector to match.
			query.addJoin(new Join("ELAConfiguredLogFormats", "ELAConfiguredLogCollection", new String[] { "FORMAT_CONFIG_ID" }, new String[] { "FORMAT_CONFIG_ID" }, Join.INNER_JOIN));
			query.addSelectColumn(Column.getColumn("ELAConfiguredLogFormats", "*"));
			query.addSelectColumn(Column.getColumn("ELAConfiguredLogCollection", "*"));
			Criteria criteria = new Criteria(Column.getColumn("ELAConfiguredLogFormats", "DEVICE_ID"), deviceID, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("ELAConfiguredLogCollection", "COLLECTOR_ID"), collectorID, QueryConstants.EQUAL));
			query.setCriteria(criteria);
			DataObject dobj = PersistenceHandler.getPersistence().get(query);
			// Each FORMAT_ID is kept once, in first-seen order, so a format on several configured
			// rows is sent once.
			Set<Long> formatIds = new LinkedHashSet<>();
			Iterator<?> itr = dobj.getRows("ELAConfiguredLogFormats");
			while (itr.hasNext()) {
				formatIds.add((Long) ((Row) itr.next()).get("FORMAT_ID"));
			}
			for (Long formatId : formatIds) {
				String format = LogFormats.getFormat(formatId);
				if (LogFormatConstants.WINDOWS.equals(format)) {
					putIfPresent(details, "WINDOWS", RLCDataUtil.getWinLogStoreDetail(collectorID, deviceID, formatId));
				} else if (LogFormatConstants.SYSLOG.equals(format) || LogFormatConstants.UNIX.equals(format)) {
					putIfPresent(details, "SYSLOG", getSysLogStoreDetail(collectorID, deviceID, formatId));
				} else if (LogFormatConstants.FIM.equals(format)) {
					putIfPresent(details, "FIM", RLCDataUtil.getFIMDetail(collectorID, deviceID));
				}
			}
			// Applications and add-ons are added even when no format row matched this collector,
			// and an exception from either ends in the catch below.
			addSysAppDetail(collectorID, deviceID, details);
			// optJSONArray yields null when ADDON is absent or is not an array.
			JSONArray addons = RLCDataUtil.getAddonDetails(deviceID).optJSONArray("ADDON");
			if (!JSONUtil.isEmpty(addons)) {
				details.put("ADDON", addons);
			}
		}
		catch (Exception e) {
			// Failures are logged at INFO only, and the caller receives the partial details.
			LOGGER.log(Level.INFO, "Unable to collect the log collections of device " + deviceID, e);
		}
		return details;
	}

	/**
	 * RLCDataUtil.getSysLogStoreDetail expects a row to exist; a device whose syslog store is
	 * disabled has none, and then has no syslog store to send.
	 */
	private static JSONObject getSysLogStoreDetail(Long collectorID, Long deviceID, Long formatId) throws JSONException, DataAccessException {
		try {
			// Only NoSuchElementException is turned into null. Any other exception propagates and
			// stops the format loop in getLogColDetails.
			return RLCDataUtil.getSysLogStoreDetail(collectorID, deviceID, formatId);
		}
		catch (java.util.NoSuchElementException e) {
			return null;
		}
	}

	private static void putIfPresent(JSONObject details, String key, JSONObject value) throws JSONException {
		// Keys with no usable value are left out instead of being sent as empty objects.
		if (!JSONUtil.isEmpty(value)) {
			details.put(key, value);
		}
	}

	/**
	 * Puts under "APPLICATION" the applications (AppResources rows) of the device, in the form the
	 * application sync sends them; nothing is put when the device has none.
	 */
	@Override
	public void addSysAppDetail(Long collectorID, Long deviceID, JSONObject logColDetailsJSON) throws JSONException, DataAccessException {
		Criteria criteria = new Criteria(Column.getColumn("AppResources", "HOSTID"), deviceID, QueryConstants.EQUAL);
		DataObject dobj = PersistenceHandler.getPersistence().get("AppResources", criteria);
		JSONArray applications = new JSONArray();
		Iterator<?> itr = dobj.getRows("AppResources");
		while (itr.hasNext()) {
			Row row = (Row) itr.next();
			Long formatId = (Long) row.get("FORMATID");
			JSONObject application = new JSONObject();
			application.put("FORMATID", formatId);
			application.put("APPID", row.get("APPID"));
			// The TYPE key carries the FGROUP column, while APP_CATEGORY, set below, carries the
			// TYPE column.
			application.put("TYPE", row.get("FGROUP"));
			application.put("STORE_INFO", RLCDataUtil.getAppStoreDetails(collectorID, deviceID, formatId));
			application.put("APP_CATEGORY", row.get("TYPE"));
			applications.put(application);
		}
		// With no AppResources rows the APPLICATION key is left absent, not set to an empty array.
		if (applications.length() > 0) {
			logColDetailsJSON.put("APPLICATION", applications);
		}
	}
}
