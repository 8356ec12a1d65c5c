package com.calvodex.itsf.common.client.alert;

import com.adventnet.db.api.RelationalAPI;
import com.calvodex.itsf.StartedProgram;
import com.calvodex.itsf.common.alert.util.AlertUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Calls of the alert servlets and the rows the alert tests put in or look at.
 */
public final class AlertTestSupport
{
	/**
	 * Holds only static helpers, so it has no instances.
	 */
	private AlertTestSupport()
	{
	}

	/**
	 * A profile name of letters and digits only (what an import accepts), unique to this run.
	 */
	static String uniqueName(String prefix)
	{
		return prefix + "alerttest" + StartedProgram.unique();
	}

	static JSONObject call(String path, JSONObject request) throws Exception
	{
		// The servlet receives the whole request as one form field named request, holding JSON
		// text. The answer body must be JSON, or parsing it here throws.
		return new JSONObject(StartedProgram.post(path, Map.of("request", request.toString())));
	}

	static JSONObject operation(String operation)
	{
		return new JSONObject().put("OPERATION", operation);
	}

	/**
	 * Profile details as the profile screen sends them: a custom profile on the given host groups
	 * that mails the given address.
	 */
	public static JSONObject customProfile(String name, String severity, String mailTo, Integer... groupIds)
	{
		// SELECTED_SOURCE_GROUPS and NOTIFICATION_DETAILS are JSON text inside the details, not
		// nested arrays. Groups 1, 2 become "[1,2]". An empty mailTo still sends a MAIL
		// notification entry.
		return new JSONObject().put("ALERT_PROFILE_NAME", name).put("ALERT_SEVERITY", severity).put("ALERT_TYPE", "CUSTOM")
				.put("IS_ENABLED", true).put("SELECTED_SOURCE_GROUPS", new JSONArray(groupIds).toString())
				.put("ALERT_CUSTOM_CRITERIA", "{\"key\":\"eventid\",\"condi\":1,\"value\":\"4625\"}").put("ADDITIONAL_CONFIGURATIONS", "{}")
				.put("NOTIFICATION_DETAILS", new JSONArray().put(new JSONObject().put("NOTIFICATION_TYPE", "MAIL").put("TO_MAIL_ADDRESS", mailTo)).toString());
	}

	/**
	 * A predefined profile on the seeded alert reports 1 (logon failures) and 2 (accounts created).
	 */
	static JSONObject predefinedProfile(String name)
	{
		// ALERT_CRITERIA stays "{}". The criteria come from the report ids in ALERT_CRITERIA_TEXT.
		return new JSONObject().put("ALERT_PROFILE_NAME", name).put("ALERT_SEVERITY", "TROUBLE").put("ALERT_TYPE", "PRE_DEFINED")
				.put("IS_ENABLED", true).put("SELECTED_SOURCE_GROUPS", "[1]").put("ALERT_CRITERIA_TEXT", "{\"ALERT_REPORT_IDS\":[1,2]}").put("ALERT_CRITERIA", "{}")
				.put("ADDITIONAL_CONFIGURATIONS", "{\"formatMessage\":\"%HOSTNAME% %USERNAME%\"}");
	}

	/**
	 * Saves the profile through the servlet and returns its id.
	 */
	public static long save(JSONObject alertDetails) throws Exception
	{
		JSONObject saved = call("/AlertProfileConfigurationServlet", operation("SAVE_ALERT_PROFILE").put("ALERT_DETAILS", alertDetails));
		if (saved.getInt("STATUS_CODE") != 0)
		{
			throw new AssertionError("Profile not saved: " + saved);
		}
		// The id is looked up by name, so this relies on profile names being unique.
		return AlertUtil.getAlertProfileId(alertDetails.getString("ALERT_PROFILE_NAME"));
	}

