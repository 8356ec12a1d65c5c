/*
 * Queries three configuration tables through StartedProgram.table using JSON requests keyed by
 * TABLE_ID: 20 for domains, 21 for workgroups and 22 for one device's Windows event files. Each is
 * checked for search, descending sort and empty results. Rows are inserted directly with add, or
 * through WorkgroupHandler and LogSourceConfigHandler, and their names carry a run-unique suffix
 * so searches match only this test's rows. Requests name columns as Table.COLUMN, while response
 * rows use Table_COLUMN keys.
 */
package com.calvodex.itsf.common.settings.model.database.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.db.DBHandler;
import com.calvodex.itsf.StartedProgram;
import com.calvodex.itsf.common.handlers.workgroup.WorkgroupHandler;
import com.calvodex.itsf.common.logsource.LogSourceConfigHandler;

import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class ConfigurationTablesTest
{
	private static JSONArray rows(String request) throws Exception
	{
		// Returns only the response array of a table request.
		return StartedProgram.table(request).getJSONArray("response");
	}

	/**
	 * Takes alternating column names and values. For example, add("T", "A", 1, "B", 2) sets A=1
	 * and B=2 on one new row of T, which is persisted in its own data object.
	 */
	private static void add(String table, Object... columnsAndValues) throws Exception
	{
		DataObject dataObject = DBHandler.getPersistenceObject().constructDataObject();
		Row row = new Row(table);
		// The loop steps by two, so an odd-length argument list reads past the end and throws.
		for (int i = 0; i < columnsAndValues.length; i += 2)
		{
			row.set((String) columnsAndValues[i], columnsAndValues[i + 1]);
		}
		dataObject.addRow(row);
		DBHandler.getPersistenceObject().add(dataObject);
	}

	@Test
	void configurationTablesServeSearchedSortedAndEmptyPages() throws Exception
	{
		String suffix = StartedProgram.unique();
		add("ADSDomainConfiguration", "DOMAIN_NAME", "a" + suffix + ".test");
		add("ADSDomainConfiguration", "DOMAIN_NAME", "b" + suffix + ".test");
		// Both domains contain the suffix. The descending sort on DOMAIN_NAME puts the "b" domain
		// first.
		JSONArray domains = rows("{\"TABLE_ID\":20,\"SEARCH_VALUE\":\"" + suffix + "\",\"SORT_COLUMN\":\"ADSDomainConfiguration.DOMAIN_NAME\",\"SORT_ORDER\":\"desc\"}");
		assertEquals(2, domains.length());
		assertEquals("b" + suffix + ".test", domains.getJSONObject(0).getString("ADSDomainConfiguration_DOMAIN_NAME"));
		// The id column is returned even though the request names only DOMAIN_NAME.
		assertTrue(domains.getJSONObject(0).has("ADSDomainConfiguration_DOMAIN_ID"));
		// A search that matches nothing returns an empty array rather than an error.
		assertEquals(0, rows("{\"TABLE_ID\":20,\"SEARCH_VALUE\":\"none-" + suffix + "\"}").length());

		for (String name : new String[] {"WGA" + suffix, "WGB" + suffix})
		{
			Properties workgroup = new Properties();
			workgroup.setProperty("WORKGROUP_NAME", name);
			assertTrue(WorkgroupHandler.checkAndADDWorkgroupDetails(workgroup));
		}
		JSONArray workgroups = rows("{\"TABLE_ID\":21,\"SEARCH_VALUE\":\"" + suffix + "\",\"SORT_COLUMN\":\"ELAWorkgroupConfiguration.WORKGROUP_NAME\",\"SORT_ORDER\":\"desc\"}");
		assertEquals(2, workgroups.length());
		assertEquals("WGB" + suffix, workgroups.getJSONObject(0).getString("ELAWorkgroupConfiguration_WORKGROUP_NAME"));
		// STATUS_MESSAGE comes back as an object with its own STATUS_CODE, which is 0 for a newly
		// added workgroup.
		assertEquals(0, workgroups.getJSONObject(0).getJSONObject("ELAWorkgroupConfiguration_STATUS_MESSAGE").getInt("STATUS_CODE"));
		assertEquals(0, rows("{\"TABLE_ID\":21,\"SEARCH_VALUE\":\"none-" + suffix + "\"}").length());

		Long deviceId = LogSourceConfigHandler.addNewDevice("evt-" + suffix, 1, "Windows").getConfiguredDeviceID();
		// Security and the custom log are marked configured, and Application is not.
		add("ELAWindowsEvtFilesInfo", "DEVICE_ID", deviceId, "EVTFILE_NAME", "Security", "ISCONFIGURED", true);
		add("ELAWindowsEvtFilesInfo", "DEVICE_ID", deviceId, "EVTFILE_NAME", "Application", "ISCONFIGURED", false);
		add("ELAWindowsEvtFilesInfo", "DEVICE_ID", deviceId, "EVTFILE_NAME", "MyLog-" + suffix, "ISCONFIGURED", true);
		JSONArray files = rows("{\"TABLE_ID\":22,\"DEVICE_ID\":" + deviceId + "}");
		// Without a search, all three event files of the device are listed.
		assertEquals(3, files.length());
		// The unsorted order is relied on: the second row has isCheckedDisabled false and the
		// third has it true.
		assertFalse(files.getJSONObject(1).getBoolean("isCheckedDisabled"));
		assertTrue(files.getJSONObject(2).getBoolean("isCheckedDisabled"));
		// "L" matches MyLog-… and Application but not Security, which shows the search ignores
		// case. Sorting descending puts MyLog first and Application second.
		files = rows("{\"TABLE_ID\":22,\"DEVICE_ID\":" + deviceId + ",\"SEARCH_VALUE\":\"L\",\"SEARCH_COLUMN\":\"ELAWindowsEvtFilesInfo.EVTFILE_NAME\",\"SORT_COLUMN\":\"ELAWindowsEvtFilesInfo.EVTFILE_NAME\",\"SORT_ORDER\":\"desc\"}");
		assertEquals(2, files.length());
		assertEquals("Application", files.getJSONObject(1).getString("ELAWindowsEvtFilesInfo_EVTFILE_NAME"));
		// "none" matches none of the three file names, so the result is empty.
		assertEquals(0, rows("{\"TABLE_ID\":22,\"DEVICE_ID\":" + deviceId + ",\"SEARCH_VALUE\":\"none\",\"SEARCH_COLUMN\":\"ELAWindowsEvtFilesInfo.EVTFILE_NAME\"}").length());
	}
}
