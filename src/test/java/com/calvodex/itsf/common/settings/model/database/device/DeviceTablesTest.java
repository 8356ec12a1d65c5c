/*
 * Fetches the device, group, group-member and FIM tables for four devices added once in
 * @BeforeAll: two Windows and two Syslog, each named with the class-wide SUFFIX. SEARCH is a JSON
 * fragment that searches Hosts.DISPLAY_NAME for SUFFIX and sorts by it descending, so each table
 * sees only these devices, in reverse name order. rows goes through StartedProgram.table and
 * returns only the response array. call posts to /ClientTableServlet when top-level keys such as
 * CHECKED are also needed.
 */
package com.calvodex.itsf.common.settings.model.database.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvodex.ads.fw.common.response.ResponseBuilder;
import com.calvodex.itsf.StartedProgram;
import com.calvodex.itsf.common.logsource.LogSourceConfigHandler;
import com.calvodex.itsf.common.logsource.device.group.DeviceGroupUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The device, group and FIM tables over two Windows and two syslog devices of this run.
 */
class DeviceTablesTest
{
	private static final String SUFFIX = StartedProgram.unique();
	/**
	 * A fragment without braces, spliced after a request's other keys and a comma.
	 */
	private static final String SEARCH = "\"SEARCH_COLUMN\":\"Hosts.DISPLAY_NAME\",\"SEARCH_VALUE\":\"" + SUFFIX + "\",\"SORT_COLUMN\":\"Hosts.DISPLAY_NAME\",\"SORT_ORDER\":\"desc\"";
	/**
	 * Kept to select this device in the FIM table and to resolve its report id.
	 */
	private static long windowsA;

	private static JSONObject call(String request) throws Exception
	{
		return new JSONObject(StartedProgram.post("/ClientTableServlet", Map.of("request", request)));
	}

	private static JSONArray rows(String request) throws Exception
	{
		return StartedProgram.table(request).getJSONArray("response");
	}

	@BeforeAll
	static void addDevices() throws Exception
	{
		StartedProgram.start();
		windowsA = LogSourceConfigHandler.addNewDevice("wa-" + SUFFIX, 1, "Windows").getConfiguredDeviceID();
		LogSourceConfigHandler.addNewDevice("wb-" + SUFFIX, 1, "Windows");
		LogSourceConfigHandler.addNewDevice("sa-" + SUFFIX, 1, "Syslog");
		LogSourceConfigHandler.addNewDevice("sb-" + SUFFIX, 1, "Syslog");
	}

