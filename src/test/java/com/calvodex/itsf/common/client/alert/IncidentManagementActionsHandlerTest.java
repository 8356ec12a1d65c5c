/*
 * Tests the incident management handler against a help desk tool whose rows this class inserts
 * itself. BeforeAll stores a tool, a connected configuration and the link between them, and keeps
 * the generated keys in static fields. AfterAll uses those keys to remove them, clearing the
 * profile mappings that SAVE_PROFILES wrote before the configuration they point to. The profiles
 * helper reads the tool's GET_PROFILES response, which both the listing test and the selection
 * test use to check the stored state.
 */
package com.calvodex.itsf.common.client.alert;

import static com.calvodex.itsf.common.client.alert.AlertTestSupport.call;
import static com.calvodex.itsf.common.client.alert.AlertTestSupport.count;
import static com.calvodex.itsf.common.client.alert.AlertTestSupport.customProfile;
import static com.calvodex.itsf.common.client.alert.AlertTestSupport.operation;
import static com.calvodex.itsf.common.client.alert.AlertTestSupport.predefinedProfile;
import static com.calvodex.itsf.common.client.alert.AlertTestSupport.removeProfile;
import static com.calvodex.itsf.common.client.alert.AlertTestSupport.save;
import static com.calvodex.itsf.common.client.alert.AlertTestSupport.sql;
import static com.calvodex.itsf.common.client.alert.AlertTestSupport.uniqueName;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class IncidentManagementActionsHandlerTest
{
	private static final String PATH = "/IncidentManagementActionsHandler";
	/**
	 * The tool name is unique to the run, so GET_PROFILES and SAVE_PROFILES touch only this
	 * class's tool when several runs share the database.
	 */
	private static final String TOOL = uniqueName("tool");

	/**
	 * These hold generated keys set once in BeforeAll and read by AfterAll.
	 */
	private static long tool;
	private static long configuration;

	/**
	 * The help desk tool and its connection are set up by the framework's incident management,
	 * which this program does not hold; the test puts in what it would have stored.
	 */
	@BeforeAll
	static void configureTool() throws Exception
	{
		tool = sql("INSERT INTO ADSIncidentManagementCenter (TOOL_NAME, TOOL_DISPLAY_KEY) VALUES (?, 'Help desk')", TOOL);
		// CONNECTION_STATUS TRUE is the value GET_CONFIGURATION is expected to report as
		// Connected.
		configuration = sql("INSERT INTO ADSIncidentToolConfiguration (SERVER_NAME, CONNECTION_STATUS) VALUES ('helpdesk.example.com', TRUE)");
		sql("INSERT INTO ADSIncidentToolVsConfig (TOOL_ID, CONFIG_ID) VALUES (?, ?)", tool, configuration);
	}

	@AfterAll
	static void removeTool() throws Exception
	{
		// Mappings are deleted first because they name the configuration that is deleted next.
		sql("DELETE FROM ITSIncidentToProfileMapping WHERE CONFIG_ID = ?", configuration);
		sql("DELETE FROM ADSIncidentToolConfiguration WHERE CONFIG_ID = ?", configuration);
		sql("DELETE FROM ADSIncidentManagementCenter WHERE TOOL_ID = ?", tool);
	}

	private static JSONObject profiles() throws Exception
	{
		return call(PATH, operation("GET_PROFILES").put("INCIDENT_TOOL", TOOL)).getJSONObject("response");
	}

	@Test
	void configurationNamesTheToolServerAndConnection() throws Exception
	{
		JSONObject configured = call(PATH, operation("GET_CONFIGURATION")).getJSONObject("response");
		// the first configured tool: this one, or another run's set up the same way at the same time
		assertEquals(1, count("SELECT COUNT(*) FROM ADSIncidentManagementCenter WHERE TOOL_NAME = ?", configured.getString("INCIDENT_SELECTED")));
		// Only the part of the stored server name before its first dot is expected back.
		assertEquals("helpdesk", configured.getString("SELECTED_SERVER"));
		assertEquals("Connected", configured.getString("SERVER_STATUS"));

		// The operation name GET_CONFIGURATIONS gets status 7426 instead of a response.
		assertEquals(7426, call(PATH, operation("GET_CONFIGURATIONS")).getInt("STATUS_CODE"));
	}

	@Test
	void profileListHoldsEveryProfileButCorrelation() throws Exception
	{
		String name = uniqueName("listed");
		long listed = save(customProfile(name, "TROUBLE", "", 1));
		// A correlation profile is made by overriding ALERT_TYPE on an ordinary custom profile.
		long correlation = save(customProfile(uniqueName("correlation"), "CRITICAL", "", 1).put("ALERT_TYPE", "CORRELATION"));
		// The servlets refuse to delete correlation profiles, so the finally block removes this
		// one directly even when an assertion fails.
		try
		{
			JSONObject listedEntry = null;
			boolean correlationListed = false;
			// The loop keeps the entry whose NOTIF_ID is the listed profile and flags any entry
			// for the correlation one. If the listed profile is missing, listedEntry stays null
			// and the name check below fails.
			for (Object entry : profiles().getJSONArray("PROFILE_LIST"))
			{
				long id = ((JSONObject) entry).getLong("NOTIF_ID");
				listedEntry = id == listed ? (JSONObject) entry : listedEntry;
				correlationListed |= id == correlation;
			}
			assertEquals(name, listedEntry.getString("NOTIF_NAME"));
			// The icon is the prefix fw-icn-circle- followed by the severity, so TROUBLE gives
			// fw-icn-circle-TROUBLE.
			assertEquals("fw-icn-circle-TROUBLE", listedEntry.getString("SEVERITY_ICON"));
			assertFalse(correlationListed);
		}
		finally
		{
			removeProfile(correlation);
		}
		// GET_PROFILES without INCIDENT_TOOL gets 7427.
		assertEquals(7427, call(PATH, operation("GET_PROFILES")).getInt("STATUS_CODE"));
	}

	@Test
	void savedProfilesReplaceTheToolsSelection() throws Exception
	{
		long first = save(customProfile(uniqueName("notify"), "CRITICAL", "", 1));
		long second = save(predefinedProfile(uniqueName("notify")));
		assertEquals(0, call(PATH, operation("SAVE_PROFILES").put("INCIDENT_TOOL", TOOL).put("LIST", new JSONArray(new long[] {first, second}))).getInt("STATUS_CODE"));
		// The JSON texts are compared, so the selection must come back in the order it was saved.
		assertEquals(new JSONArray(new long[] {first, second}).toString(), profiles().getJSONArray("SELECTED_PROFILE_LIST").toString());
		// NOTIFY_ALL true is sent without a LIST, and the next read shows the flag set and the
		// chosen list emptied.
		assertEquals(0, call(PATH, operation("SAVE_PROFILES").put("INCIDENT_TOOL", TOOL).put("NOTIFY_ALL", true)).getInt("STATUS_CODE"));
		JSONObject notifyAll = profiles();
		assertTrue(notifyAll.getBoolean("NOTIFY_ALL"));
		assertEquals(0, notifyAll.getJSONArray("SELECTED_PROFILE_LIST").length());
		// the flag sent as false keeps the chosen list
		assertEquals(0, call(PATH, operation("SAVE_PROFILES").put("INCIDENT_TOOL", TOOL).put("NOTIFY_ALL", false).put("LIST", new JSONArray(new long[] {first}))).getInt("STATUS_CODE"));
		assertEquals(new JSONArray(new long[] {first}).toString(), profiles().getJSONArray("SELECTED_PROFILE_LIST").toString());

		// A request with neither LIST nor NOTIFY_ALL gets 7427.
		assertEquals(7427, call(PATH, operation("SAVE_PROFILES").put("INCIDENT_TOOL", TOOL)).getInt("STATUS_CODE"));
	}
}
