/*
 * Checks the lists that the config data retriever servlet gives the profile editor: custom fields,
 * the fields of one log type, format-message fields, compliance policies with their groups, and
 * predefined categories and groups. Each list is a set of SERVER_VALUE/CLIENT_VALUE pairs, which
 * entries turns into a map. Rows that tests insert directly with AlertTestSupport.sql are deleted
 * in finally blocks.
 */
package com.calvodex.itsf.common.client.alert;

import static com.calvodex.itsf.common.client.alert.AlertTestSupport.call;
import static com.calvodex.itsf.common.client.alert.AlertTestSupport.compliancePolicy;
import static com.calvodex.itsf.common.client.alert.AlertTestSupport.operation;
import static com.calvodex.itsf.common.client.alert.AlertTestSupport.sql;
import static com.calvodex.itsf.common.client.alert.AlertTestSupport.uniqueName;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class AlertProfileConfigDataRetrieverServletTest
{
	private static final String PATH = "/AlertProfileConfigDataRetrieverServlet";

	private static JSONArray list(JSONObject request, String key) throws Exception
	{
		// Fails if the answer has no "response" object or that object has no array under the key.
		return call(PATH, request).getJSONObject("response").getJSONArray(key);
	}

	/**
	 * SERVER_VALUE -> CLIENT_VALUE of a list.
	 */
	private static Map<String, String> entries(JSONArray list)
	{
		// SERVER_VALUE may be a number or a string, so it is keyed by toString; a repeated
		// SERVER_VALUE keeps the last CLIENT_VALUE.
		Map<String, String> entries = new HashMap<>();
		for (int i = 0; i < list.length(); i++)
		{
			entries.put(list.getJSONObject(i).get("SERVER_VALUE").toString(), list.getJSONObject(i).getString("CLIENT_VALUE"));
		}
		return entries;
	}

	@Test
	void customFieldsAreTheFieldsOfUserDefinedParserRules() throws Exception
	{
		String userField = uniqueName("user");
		String builtInField = uniqueName("builtin");
		// The returned value is used as each rule's RULE_ID; the two rules differ only in
		// USER_DEFINED.
		long userRule = sql("INSERT INTO Parser_Rules (LOCALEMAP_ID, RULE_NAME, USER_DEFINED) VALUES (1, ?, TRUE)", userField);
		long builtInRule = sql("INSERT INTO Parser_Rules (LOCALEMAP_ID, RULE_NAME, USER_DEFINED) VALUES (1, ?, FALSE)", builtInField);
		try
		{
			// Each rule gets one attribute whose KEY is the rule's name. KEY is quoted with
			// backticks because it is a reserved word in the SQL dialect.
			sql("INSERT INTO Parser_Attributes (RULE_ID, `KEY`, GROUP_NUMBER) VALUES (?, ?, 1), (?, ?, 1)", userRule, userField, builtInRule, builtInField);
			JSONObject response = call(PATH, operation("GETCUSTOMFIELDS")).getJSONObject("response");
			Map<String, String> customFields = entries(response.getJSONArray("CUSTOM_FIELDS"));
			// Only the attribute of the user-defined rule is offered as a custom field.
			assertTrue(customFields.containsKey(userField));
			assertFalse(customFields.containsKey(builtInField));
			assertEquals("Windows", entries(response.getJSONArray("LOGTYPE_LIST")).get("1"));
		}
		finally
		{
			sql("DELETE FROM Parser_Rules WHERE RULE_ID IN (?, ?)", userRule, builtInRule);
		}
	}

	@Test
	void moreFieldsAreTheFieldsOfOneCategorysAlertReports() throws Exception
	{
		// Log type 2 has a SOURCE field but no EVENTID.
		Map<String, String> unixFields = entries(list(operation("GET_MORE_FIELDS").put("LOG_TYPE", 2), "MORE_FIELDS"));
		assertEquals("Source", unixFields.get("SOURCE"));
		assertFalse(unixFields.containsKey("EVENTID"));

		// A request without LOG_TYPE is answered with status 7427.
		assertEquals(7427, call(PATH, operation("GET_MORE_FIELDS")).getInt("STATUS_CODE"));
	}

	@Test
	void formatMessageFieldsAreTheFieldsOfAllAlertReports() throws Exception
	{
		Map<String, String> fields = entries(list(operation("GET_FORMAT_MESSAGE_FIELDS"), "FORMAT_MSG_FIELDS"));
		assertEquals("Event ID", fields.get("EVENTID"));
		assertEquals("Source", fields.get("SOURCE"));
	}

	@Test
	void compliancePoliciesWithAlertReportsAreListedWithTheirGroups() throws Exception
	{
		String policyName = uniqueName("policy");
		long[] ids = compliancePolicy(policyName);
		try
		{
			JSONObject listed = null;
			// Scans the whole list and keeps the last entry whose name matches; if none matches,
			// listed stays null and the next line fails.
			for (Object policyData : list(operation("GET_COMPLIANCE_POLICIES_LIST"), "COMPLIANCE_POLICY_DATA"))
			{
				listed = policyName.equals(((JSONObject) policyData).getString("CLIENT_VALUE")) ? (JSONObject) policyData : listed;
			}
			// The policy's GROUPS must be exactly the two named components, keyed by their ids.
			assertEquals(Map.of(String.valueOf(ids[1]), "Logon audit", String.valueOf(ids[2]), "Accounts"), entries(listed.getJSONArray("GROUPS")));
		}
		finally
		{
			// Removes the policy and all three component rows that compliancePolicy created.
			sql("DELETE FROM CompliancePolicy WHERE POLICY_ID = ?", ids[0]);
			sql("DELETE FROM ADSModuleVsComponent WHERE COMPONENT_ID IN (?, ?, ?)", ids[1], ids[2], ids[3]);
		}
	}

	@Test
	void predefinedCategoriesAreTheCategoriesWithAlertReports() throws Exception
	{
		Map<String, String> categories = entries(list(operation("GET_PREDEFINED_ALERT_CATEGORY_DATA"), "LOG_TYPE_DATA"));
		assertEquals("Windows", categories.get("1"));
		assertEquals("Unix", categories.get("2"));
	}

	@Test
	void predefinedGroupsAreTheGroupsOfTheCategoryOrOfAll() throws Exception
	{
		Map<String, String> unixGroups = entries(list(operation("GET_PREDEFINED_ALERT_GROUP_DATA").put("LOGTYPE", 2), "REPORTS_CATEGORY_DATA"));
		assertEquals("Logon", unixGroups.get("3"));
		// Group 2 belongs to another category, so it is missing from the Unix list.
		assertFalse(unixGroups.containsKey("2"));
		// without a category (optLong gives 0) the groups of every category are listed
		Map<String, String> allGroups = entries(list(operation("GET_PREDEFINED_ALERT_GROUP_DATA"), "REPORTS_CATEGORY_DATA"));
		// The same group ids 2 and 3 appear when no category filter is given.
		assertEquals("User Management", allGroups.get("2"));
		assertEquals("Logon", allGroups.get("3"));
	}
}
