package com.calvodex.itsf.onpremise;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.calvodex.itsf.common.importlog.datasource.ITSFFormatUtil;
import com.calvodex.itsf.common.logsource.device.util.DeviceUtil;
import com.calvodex.itsf.common.settings.customparser.callback.ClpActionCallBacks;
import com.calvodex.itsf.common.settings.customparser.handler.ClpActions;
import com.calvodex.itsf.common.settings.customparser.util.ClpDbUtil;
import com.calvodex.itsf.common.settings.customparser.util.ClpUtils;
import com.calvodex.itsf.common.util.DateFormatUtil;
import com.calvodex.itsf.common.util.PersistenceHandler;
import com.calvodex.itsf.onpremise.table.datasource.ESDataSource;
import com.zoho.za.dae.elastic.LogIndexer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The custom log parser actions of this server (CUSTOM_LOG_PARSER_ACTION_IMPL_CLASS), with the
 * plain callbacks. A parser format is found in the log index by its report id: the FormatDetails
 * FORMATID that its logs carry as "formatid".
 */
public class ClpActionsImpl extends ClpActions {

	private static final Logger LOGGER = Logger.getLogger(ClpActionsImpl.class.getName());

	/**
	 * How many logs of a format are read to learn its indexed fields.
	 */
	private static final int FIELD_SAMPLE_SIZE = 100;

	/**
	 * How far back the index is searched when the request gives no time range: 30 days, so that old,
	 * archived indices are not restored just to answer.
	 */
	private static final long DEFAULT_RANGE = 30L * 24 * 60 * 60 * 1000;

	public ClpActionsImpl() {
		super(new ClpActionCallBacks());
	}

	/**
	 * The logs of the format named formatName in the request, of the host hostName when given, between
	 * startTime and endTime (milliseconds; by default the last 30 days): how many there are
	 * (EVENT_COUNT), when the last one came (LAST_EVENT_TIME, in the user's time zone, with
	 * LAST_EVENT_TIME_MS), and how many parser rules the format has (RULE_COUNT).
	 */
	@Override
	public JSONObject getEventInfo(TimeZone timeZone, JSONObject request) throws JSONException, DataAccessException {
		String formatName = request.getString("formatName");
		JSONObject info = new JSONObject();
		info.put("formatName", formatName);
		info.put("formatDispName", getFormatDetailsDesc(ClpUtils.getFormatDetailsFormat(formatName)));
		info.put("RULE_COUNT", getRuleCount(formatName));

		// Stays 0 when the format has no report id or the search fails, so EVENT_COUNT is always
		// present.
		long count = 0;
		// Only the newest log is fetched, for LAST_EVENT_TIME; the total hit count still covers
		// every matching log.
		SearchResponse response = search(request, 1);
		if (response != null) {
			count = response.getHits().getTotalHits();
			List<Map<String, Object>> logs = ESDataSource.getListFromSearchResponse(response);
			// With no log, or no time field on it, both LAST_EVENT_TIME keys are left out of the
			// result.
			if (!logs.isEmpty() && logs.get(0).get(LogIndexer.TIME_FIELD) != null) {
				long time = Long.parseLong(logs.get(0).get(LogIndexer.TIME_FIELD).toString());
				// SimpleDateFormat is not thread-safe, so each call makes its own. English keeps
				// month and day names the same whatever the server locale is.
				SimpleDateFormat format = new SimpleDateFormat(DateFormatUtil.getDisplayDateformat(), Locale.ENGLISH);
				format.setTimeZone(timeZone);
				info.put("LAST_EVENT_TIME", format.format(new Date(time)));
				info.put("LAST_EVENT_TIME_MS", time);
			}
		}
		info.put("EVENT_COUNT", count);
		return info;
	}

	/**
	 * The latest logs (newest first, at most size) of the format named formatName in the request,
	 * of the host hostName when given, between startTime and endTime (milliseconds; by default the
	 * last 30 days).
	 */
	static List<Map<String, Object>> getLogs(JSONObject request, int size) throws JSONException, DataAccessException {
		return ESDataSource.getListFromSearchResponse(search(request, size));
	}