	/**
	 * A compliance policy whose act reaches three report groups: "Logon audit" with the seeded
	 * alert reports 1 and 2, "Accounts" with report 3 and "Unused" with none. Returns the policy id,
	 * then the groups' component ids in that order.
	 */
	public static long[] compliancePolicy(String name) throws Exception
	{
		// Slot 0 is the policy id. The loop fills slots 1 to 3 with the component ids.
		long[] ids = {sql("INSERT INTO CompliancePolicy (POLICY_NAME) VALUES (?)", name), 0, 0, 0};
		long act = sql("INSERT INTO CompliancePolicyAct (POLICY_ID) VALUES (?)", ids[0]);
		String[] groups = {"Logon audit", "Accounts", "Unused"};
		for (int i = 1; i <= 3; i++)
		{
			// Each group gets a component row of its own. Its generated key links the act, the
			// group name and the report details.
			ids[i] = sql("INSERT INTO ADSModuleVsComponent () VALUES ()");
			sql("INSERT INTO CompliancePolicyActToGroup (ACT_ID, COMPONENT_ID) VALUES (?, ?)", act, ids[i]);
			sql("INSERT INTO ComplianceReportGroup (COMPONENT_ID, GROUP_NAME) VALUES (?, ?)", ids[i], groups[i - 1]);
		}
		// Reports 1 and 2 go to the first group and report 3 to the second. The third group gets
		// none.
		sql("INSERT INTO ComplianceReportDetails (COMPONENT_ID, PRODUCT_REPORT_NAME) VALUES (?, 1), (?, 2), (?, 3)", ids[1], ids[1], ids[2]);
		return ids;
	}

	/**
	 * Removes a profile that the servlets refuse to delete (a correlation profile), with its criteria.
	 */
	static void removeProfile(long profileId) throws Exception
	{
		// The criteria are deleted first, while the profile's mapping rows still lead the subquery
		// to them.
		sql("DELETE FROM ITSAlertCriteriaExpressions WHERE CRITERIA_EXP_ID IN (SELECT CRITERIA_EXP_ID FROM ITSAlertVsCriteriaExpressionsMapping WHERE ALERT_PROFILE_ID = ?)", profileId);
		sql("DELETE FROM ITSAlertProfileConfigurations WHERE ALERT_PROFILE_ID = ?", profileId);
	}

	static JSONObject edit(long profileId) throws Exception
	{
		return call("/AlertProfileConfigurationServlet", operation("EDIT_ALERT_PROFILE").put("ALERT_DETAILS", new JSONObject().put("ALERT_PROFILE_ID", profileId)));
	}

	/**
	 * Runs an insert, update or delete and returns the generated key of an insert (else 0).
	 */
	static long sql(String sql, Object... values) throws Exception
	{
		// Starts the program before the first connection is taken. A @BeforeAll that only inserts
		// rows depends on this, because value does not start it.
		StartedProgram.start();
		try (Connection connection = RelationalAPI.getInstance().getConnection(); PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS))
		{
			for (int i = 0; i < values.length; i++)
			{
				statement.setObject(i + 1, values[i]);
			}
			statement.executeUpdate();
			ResultSet keys = statement.getGeneratedKeys();
			// Updates and deletes produce no generated key, so they return 0.
			return keys.next() ? keys.getLong(1) : 0;
		}
	}

	static long count(String sql, Object... values) throws Exception
	{
		// The count arrives as text from value and is parsed to a number here.
		return Long.parseLong(value(sql, values));
	}

	/**
	 * The first column of the first row of a query, as text.
	 */
	static String value(String sql, Object... values) throws Exception
	{
		try (Connection connection = RelationalAPI.getInstance().getConnection(); PreparedStatement statement = connection.prepareStatement(sql))
		{
			for (int i = 0; i < values.length; i++)
			{
				statement.setObject(i + 1, values[i]);
			}
			ResultSet result = statement.executeQuery();
			result.next();
			return result.getString(1);
		}
	}
}
