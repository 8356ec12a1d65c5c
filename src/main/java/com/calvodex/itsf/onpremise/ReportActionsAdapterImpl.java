package com.calvodex.itsf.onpremise;

import com.calvodex.itsf.common.factory.ReportActionsAdapter;
import com.calvodex.itsf.common.importlog.datasource.ITSFFormatUtil;
import com.calvodex.itsf.common.logsource.constants.DeviceCategory;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Report links of the device table (REPORT_ACTIONS_IMPL).
 */
public class ReportActionsAdapterImpl implements ReportActionsAdapter {

	private static final Logger LOGGER = Logger.getLogger(ReportActionsAdapterImpl.class.getName());

	/**
	 * Gives each device row the id of the reports of its logs (REPORT_ID): the FormatDetails id of the
	 * default log format of its category (HostDetails_TYPE). Rows whose format has no reports get
	 * none.
	 */
	@Override
	public JSONArray customizeSearchResults(JSONArray searchResults) {
		// The cache lives for one call, so each category's report id is looked up once per call.
		Map<String, Long> reportIds = new HashMap<>();
		try {
			for (int index = 0; index < searchResults.length(); index++) {
				JSONObject row = searchResults.getJSONObject(index);
				// A row without the key gives null, not an empty string, and is skipped.
				String type = row.optString("HostDetails_TYPE", null);
				if (type == null) {
					continue;
				}
				Long reportId = reportIds.get(type);
				if (reportId == null) {
					reportId = ITSFFormatUtil.getReportID(DeviceCategory.getDefaultLogFormat(type));
					reportIds.put(type, reportId);
				}
				// A negative id means the format has no reports.
				if (reportId >= 0) {
					row.put("REPORT_ID", reportId);
				}
			}
		}
		catch (Exception e) {
			// Rows handled before the failure keep their REPORT_ID. The array is changed in place
			// and returned.
			LOGGER.log(Level.INFO, "Unable to resolve report ids", e);
		}
		return searchResults;
	}
}
