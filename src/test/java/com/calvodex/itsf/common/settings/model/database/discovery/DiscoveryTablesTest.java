/*
 * Checks the discovery computer tables served through StartedProgram.table, where TABLE_ID picks
 * the table and DOMAIN_ID or WORKGROUP_ID picks the scope. The test builds its own two workgroups,
 * a domain with three computers and a workgroup with two, and stores them in one data object. It
 * then registers pb and wa as devices before reading any table. Tables 23 and 25 are queried per
 * domain and 24 and 26 per workgroup; each is checked for default order, for a search sorted by
 * name in descending order, and for a search that matches nothing.
 */
package com.calvodex.itsf.common.settings.model.database.discovery;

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

class DiscoveryTablesTest
{
	private static JSONObject call(String request) throws Exception
	{
		return StartedProgram.table(request);
	}

	private static JSONArray rows(String request) throws Exception
	{
		return call(request).getJSONArray("response");
	}

	/**
	 * columnsAndValues alternates column name and value; the row is returned so a generated id can
	 * be read from it and given to a later row before the data object is stored.
	 */
	private static Row add(DataObject dataObject, String table, Object... columnsAndValues) throws Exception
	{
		Row row = new Row(table);
		for (int i = 0; i < columnsAndValues.length; i += 2)
		{
			row.set((String) columnsAndValues[i], columnsAndValues[i + 1]);
		}
		dataObject.addRow(row);
		return row;
	}

