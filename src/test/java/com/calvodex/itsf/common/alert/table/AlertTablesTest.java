package com.calvodex.itsf.common.alert.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.db.DBHandler;
import com.calvodex.itsf.StartedProgram;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class AlertTablesTest
{
	private static JSONObject call(String path, String request) throws Exception
	{
		return new JSONObject(StartedProgram.post(path, Map.of("request", request)));
	}

	private static JSONArray rows(JSONObject answer)
	{
		assertEquals(0, answer.getInt("STATUS_CODE"), answer.toString());
		return answer.getJSONArray("response");
	}

	private static void saveProfile(String name, boolean enabled) throws Exception
	{
		JSONObject details = new JSONObject().put("ALERT_PROFILE_NAME", name).put("ALERT_SEVERITY", "TROUBLE").put("ALERT_TYPE", "CUSTOM")
				.put("IS_ENABLED", enabled).put("ADDITIONAL_CONFIGURATIONS", "{}").put("ALERT_CUSTOM_CRITERIA", "(EVENTID = 4625)").put("SELECTED_SOURCE_GROUPS", "[1]");
		JSONObject saved = call("/AlertProfileConfigurationServlet", new JSONObject().put("OPERATION", "SAVE_ALERT_PROFILE").put("ALERT_DETAILS", details).toString());
		assertEquals(0, saved.getInt("STATUS_CODE"), saved.toString());
	}

	/**
	 * A policy with one act reaching two report groups: reports 1 and 2 in the first, 3 in the second.
	 */
	private static long addCompliancePolicy(String name) throws Exception
	{
		DataObject dataObject = DBHandler.getPersistenceObject().constructDataObject();
		Row policy = new Row("CompliancePolicy");
		policy.set("POLICY_NAME", name);
		Row act = new Row("CompliancePolicyAct");
		act.set("POLICY_ID", policy.get("POLICY_ID"));
		dataObject.addRow(policy);
		dataObject.addRow(act);
		long[][] reportsOfGroups = {{1, 2}, {3}};
		for (long[] reports : reportsOfGroups)
		{
			Row component = new Row("ADSModuleVsComponent");
			Row actGroup = new Row("CompliancePolicyActToGroup");
			actGroup.set("ACT_ID", act.get("ACT_ID"));
			actGroup.set("COMPONENT_ID", component.get("COMPONENT_ID"));
			Row group = new Row("ComplianceReportGroup");
			group.set("COMPONENT_ID", component.get("COMPONENT_ID"));
			dataObject.addRow(component);
			dataObject.addRow(actGroup);
			dataObject.addRow(group);
			for (long report : reports)
			{
				Row details = new Row("ComplianceReportDetails");
				details.set("COMPONENT_ID", component.get("COMPONENT_ID"));
				details.set("PRODUCT_REPORT_NAME", report);
				dataObject.addRow(details);
			}
		}
		DBHandler.getPersistenceObject().add(dataObject);
		return (Long) policy.get("POLICY_ID");
	}

	@Test
	void alertTablesServeSearchedSortedAndEmptyPages() throws Exception
	{
		String suffix = Long.toString(System.nanoTime(), 36);
		saveProfile("tblA-" + suffix, true);
		saveProfile("tblB-" + suffix, false);
		String search = "\"SEARCH_COLUMN\":\"ITSAlertProfileConfigurations.ALERT_PROFILE_NAME\",\"SORT_COLUMN\":\"ITSAlertProfileConfigurations.ALERT_PROFILE_NAME\",\"SORT_ORDER\":\"desc\"";
		JSONArray profiles = rows(call("/ClientTableServlet", "{\"TABLE_ID\":10," + search + ",\"SEARCH_VALUE\":\"" + suffix + "\"}"));
		assertEquals(2, profiles.length());
		assertEquals("tblB-" + suffix, profiles.getJSONObject(0).getString("ITSAlertProfileConfigurations_ALERT_PROFILE_NAME"));
		assertTrue(profiles.getJSONObject(0).getBoolean("disabledRow"));
		assertEquals("Trouble", profiles.getJSONObject(1).getString("ITSAlertProfileConfigurations_ALERT_SEVERITY"));
		assertEquals("Custom", profiles.getJSONObject(1).getString("ITSAlertProfileConfigurations_ALERT_TYPE"));
		assertEquals("DefaultGroup", profiles.getJSONObject(1).getString("ITSAlertProfileConfigurations_ALERT_SOURCES"));
		assertEquals(0, rows(call("/ClientTableServlet", "{\"TABLE_ID\":10," + search + ",\"SEARCH_VALUE\":\"none-" + suffix + "\"}")).length());

		search = "\"SEARCH_COLUMN\":\"ITSAlertVsReportMapping.ALERT_NAME\",\"SORT_COLUMN\":\"ITSAlertVsReportMapping.ALERT_NAME\",\"SORT_ORDER\":\"desc\"";
		assertTrue(rows(call("/ClientTableServlet", "{\"TABLE_ID\":11,\"logType\":1,\"repType\":-1}")).length() >= 3);
		JSONArray predefined = rows(call("/ClientTableServlet", "{\"TABLE_ID\":11,\"logType\":1,\"repType\":-1," + search + ",\"SEARCH_VALUE\":\"USER\"}"));
		assertEquals(2, predefined.length());
		assertEquals("Windows user accounts deleted", predefined.getJSONObject(0).getString("ITSAlertVsReportMapping_ALERT_NAME"));
		assertEquals("eventid", predefined.getJSONObject(0).getJSONArray("ITSAlertVsReportMapping_ALERT_FIELDS").getJSONObject(2).getString("KEY"));
		assertEquals(0, rows(call("/ClientTableServlet", "{\"TABLE_ID\":11,\"logType\":2,\"repType\":-1," + search + ",\"SEARCH_VALUE\":\"user\"}")).length());

		long policyId = addCompliancePolicy("tblP-" + suffix);
		assertEquals(3, rows(call("/ClientTableServlet", "{\"TABLE_ID\":12,\"complianceID\":" + policyId + "}")).length());
		JSONArray compliance = rows(call("/ClientTableServlet", "{\"TABLE_ID\":12,\"complianceID\":" + policyId + "," + search + ",\"SEARCH_VALUE\":\"user\"}"));
		assertEquals(2, compliance.length());
		assertEquals("Windows user accounts created", compliance.getJSONObject(1).getString("ITSAlertVsReportMapping_ALERT_NAME"));
		assertEquals(0, rows(call("/ClientTableServlet", "{\"TABLE_ID\":12,\"complianceID\":" + policyId + "," + search + ",\"SEARCH_VALUE\":\"unix\"}")).length());
	}

	@Test
	void profileViewAndPolicyFilterNarrowTheRows() throws Exception
	{
		String suffix = Long.toString(System.nanoTime(), 36);
		saveProfile("tblC-" + suffix, true);
		saveProfile("tblD-" + suffix, false);
		JSONArray disabled = rows(call("/ClientTableServlet", "{\"TABLE_ID\":10,\"PROFILE_VIEW\":\"disabled\",\"SEARCH_COLUMN\":\"ITSAlertProfileConfigurations.ALERT_PROFILE_NAME\",\"SEARCH_VALUE\":\"" + suffix + "\"}"));
		assertEquals(1, disabled.length());
		assertFalse(disabled.getJSONObject(0).getBoolean("ITSAlertProfileConfigurations_IS_ENABLED"));
		assertEquals(7427, call("/ClientTableServlet", "{\"TABLE_ID\":12}").getInt("STATUS_CODE"));
	}
}