	/**
	 * The index search for getLogs, with the total count; null when the format has no report id or
	 * the search fails.
	 */
	private static SearchResponse search(JSONObject request, int size) throws JSONException, DataAccessException {
		BoolQueryBuilder query = getFormatQuery(request.getString("formatName"));
		if (query == null) {
			return null;
		}
		String hostName = request.optString("hostName");
		if (!hostName.isEmpty()) {
			Long hostId = DeviceUtil.getDeviceId(hostName);
			// An unknown host name filters on -1 rather than dropping the filter, so the search
			// stays limited to that host and does not return the logs of every host.
			query.must(QueryBuilders.termQuery("hostid", String.valueOf(hostId == null ? -1L : hostId)));
		}
		// Either bound may be given alone. The missing start is counted back from the end: with
		// only endTime = E, the range is E - 2,592,000,000 ms up to E.
		long endTime = request.optLong("endTime", System.currentTimeMillis());
		long startTime = request.optLong("startTime", endTime - DEFAULT_RANGE);
		query.must(QueryBuilders.rangeQuery(LogIndexer.TIME_FIELD).from(startTime).to(endTime));
		return ESDataSource.getResult(null, query, startTime, endTime, 1, size, LogIndexer.TIME_FIELD, false, null);
	}

	/**
	 * The DESCRIPTION of the format in FormatDetails, or the name itself when it has none.
	 */
	@Override
	protected String getFormatDetailsDesc(String formatName) {
		try {
			Criteria criteria = new Criteria(Column.getColumn("FormatDetails", "FORMATNAME"), formatName, QueryConstants.EQUAL);
			DataObject dobj = PersistenceHandler.getPersistence().get("FormatDetails", criteria);
			Object description = dobj.getFirstValue("FormatDetails", "DESCRIPTION");
			if (description != null && !description.toString().isEmpty()) {
				return description.toString();
			}
		}
		catch (Exception e) {
			// Any failure, an absent row included, falls back to the format name below.
			LOGGER.log(Level.INFO, "Unable to read the description of format " + formatName, e);
		}
		return formatName;
	}

	/**
	 * The fields, in upper case, of the logs of the format in the index (a sample of its latest logs
	 * of the last 30 days), with HOSTNAME when they carry a host; empty when the format has no such
	 * logs.
	 */
	@Override
	protected List<String> getIndexedFields(String formatName) {
		// Keeps the order in which fields are first seen. Field names that differ only in case
		// become a single entry.
		Set<String> fields = new LinkedHashSet<>();
		try {
			// Only the latest FIELD_SAMPLE_SIZE logs are read, so a field found only in older logs
			// is not offered.
			for (Map<String, Object> log : getLogs(new JSONObject().put("formatName", formatName), FIELD_SAMPLE_SIZE)) {
				for (String field : log.keySet()) {
					// The English locale keeps the upper case the same on any server; under a
					// Turkish locale "id" would otherwise become "İD".
					fields.add(field.toUpperCase(Locale.ENGLISH));
				}
			}
		}
		catch (DataAccessException e) {
			// When the index cannot be read, the list stays empty.
			LOGGER.log(Level.INFO, "Unable to read the fields of format " + formatName, e);
		}
		// A log's host is offered to the criteria as HOSTNAME, whose values are host ids (a rule
		// stores it as HOSTID again).
		if (fields.contains("HOSTID")) {
			fields.add("HOSTNAME");
		}
		return new ArrayList<>(fields);
	}

	/**
	 * The index query for the logs of a parser format; null when the format has no report id.
	 */
	private static BoolQueryBuilder getFormatQuery(String formatName) {
		try {
			long reportId = ITSFFormatUtil.getReportID(ClpUtils.getFormatDetailsFormat(formatName));
			// A negative report id means the format has none, so there is nothing to search for.
			if (reportId < 0) {
				return null;
			}
			// The report id is matched as a string term.
			return QueryBuilders.boolQuery().must(QueryBuilders.termQuery("formatid", String.valueOf(reportId)));
		}
		catch (DataAccessException e) {
			LOGGER.log(Level.INFO, "Unable to read the report id of format " + formatName, e);
			return null;
		}
	}

	/**
	 * How many custom parser rules the format has, in any locale.
	 */
	private static int getRuleCount(String formatName) throws DataAccessException {
		DataObject rules = ClpDbUtil.getRulesDataObject(formatName, null, true);
		// A data object without the Parser_Rules table means the format has no rules, so the count
		// is 0.
		return rules.containsTable("Parser_Rules") ? rules.size("Parser_Rules") : 0;
	}
}