	@Test
	void discoveryTablesServeSearchedSortedAndEmptyPages() throws Exception
	{
		// Every name carries the suffix, so searching for it finds only this test's computers.
		String suffix = StartedProgram.unique();
		Properties workgroup = new Properties();
		workgroup.setProperty("WORKGROUP_NAME", "WG" + suffix);
		WorkgroupHandler.checkAndADDWorkgroupDetails(workgroup);
		long workgroupId = WorkgroupHandler.getWorkgroupID("WG" + suffix);
		// The same Properties object is reused for the second workgroup after its name is changed;
		// WO is used only to hold the namesake host below.
		workgroup.setProperty("WORKGROUP_NAME", "WO" + suffix);
		WorkgroupHandler.checkAndADDWorkgroupDetails(workgroup);
		DataObject dataObject = DBHandler.getPersistenceObject().constructDataObject();
		Object domainId = add(dataObject, "ADSDomainConfiguration", "DOMAIN_NAME", suffix + ".test").get("DOMAIN_ID");
		add(dataObject, "ELADomainComputerDetails", "DOMAIN_ID", domainId, "NAME", "pa-" + suffix, "OS_TYPE", 2561, "OBJECTROOT_DN", "OU=Srv,DC=test");
		add(dataObject, "ELADomainComputerDetails", "DOMAIN_ID", domainId, "NAME", "pb-" + suffix, "OS_TYPE", 2576, "OBJECTROOT_DN", "OU=Lab,DC=test");
		add(dataObject, "ELADomainComputerDetails", "DOMAIN_ID", domainId, "NAME", "dc-" + suffix, "OS_TYPE", 2817, "OBJECTROOT_DN", "OU=DC,DC=test");
		add(dataObject, "ELAWorkgroupComputerDetails", "WORKGROUP_ID", workgroupId, "NAME", "wa-" + suffix, "OS_TYPE", 2576);
		add(dataObject, "ELAWorkgroupComputerDetails", "WORKGROUP_ID", workgroupId, "NAME", "wb-" + suffix, "OS_TYPE", 2576);
		// a Windows host of the same name as wb, in the other workgroup
		Object otherNode = add(dataObject, "ELANetworkNodeInfo", "NAME", "wb-" + suffix, "WORKGROUP_ID", WorkgroupHandler.getWorkgroupID("WO" + suffix)).get("NODE_INFO_ID");
		Object otherHost = add(dataObject, "Hosts", "NODE_INFO_ID", otherNode, "NAME", "wb-" + suffix).get("HOST_ID");
		add(dataObject, "HostDetails", "HOST_ID", otherHost, "TYPE", "Windows");
		// All rows are stored with this one add.
		DBHandler.getPersistenceObject().add(dataObject);
		// Registers pb and wa as Windows devices before the tables are read.
		LogSourceConfigHandler.addNewDevice("pb-" + suffix, 1, "Windows");
		LogSourceConfigHandler.addNewDevice("wa-" + suffix, 1, "Windows");

		// SELECTED is a JSON array sent as a string, here empty.
		String domain = "\"DOMAIN_ID\":" + domainId + ",\"SELECTED\":\"[]\"";
		// Only two of the three domain computers come back; the first is pa, whose OBJECTROOT_DN
		// is shown only as its OU name Srv, and that row can be checked while the second row
		// cannot.
		JSONArray computers = rows("{\"TABLE_ID\":23," + domain + "}");
		assertEquals(2, computers.length());
		assertEquals("Srv", computers.getJSONObject(0).getString("ELADomainComputerDetails_OBJECTROOT_DN"));
		assertFalse(computers.getJSONObject(0).getBoolean("isCheckedDisabled"));
		assertTrue(computers.getJSONObject(1).getBoolean("isCheckedDisabled"));
		// Sorting by name in descending order puts pb ahead of pa.
		String search = ",\"SEARCH_VALUE\":\"" + suffix + "\",\"SORT_COLUMN\":\"ELADomainComputerDetails.NAME\",\"SORT_ORDER\":\"desc\"";
		for (int table : new int[] {23, 25})
		{
			computers = rows("{\"TABLE_ID\":" + table + "," + domain + search + "}");
			assertEquals(2, computers.length());
			assertEquals("pb-" + suffix, computers.getJSONObject(0).getString("ELADomainComputerDetails_NAME"));
			// A search that matches nothing returns an empty page, not an error.
			assertEquals(0, rows("{\"TABLE_ID\":" + table + "," + domain + ",\"SEARCH_VALUE\":\"none\"}").length());
		}
		assertEquals("pa-" + suffix, rows("{\"TABLE_ID\":23," + domain + ",\"OS_TYPE\":\"SERVER\"}").getJSONObject(0).getString("ELADomainComputerDetails_NAME"));
		// With SKIP_ALREADY_ASSOCIATED set and pb selected, the answer's CHECKED list holds pb.
		JSONObject selection = call("{\"TABLE_ID\":25,\"DOMAIN_ID\":" + domainId + ",\"SKIP_ALREADY_ASSOCIATED\":true,\"SELECTED\":\"[\\\"pb-" + suffix + "\\\"]\"}");
		assertEquals("pb-" + suffix, selection.getJSONArray("CHECKED").getString(0));

		String workgroupRequest = "\"WORKGROUP_ID\":" + workgroupId + ",\"SELECTED\":\"[]\"";
		search = ",\"SEARCH_VALUE\":\"" + suffix + "\",\"SORT_COLUMN\":\"ELAWorkgroupComputerDetails.NAME\",\"SORT_ORDER\":\"desc\"";
		for (int table : new int[] {24, 26})
		{
			// Default order starts with wa; searched and sorted in descending order, wb comes
			// first.
			assertEquals("wa-" + suffix, rows("{\"TABLE_ID\":" + table + "," + workgroupRequest + "}").getJSONObject(0).getString("ELAWorkgroupComputerDetails_NAME"));
			computers = rows("{\"TABLE_ID\":" + table + "," + workgroupRequest + search + "}");
			assertEquals(2, computers.length());
			assertEquals("wb-" + suffix, computers.getJSONObject(0).getString("ELAWorkgroupComputerDetails_NAME"));
			assertEquals(0, rows("{\"TABLE_ID\":" + table + "," + workgroupRequest + ",\"SEARCH_VALUE\":\"none\"}").length());
		}
		// wa, registered as a device, is check-disabled; wb stays checkable even though a Windows
		// host of the same name exists in the other workgroup.
		computers = rows("{\"TABLE_ID\":24," + workgroupRequest + "}");
		assertTrue(computers.getJSONObject(0).getBoolean("isCheckedDisabled"));
		assertFalse(computers.getJSONObject(1).getBoolean("isCheckedDisabled"));
	}
}