	@Test
	void deviceGroupAndFimTablesServeSearchedSortedAndEmptyPages() throws Exception
	{
		// The Windows table with a descending sort lists wb before wa. Its MON_INTERVAL is
		// rendered as text, "10 mins".
		JSONArray windows = rows("{\"TABLE_ID\":1,\"OS_TYPE\":\"WINDOWS\"," + SEARCH + "}");
		assertEquals(2, windows.length());
		assertEquals("wb-" + SUFFIX, windows.getJSONObject(0).getString("Hosts_DISPLAY_NAME"));
		assertEquals("10 mins", windows.getJSONObject(0).getString("HostDetails_MON_INTERVAL"));
		// STATUS comes back as an object with its own STATUS_CODE: 0 for this Windows row, and
		// 6658 for the second Syslog row below.
		assertEquals(0, windows.getJSONObject(0).getJSONObject("HostDetails_STATUS").getInt("STATUS_CODE"));
		JSONArray syslog = rows("{\"TABLE_ID\":2,\"OS_TYPE\":\"SYSLOG\"," + SEARCH + "}");
		assertEquals(2, syslog.length());
		assertEquals(6658, syslog.getJSONObject(1).getJSONObject("HostDetails_STATUS").getInt("STATUS_CODE"));
		// Table 4 lists all four devices regardless of type.
		assertEquals(4, rows("{\"TABLE_ID\":4," + SEARCH + "}").length());
		// The Windows table has no Syslog device, so searching it for a Syslog name finds none.
		assertEquals(0, rows("{\"TABLE_ID\":1,\"OS_TYPE\":\"WINDOWS\",\"SEARCH_VALUE\":\"sa-" + SUFFIX + "\"}").length());

		JSONArray groups = rows("{\"TABLE_ID\":6,\"SEARCH_COLUMN\":\"HostGroup.NAME\",\"SEARCH_VALUE\":\"group\",\"SORT_COLUMN\":\"HostGroup.NAME\",\"SORT_ORDER\":\"desc\"}");
		List<Object> names = new ArrayList<>();
		groups.forEach(group -> names.add(((JSONObject) group).getString("HostGroup_NAME")));
		// Only relative order is checked. A descending name sort gives WindowsGroup, then
		// UnixGroup, then DefaultGroup.
		assertTrue(names.indexOf("WindowsGroup") < names.indexOf("UnixGroup") && names.indexOf("UnixGroup") < names.indexOf("DefaultGroup"), names.toString());
		JSONObject windowsGroup = groups.getJSONObject(names.indexOf("WindowsGroup"));
		// At least 2, because Windows devices added by other tests or runs also belong to this
		// group.
		assertTrue(windowsGroup.getLong("HostGroup_DEVICE_COUNT") >= 2);
		// The WindowsGroup row reports DELETE_ENABLED false.
		assertFalse(windowsGroup.getJSONObject("HostGroup_ACTIONS").getBoolean("DELETE_ENABLED"));
		// The two Syslog devices belong to the Unix group, with sb first in descending order, and
		// none of the four is in the default group.
		JSONArray members = rows("{\"TABLE_ID\":8,\"GROUP_ID\":" + DeviceGroupUtil.getUnixGroupID() + "," + SEARCH + "}");
		assertEquals(2, members.length());
		assertEquals("sb-" + SUFFIX, members.getJSONObject(0).getString("Hosts_DISPLAY_NAME"));
		assertEquals(0, rows("{\"TABLE_ID\":8,\"GROUP_ID\":" + DeviceGroupUtil.getDefaultGroupID() + "," + SEARCH + "}").length());
		// without a search column the device name is searched
		assertEquals(2, rows("{\"TABLE_ID\":8,\"GROUP_ID\":" + DeviceGroupUtil.getUnixGroupID() + ",\"SEARCH_VALUE\":\"" + SUFFIX + "\"}").length());

		// SELECTED is a JSON array written inside a string. The selected id comes back in CHECKED,
		// and wa is the second row in descending order.
		JSONObject fim = call("{\"TABLE_ID\":30,\"SELECTED\":\"[" + windowsA + "]\"," + SEARCH + "}");
		assertEquals(2, fim.getJSONArray("response").length());
		assertEquals("wa-" + SUFFIX, fim.getJSONArray("response").getJSONObject(1).getString("Hosts_DISPLAY_NAME"));
		// No FIM has been configured on wa, so its FIM_FILTER is false.
		assertFalse(fim.getJSONArray("response").getJSONObject(1).getBoolean("Hosts_FIM_FILTER"));
		assertEquals(windowsA, fim.getJSONArray("CHECKED").getLong(0));
		// An empty SELECTED with a search that matches nothing gives an empty page.
		assertEquals(0, rows("{\"TABLE_ID\":30,\"SELECTED\":\"[]\",\"SEARCH_VALUE\":\"none-" + SUFFIX + "\"}").length());
	}

	@Test
	void collectionFiltersReportIdsAndFimMarks() throws Exception
	{
		// Newly added devices are enabled, so the DISABLED filter finds none of the four and
		// ENABLED finds all four.
		assertEquals(0, rows("{\"TABLE_ID\":4,\"DEVICE_TYPE\":\"DISABLED\"," + SEARCH + "}").length());
		assertEquals(4, rows("{\"TABLE_ID\":4,\"DEVICE_TYPE\":\"ENABLED\"," + SEARCH + "}").length());
		// DEVICE_ID is passed as a string here and resolves to exactly one row that carries a
		// REPORT_ID.
		JSONArray resolved = rows("{\"TABLE_ID\":1,\"RESOLVE_REPORT_ID\":true,\"DEVICE_ID\":\"" + windowsA + "\"}");
		assertEquals(1, resolved.length());
		assertTrue(resolved.getJSONObject(0).has("REPORT_ID"));

		// The new device is named with its own unique value instead of SUFFIX.
		String fimName = "wf-" + StartedProgram.unique();
		LogSourceConfigHandler.addNewDevice(fimName, 1, "Windows");
		// The NAME must match the name the device was added with, since the format is attached by
		// name.
		JSONObject fimDevice = new JSONObject().put("LOGSOURCE_INFO", new JSONArray().put(new JSONObject().put("NAME", fimName)));
		LogSourceConfigHandler.addNewFormatConfig(fimDevice, new ResponseBuilder(), "Windows", "FIM", 1L);
		// Once FIM is configured, the device shows FIM_FILTER true and its checkbox disabled even
		// though nothing is selected.
		JSONObject fim = rows("{\"TABLE_ID\":30,\"SELECTED\":\"[]\",\"SEARCH_COLUMN\":\"Hosts.DISPLAY_NAME\",\"SEARCH_VALUE\":\"" + fimName + "\"}").getJSONObject(0);
		assertTrue(fim.getBoolean("Hosts_FIM_FILTER"));
		assertTrue(fim.getBoolean("isCheckedDisabled"));
	}
}
