/*
 * Drives the log search servlet over HTTP with StartedProgram.post, sending one "request"
 * parameter that holds JSON with an ACTION. Logs are indexed directly with LogIndexer, each tagged
 * with a user value unique to the test instance, so a search for user:u<suffix> inside the last
 * minute sees only that test's logs. The tests cover initial options, results showing device names
 * and log types, the LIMIT cap on count and chart, saving, listing and loading saved searches with
 * devices and groups, and refusals reported as STATUS_CODE.
 */
package com.calvodex.itsf.common.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvodex.itsf.StartedProgram;
import com.calvodex.itsf.common.delegation.info.UserAccessResource;
import com.calvodex.itsf.common.logsource.LogSourceConfigHandler;
import com.calvodex.itsf.common.logsource.device.group.AddOrUpdateDeviceGroup;
import com.calvodex.itsf.common.logsource.device.group.DeviceGroupUtil;
import com.zoho.za.dae.elastic.LogIndexer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The log search page over HTTP, with its plug-ins in common/search/implementations.
 */
class LogSearchServletTest
{
	/**
	 * JUnit creates a new instance for each test method by default, so every test gets its own
	 * suffix and now.
	 */
	private final String suffix = StartedProgram.unique();
	/**
	 * The same now sets both the indexed times and the search window. A log indexed 5000 ms ago
	 * therefore falls inside now-60000 to now.
	 */
	private final long now = System.currentTimeMillis();

	private static JSONObject call(JSONObject request) throws Exception
	{
		return new JSONObject(StartedProgram.post("/LogSearchServlet", Map.of("request", request.toString())));
	}

	private JSONObject search(String query, long limit) throws Exception
	{
		// The window ends exactly at now, so only logs indexed in the minute before it are found.
		return call(new JSONObject().put("ACTION", "SEARCH").put("startTime", now - 60000).put("endTime", now).put("QUERY", query).put("LIMIT", limit));
	}

	private void index(long ago, Map<String, Object> log)
	{
		// The map is copied because Map.of values are immutable and TIME and user must be added.
		// For example, ago 4000 gives TIME now-4000.
		Map<String, Object> document = new HashMap<>(log);
		document.put("TIME", now - ago);
		document.put("user", "u" + suffix);
		LogIndexer.index(document);
	}

	private static Map<String, String> fields(JSONObject log)
	{
		Map<String, String> fields = new HashMap<>();
		JSONArray list = log.getJSONArray("FIELDS");
		for (int i = 0; i < list.length(); i++)
		{
			// The optString default of null keeps a field that has no value as null rather than an
			// empty string.
			fields.put(list.getJSONObject(i).getString("key"), list.getJSONObject(i).optString("value", null));
		}
		return fields;
	}

	private JSONObject saveSearch(String name, JSONArray devices, JSONArray groups) throws Exception
	{
		// The criteria always targets this instance's user. DEVICES holds the selected device ids
		// and group ids as two arrays.
		return call(new JSONObject().put("ACTION", "SAVE_SEARCH").put("SEARCH_NAME", name).put("CRITERIA", "user:u" + suffix)
				.put("DEVICES", new JSONObject().put("SELECTED_DEVICES", devices).put("SELECTED_GROUPS", groups)));
	}

	@Test
	void initialDataHasTheProductsOptions() throws Exception
	{
		JSONObject data = call(new JSONObject().put("ACTION", "INITIAL_DATA"));
		// STATUS_CODE 0 is what a successful call returns, here and in the searches below.
		assertEquals(0, data.getInt("STATUS_CODE"));
		JSONObject response = data.getJSONObject("response");
		assertEquals("its-custom-criteria-builder", response.getJSONObject("CUSTOM_COMPONENTS").getString("customCriteriabuilder"));
		assertEquals("[5,10,25,50,100]", response.getJSONObject("OPTIONS").getJSONObject("TABLE_OPTIONS").getJSONArray("rangeOptions").toString());
		assertTrue(response.getJSONObject("OPTIONS").getBoolean("showExport"));
	}

