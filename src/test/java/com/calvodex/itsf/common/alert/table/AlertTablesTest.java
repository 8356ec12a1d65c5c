/*
 * Checks the alert tables that the client table servlet serves for a posted JSON request: table 10
 * lists alert profiles, table 11 lists the predefined alert reports of a log type, and table 12
 * lists the alert reports of a compliance policy. Each test first saves profiles whose names end
 * in a run-unique suffix, so a search on that suffix sees only its own rows in the shared
 * database. It then compares row counts, sort order and the display values of single cells.
 */
package com.calvodex.itsf.common.alert.table;

import static com.calvodex.itsf.common.client.alert.AlertTestSupport.compliancePolicy;
import static com.calvodex.itsf.common.client.alert.AlertTestSupport.customProfile;
import static com.calvodex.itsf.common.client.alert.AlertTestSupport.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvodex.itsf.StartedProgram;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class AlertTablesTest
{
	/**
	 * Returns the answer whatever its status, so callers can check error codes; calls that must
	 * succeed go through rows instead.
	 */
	private static JSONObject call(String request) throws Exception
	{
		return new JSONObject(StartedProgram.post("/ClientTableServlet", Map.of("request", request)));
	}

	/**
	 * Fails with the whole answer as the message unless STATUS_CODE is 0, then gives the row array
	 * under "response".
	 */
	private static JSONArray rows(JSONObject answer)
	{
		assertEquals(0, answer.getInt("STATUS_CODE"), answer.toString());
		return answer.getJSONArray("response");
	}

	/**
	 * Saves a custom TROUBLE profile with an empty mail address, enabled or disabled as asked,
	 * through the shared alert test helpers.
	 */
	private static void saveProfile(String name, boolean enabled) throws Exception
	{
		save(customProfile(name, "TROUBLE", "", 1).put("IS_ENABLED", enabled));
	}

	@Test
	void alertTablesServeSearchedSortedAndEmptyPages() throws Exception
	{
		String suffix = StartedProgram.unique();
		saveProfile("tblA-" + suffix, true);
		saveProfile("tblB-" + suffix, false);
		// The search column is also the sort column, sorted descending, so "tblB-" plus the suffix
		// comes before "tblA-" plus the same suffix.
		String search = "\"SEARCH_COLUMN\":\"ITSAlertProfileConfigurations.ALERT_PROFILE_NAME\",\"SORT_COLUMN\":\"ITSAlertProfileConfigurations.ALERT_PROFILE_NAME\",\"SORT_ORDER\":\"desc\"";
		JSONArray profiles = rows(call("{\"TABLE_ID\":10," + search + ",\"SEARCH_VALUE\":\"" + suffix + "\"}"));
		assertEquals(2, profiles.length());
		assertEquals("tblB-" + suffix, profiles.getJSONObject(0).getString("ITSAlertProfileConfigurations_ALERT_PROFILE_NAME"));
		// The disabled profile carries disabledRow true; the enabled one comes second and shows
		// its severity, type and source group as display text.
		assertTrue(profiles.getJSONObject(0).getBoolean("disabledRow"));
		assertEquals("Trouble", profiles.getJSONObject(1).getString("ITSAlertProfileConfigurations_ALERT_SEVERITY"));
		assertEquals("Custom", profiles.getJSONObject(1).getString("ITSAlertProfileConfigurations_ALERT_TYPE"));
		assertEquals("DefaultGroup", profiles.getJSONObject(1).getString("ITSAlertProfileConfigurations_ALERT_SOURCES"));
		// A search value that no row contains gives an empty page with status 0, not an error.
		assertEquals(0, rows(call("{\"TABLE_ID\":10," + search + ",\"SEARCH_VALUE\":\"none-" + suffix + "\"}")).length());

		search = "\"SEARCH_COLUMN\":\"ITSAlertVsReportMapping.ALERT_NAME\",\"SORT_COLUMN\":\"ITSAlertVsReportMapping.ALERT_NAME\",\"SORT_ORDER\":\"desc\"";
		// Without a search, log type 1 with repType -1 has at least three reports; the search
		// "USER" below matches "Windows user accounts deleted", so matching ignores case.
		assertTrue(rows(call("{\"TABLE_ID\":11,\"logType\":1,\"repType\":-1}")).length() >= 3);
		JSONArray predefined = rows(call("{\"TABLE_ID\":11,\"logType\":1,\"repType\":-1," + search + ",\"SEARCH_VALUE\":\"USER\"}"));
		assertEquals(2, predefined.length());
		assertEquals("Windows user accounts deleted", predefined.getJSONObject(0).getString("ITSAlertVsReportMapping_ALERT_NAME"));
		// ALERT_FIELDS holds objects with a KEY, and the third one of the first row is eventid.
		assertEquals("eventid", predefined.getJSONObject(0).getJSONArray("ITSAlertVsReportMapping_ALERT_FIELDS").getJSONObject(2).getString("KEY"));
		// Log type 2 has no report whose name contains "user".
		assertEquals(0, rows(call("{\"TABLE_ID\":11,\"logType\":2,\"repType\":-1," + search + ",\"SEARCH_VALUE\":\"user\"}")).length());

		// The first id returned is the policy id; that policy has three reports, and two of them
		// contain "user".
		long policyId = compliancePolicy("tblP-" + suffix)[0];
		assertEquals(3, rows(call("{\"TABLE_ID\":12,\"complianceID\":" + policyId + "}")).length());
		JSONArray compliance = rows(call("{\"TABLE_ID\":12,\"complianceID\":" + policyId + "," + search + ",\"SEARCH_VALUE\":\"user\"}"));
		assertEquals(2, compliance.length());
		// Descending by name, "Windows user accounts deleted" comes before "Windows user accounts
		// created".
		assertEquals("Windows user accounts created", compliance.getJSONObject(1).getString("ITSAlertVsReportMapping_ALERT_NAME"));
		assertEquals(0, rows(call("{\"TABLE_ID\":12,\"complianceID\":" + policyId + "," + search + ",\"SEARCH_VALUE\":\"unix\"}")).length());
	}

	@Test
	void profileViewAndPolicyFilterNarrowTheRows() throws Exception
	{
		String suffix = StartedProgram.unique();
		saveProfile("tblC-" + suffix, true);
		saveProfile("tblD-" + suffix, false);
		// PROFILE_VIEW "disabled" keeps only the one disabled profile of the two saved with this
		// suffix.
		JSONArray disabled = rows(call("{\"TABLE_ID\":10,\"PROFILE_VIEW\":\"disabled\",\"SEARCH_COLUMN\":\"ITSAlertProfileConfigurations.ALERT_PROFILE_NAME\",\"SEARCH_VALUE\":\"" + suffix + "\"}"));
		assertEquals(1, disabled.length());
		assertFalse(disabled.getJSONObject(0).getBoolean("ITSAlertProfileConfigurations_IS_ENABLED"));
		// Table 12 without a complianceID is answered with status 7427 instead of rows.
		assertEquals(7427, call("{\"TABLE_ID\":12}").getInt("STATUS_CODE"));
	}
}
