/*
 * Checks the collector and device tables served through StartedProgram.table, where a request is
 * JSON text with a TABLE_ID and the answer's response array holds one object per row. The test
 * registers two collectors under a fresh suffix, one running and one with an install scheduled,
 * and puts two devices on the running one. Because of the suffix, every search sees only the rows
 * this run created. Each table is checked for its rows and sort order, and once more with a
 * request that must come back empty.
 */
package com.calvodex.itsf.common.settings.model.database.logcollector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvodex.itsf.StartedProgram;
import com.calvodex.itsf.common.logcollection.LogCollectorFixtures;
import com.calvodex.itsf.common.logcollection.logcollector.constants.LogCollectorStatus;
import com.calvodex.itsf.common.logsource.LogSourceConfigHandler;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class LogCollectorTablesTest
{
	private static JSONObject call(String request) throws Exception
	{
		return StartedProgram.table(request);
	}

	private static JSONArray rows(String request) throws Exception
	{
		return call(request).getJSONArray("response");
	}

	@Test
	void collectorTablesServeSearchedSortedAndEmptyPages() throws Exception
	{
		String suffix = StartedProgram.unique();
		long running = LogCollectorFixtures.register("lca-" + suffix, LogCollectorStatus.RUNNING).getCollector_id();
		long installing = LogCollectorFixtures.register("lcb-" + suffix, LogCollectorStatus.INSTALLSCHEDULED).getCollector_id();
		for (String device : new String[] {"da-" + suffix, "db-" + suffix})
		{
			// Both devices get the running collector's id, which the device table filters on
			// later.
			LogSourceConfigHandler.addNewDevice(LogSourceConfigHandler.createJSON(device, 1).put("COLLECTOR_ID", running), "Windows", 1L);
		}
		// The fragment starts with a comma because it is spliced in after another field. Sorting
		// descending by name puts lcb before lca.
		String search = ",\"SEARCH_VALUE\":\"" + suffix + "\",\"SORT_COLUMN\":\"ELANetworkNodeInfo.DISPLAYNAME\",\"SORT_ORDER\":\"desc\"";

		JSONObject collectors = call("{\"TABLE_ID\":31,\"PLATFORM\":\"windows\"" + search + "}");
		JSONArray rows = collectors.getJSONArray("response");
		assertEquals(2, rows.length());
		assertEquals("lcb-" + suffix, rows.getJSONObject(0).getString("ELANetworkNodeInfo_DISPLAYNAME"));
		assertEquals("windows", rows.getJSONObject(1).getString("ELALogCollectors_PLATFORM_ID"));
		assertEquals("2 devices", rows.getJSONObject(1).getString("ELALogCollectors_COUNT"));
		assertEquals(0, rows.getJSONObject(1).getJSONObject("ELALogCollectors_STATUS").getInt("STATUS_TYPE"));
		// contains compares with equals, so the long id is cast to int to match the Integer values
		// that the parsed list holds.
		assertTrue(collectors.getJSONArray("LIVE_LIST").toList().contains((int) installing));
		assertFalse(collectors.getJSONArray("LIVE_LIST").toList().contains((int) running));
		assertEquals(0, rows("{\"TABLE_ID\":31,\"PLATFORM\":\"linux\"" + search + "}").length());

		rows = rows("{\"TABLE_ID\":32" + search + "}");
		// The suffix matches both collectors and both devices, and sorting descending by name
		// gives lcb, lca, db, da.
		assertEquals(4, rows.length());
		assertEquals("lcb-" + suffix, rows.getJSONObject(0).getString("ELANetworkNodeInfo_DISPLAYNAME"));
		assertEquals(0, rows("{\"TABLE_ID\":32,\"SEARCH_VALUE\":\"none-" + suffix + "\"}").length());

		rows = rows("{\"TABLE_ID\":574,\"COLLECTOR_ID\":" + running + search + "}");
		assertEquals(2, rows.length());
		assertEquals("db-" + suffix, rows.getJSONObject(0).getString("ELANetworkNodeInfo_DISPLAYNAME"));
		assertEquals("WindowsGroup", rows.getJSONObject(0).getString("HostGroup_NAME"));
		assertFalse(rows.getJSONObject(0).getBoolean("LOCAL_DEVICE"));
		assertEquals(0, rows("{\"TABLE_ID\":574,\"COLLECTOR_ID\":" + installing + search + "}").length());
	}
}
