/*
 * Exercises the alert home page servlet: saving and reading the columns a user views, reading one
 * raised alert and its full details, and counting alerts per severity. Before all tests, two
 * alerts are written straight into the log index under one run-unique profile name and one
 * timestamp, NOW. Each query then asks for a window of one minute either side of NOW, and the
 * counts also filter on that name, so alerts from other runs are left out. Requests are built by
 * AlertTestSupport.operation and sent by call.
 */
package com.calvodex.itsf.common.client.alert;

import static com.calvodex.itsf.common.client.alert.AlertTestSupport.call;
import static com.calvodex.itsf.common.client.alert.AlertTestSupport.operation;
import static com.calvodex.itsf.common.client.alert.AlertTestSupport.uniqueName;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvodex.itsf.StartedProgram;
import com.calvodex.itsf.common.alert.handler.AlertFieldHandler;
import com.zoho.za.dae.elastic.LogIndexer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AlertHomePageServletTest
{
	private static final String PATH = "/AlertHomePageServlet";
	/**
	 * The unique profile name lets the category counts filter to this run's two alerts only.
	 */
	private static final String PROFILE_NAME = uniqueName("raised");
	/**
	 * Shared timestamp of both alerts; inRange builds its query window around it.
	 */
	private static final long NOW = System.currentTimeMillis();

	/**
	 * Index ids returned by LogIndexer.index, later sent as ALERTID.
	 */
	private static String criticalAlert;
	private static String troubleAlert;

	/**
	 * Raised alerts are log documents carrying the alert fields; nothing in the program writes
	 * them, so they are put in the log index as the alert engine would.
	 */
	@BeforeAll
	static void raiseAlerts() throws Exception
	{
		StartedProgram.start();
		criticalAlert = raise("CRITICAL", "Disk full");
		troubleAlert = raise("TROUBLE", "Logon failed");
	}

	/**
	 * GET_ALERT reads these keys back: nf_severity becomes ALERT_SEVERITY, nf_name becomes
	 * ALERT_PROFILE_NAME and alert_message becomes MESSAGE. Both timestamp keys get NOW, so the
	 * ranged queries find the alert.
	 */
	private static String raise(String severity, String message)
	{
		Map<String, Object> alert = new HashMap<>();
		alert.put("nf_id", 7L);
		alert.put("nf_name", PROFILE_NAME);
		alert.put("nf_severity", severity);
		alert.put("nf_type", "CUSTOM");
		alert.put("alert_message", message);
		alert.put("HOSTNAME", "web01");
		alert.put("_zl_timestamp", NOW);
		alert.put(LogIndexer.TIME_FIELD, NOW);
		return LogIndexer.index(alert);
	}

	private static JSONObject inRange(String operation)
	{
		// For example, with NOW = 1,000,000 the window runs from 940,000 to 1,060,000 ms.
		return operation(operation).put("startTime", NOW - 60000).put("endTime", NOW + 60000);
	}

	@Test
	void viewFieldsSavedComeBackInTheirOrder() throws Exception
	{
		JSONObject noId = operation("SAVE_VIEW_FIELDS").put("FIELDS", "[{\"field\":\"username\"}]");
		// A field sent without an id is rejected with status 7432.
		assertEquals(7432, call(PATH, noId).getInt("STATUS_CODE"));

		// the alert name is stored under its own field id, whatever id the client sends
		String fields = "[{\"id\":6,\"field\":\"username\"},{\"id\":999,\"field\":\"nf_name\"}]";
		assertEquals(0, call(PATH, operation("SAVE_VIEW_FIELDS").put("FIELDS", fields)).getInt("STATUS_CODE"));
		// Field names come back upper-cased with a display title, and nf_name keeps its own id 1
		// instead of the 999 that was sent.
		JSONObject viewFields = call(PATH, operation("GET_VIEW_FIELDS")).getJSONObject("response");
		JSONArray selected = viewFields.getJSONArray("SELECTED_FIELDS");
		assertEquals(2, selected.length());
		assertEquals("User Name", selected.getJSONObject(0).getString("title"));
		assertEquals("NF_NAME", selected.getJSONObject(1).getString("field"));
		assertEquals(1, selected.getJSONObject(1).getLong("id"));
		// the available fields list the selected ones first, then the rest but time and message
		JSONArray available = viewFields.getJSONArray("AVAILABLE_FIELDS");
		// The selected USERNAME field heads the available list, and TIME is left out of it.
		assertEquals("USERNAME", available.getJSONObject(0).getString("field"));
		assertFalse(available.toString().contains("\"TIME\""));

		// time and message, the default columns, are kept when saved
		fields = "[{\"id\":1,\"field\":\"nf_name\"},{\"id\":2,\"field\":\"hostname\"},{\"id\":3,\"field\":\"time\"},{\"id\":4,\"field\":\"message\"},{\"id\":5,\"field\":\"eventid\"}]";
		assertEquals(0, call(PATH, operation("SAVE_VIEW_FIELDS").put("FIELDS", fields)).getInt("STATUS_CODE"));
		StringBuilder saved = new StringBuilder();
		for (Object field : call(PATH, operation("GET_VIEW_FIELDS")).getJSONObject("response").getJSONArray("SELECTED_FIELDS"))
		{
			saved.append(((JSONObject) field).getString("field")).append(' ');
		}
		// All five fields come back in the order they were sent, including time and message.
		assertEquals("NF_NAME HOSTNAME TIME MESSAGE EVENTID ", saved.toString());

		// another user's order of the same fields leaves this user's order alone
		fields = "[{\"id\":6,\"field\":\"username\"},{\"id\":2,\"field\":\"hostname\"}]";
		assertEquals(0, call(PATH, operation("SAVE_VIEW_FIELDS").put("FIELDS", fields)).getInt("STATUS_CODE"));
		// Saving the reverse order for user id 2 directly does not change what the servlet returns
		// for its own user: username stays before hostname.
		assertTrue(AlertFieldHandler.saveViewFields(2L, new JSONArray("[{\"id\":2,\"field\":\"hostname\"},{\"id\":6,\"field\":\"username\"}]"), Locale.ENGLISH));
		selected = call(PATH, operation("GET_VIEW_FIELDS")).getJSONObject("response").getJSONArray("SELECTED_FIELDS");
		assertEquals("USERNAME", selected.getJSONObject(0).getString("field"));
		assertEquals("HOSTNAME", selected.getJSONObject(1).getString("field"));
	}

	@Test
	void getAlertReadsARaisedAlert() throws Exception
	{
		JSONObject critical = call(PATH, inRange("GET_ALERT").put("ALERTID", criticalAlert)).getJSONObject("response");
		// The stored CRITICAL severity is shown with the display text "Critical".
		assertEquals("Critical", critical.getJSONObject("ALERT_SEVERITY").getString("DISPLAY_TEXT"));
		assertEquals("Disk full", critical.getString("MESSAGE"));
		assertEquals(PROFILE_NAME, critical.getString("ALERT_PROFILE_NAME"));

		// An id that is not in the index gives status 7430.
		assertEquals(7430, call(PATH, inRange("GET_ALERT").put("ALERTID", "no-such-alert")).getInt("STATUS_CODE"));
	}

	@Test
	void moreDetailsListEveryFieldOfTheAlert() throws Exception
	{
		// Details come as KEY/VALUE pairs; a map makes the checks independent of their order.
		JSONArray details = call(PATH, inRange("GET_MORE_DETAILS").put("ALERTID", troubleAlert)).getJSONArray("response");
		Map<String, Object> values = new HashMap<>();
		for (int i = 0; i < details.length(); i++)
		{
			values.put(details.getJSONObject(i).getString("KEY"), details.getJSONObject(i).get("VALUE"));
		}
		assertEquals("Logon failed", values.get("alert_message"));
		assertEquals("web01", values.get("HOSTNAME"));

		// A startTime without an endTime is answered with status 7427.
		JSONObject noEnd = operation("GET_MORE_DETAILS").put("ALERTID", troubleAlert).put("startTime", NOW);
		assertEquals(7427, call(PATH, noEnd).getInt("STATUS_CODE"));
	}

	@Test
	void categoryDataCountsTheAlertsOfEachSeverity() throws Exception
	{
		// The counts list CRITICAL, TROUBLE and ATTENTION in that order, keeping severities that
		// have no alerts, so ATTENTION shows 0.
		JSONArray counts = call(PATH, inRange("GET_ALERT_CATEGORY_DATA").put("criteria", "nf_name:" + PROFILE_NAME)).getJSONArray("alertWidgetCount");
		StringBuilder counted = new StringBuilder();
		for (Object count : counts)
		{
			counted.append(((JSONObject) count).getString("SEVERITY")).append('=').append(((JSONObject) count).getLong("COUNT")).append(' ');
		}
		assertEquals("CRITICAL=1 TROUBLE=1 ATTENTION=0 ", counted.toString());

		// a range that no log index covers has no alerts
		long yearBack = NOW - 365L * 24 * 3600 * 1000;
		JSONObject empty = operation("GET_ALERT_CATEGORY_DATA").put("criteria", "*").put("startTime", yearBack).put("endTime", yearBack + 60000);
		// Even with the criteria "*", all three severities are still listed, each with count 0.
		assertEquals("[0, 0, 0]", call(PATH, empty).getJSONArray("alertWidgetCount").toList().stream().map(count -> ((Map<?, ?>) count).get("COUNT").toString()).toList().toString());

		// A request without criteria is answered with status 7427.
		assertEquals(7427, call(PATH, inRange("GET_ALERT_CATEGORY_DATA")).getInt("STATUS_CODE"));
	}
}