	@Test
	void searchShowsLogsOfTwoDevicesWithTheirNames() throws Exception
	{
		StartedProgram.start();
		// This overload takes only a name and returns an object from which the new device id is
		// read.
		Long first = LogSourceConfigHandler.addNewDevice("srcha" + suffix).getConfiguredDeviceID();
		Long second = LogSourceConfigHandler.addNewDevice("srchb" + suffix).getConfiguredDeviceID();
		// The first log is 5000 ms old and carries formatid 1. The second is 4000 ms old and
		// carries hosttype Linux, so the second is newer.
		index(5000, Map.of("hostid", first, "formatid", 1, "message", "login ok"));
		index(4000, Map.of("hostid", second, "hosttype", "Linux", "message", "login failed"));

		JSONObject result = search("user:u" + suffix, 0);
		assertEquals(2, result.getInt("TOTAL_COUNT"));
		JSONArray logs = result.getJSONObject("response").getJSONArray("LOGS");
		// Results come newest first, so index 0 is the Linux log from the second device.
		Map<String, String> newest = fields(logs.getJSONObject(0));
		Map<String, String> oldest = fields(logs.getJSONObject(1));
		// hostid comes back as the device name rather than the id.
		assertEquals("srchb" + suffix, newest.get("hostid"));
		assertEquals("Linux", newest.get("logtype"));
		assertEquals("srcha" + suffix, oldest.get("hostid"));
		// Where no hosttype was indexed, logtype is derived from formatid, and formatid 1 is shown
		// as Windows.
		assertEquals("Windows", oldest.get("logtype"));
		// The time field is formatted as date and time to the second, for example 2024-01-31
		// 12:00:05.
		assertTrue(oldest.get("time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	void limitCapsTheCountAndTheChart() throws Exception
	{
		StartedProgram.start();
		// Indexes three logs, at 3000, 2000 and 1000 ms ago.
		for (long ago = 3000; ago > 0; ago -= 1000)
		{
			index(ago, Map.of("message", "tick"));
		}
		// Three logs match, but LIMIT 2 caps TOTAL_COUNT at 2.
		JSONObject result = search("user:u" + suffix, 2);
		assertEquals(2, result.getInt("TOTAL_COUNT"));
		JSONArray chart = result.getJSONObject("response").getJSONArray("CHART");
		// Each chart entry is a pair whose second element is a count. The counts sum to 2, so the
		// chart is capped like the count.
		long charted = 0;
		for (int i = 0; i < chart.length(); i++)
		{
			charted += chart.getJSONArray(i).getLong(1);
		}
		assertEquals(2, charted);
	}

	@Test
	void savedSearchLoadsBackWithItsDevicesAndGroups() throws Exception
	{
		StartedProgram.start();
		Long first = LogSourceConfigHandler.addNewDevice("ssa" + suffix).getConfiguredDeviceID();
		Long second = LogSourceConfigHandler.addNewDevice("ssb" + suffix).getConfiguredDeviceID();
		// The group is created without members, and its id is looked up by name afterwards.
		AddOrUpdateDeviceGroup.addNewGroup(UserAccessResource.getUserAccessResource(1L), new JSONObject().put("GROUP_NAME", "grp" + suffix));
		Long group = DeviceGroupUtil.getDeviceGroupId("grp" + suffix);
		long id = saveSearch("ss" + suffix, new JSONArray().put(first).put(second), new JSONArray().put(group)).getJSONObject("response").getLong("SAVEDSEARCH_ID");

		JSONArray listed = call(new JSONObject().put("ACTION", "GET_SAVED_SEARCHES")).getJSONArray("response");
		// The listed searches are checked by substring, since other saved searches may appear in
		// the list as well.
		assertTrue(listed.toString().contains("\"SEARCH_NAME\":\"ss" + suffix + "\""));
		JSONObject loaded = call(new JSONObject().put("ACTION", "LOAD_SAVED_SEARCH").put("SAVEDSEARCH_ID", id)).getJSONObject("response");
		assertEquals("user:u" + suffix, loaded.getString("CRITERIA"));
		JSONObject params = loaded.getJSONObject("CUSTOM_PARAMS");
		// Devices and groups come back in the order they were saved.
		assertEquals(new JSONArray().put(first).put(second).toString(), params.getJSONArray("SELECTED_DEVICES").toString());
		assertEquals(new JSONArray().put(group).toString(), params.getJSONArray("SELECTED_GROUPS").toString());
		// DEVICES_TEXT joins the device names and then the group name with ", ", for example
		// "ssaX, ssbX, grpX".
		assertEquals("ssa" + suffix + ", ssb" + suffix + ", grp" + suffix, params.getString("DEVICES_TEXT"));
	}

	@Test
	void searchWithoutDevicesIsKeptAndBadSavesOrLoadsAreRefused() throws Exception
	{
		// Empty device and group arrays are accepted, and the search loads back with an empty
		// DEVICES_TEXT.
		long id = saveSearch("none" + suffix, new JSONArray(), new JSONArray()).getJSONObject("response").getLong("SAVEDSEARCH_ID");
		JSONObject loaded = call(new JSONObject().put("ACTION", "LOAD_SAVED_SEARCH").put("SAVEDSEARCH_ID", id)).getJSONObject("response");
		assertEquals("", loaded.getJSONObject("CUSTOM_PARAMS").getString("DEVICES_TEXT"));

		// A save without any DEVICES key is refused with 7427, and so is loading id -1. Over HTTP
		// these come back as STATUS_CODE in the reply rather than as exceptions.
		JSONObject noDevices = call(new JSONObject().put("ACTION", "SAVE_SEARCH").put("SEARCH_NAME", "bad" + suffix).put("CRITERIA", "x"));
		assertEquals(7427, noDevices.getInt("STATUS_CODE"));
		assertEquals(7427, call(new JSONObject().put("ACTION", "LOAD_SAVED_SEARCH").put("SAVEDSEARCH_ID", -1)).getInt("STATUS_CODE"));
	}

	@Test
	void searchForADeviceThatDoesNotExistFindsNothing() throws Exception
	{
		StartedProgram.start();
		// A log for host 1 exists for this user, but the query ANDs a different hostid, so nothing
		// matches and the call still succeeds.
		index(1000, Map.of("hostid", 1L, "message", "present"));
		JSONObject result = search("user:u" + suffix + " AND hostid:987654321", 0);
		assertEquals(0, result.getInt("STATUS_CODE"));
		assertEquals(0, result.getInt("TOTAL_COUNT"));
	}
}
