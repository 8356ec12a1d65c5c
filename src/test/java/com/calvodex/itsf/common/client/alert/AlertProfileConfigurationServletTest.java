/*
 * Drives the alert profile servlet end to end: each test posts JSON requests through the shared
 * call helper, then checks both the JSON reply and the rows written to the alert tables. Every
 * profile is saved under a name made unique to the run, so the tests do not depend on each other's
 * data. save returns the id by looking the profile up by name once the status is zero. The update
 * and enable tests read their effect back with edit, and failures are checked only through the
 * STATUS_CODE of the reply.
 */
package com.calvodex.itsf.common.client.alert;

import static com.calvodex.itsf.common.client.alert.AlertTestSupport.call;
import static com.calvodex.itsf.common.client.alert.AlertTestSupport.count;
import static com.calvodex.itsf.common.client.alert.AlertTestSupport.customProfile;
import static com.calvodex.itsf.common.client.alert.AlertTestSupport.edit;
import static com.calvodex.itsf.common.client.alert.AlertTestSupport.operation;
import static com.calvodex.itsf.common.client.alert.AlertTestSupport.predefinedProfile;
import static com.calvodex.itsf.common.client.alert.AlertTestSupport.save;
import static com.calvodex.itsf.common.client.alert.AlertTestSupport.uniqueName;
import static com.calvodex.itsf.common.client.alert.AlertTestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class AlertProfileConfigurationServletTest
{
	/**
	 * AlertTestSupport's save and edit post to this same path on their own, so a change here must
	 * be made there as well.
	 */
	private static final String PATH = "/AlertProfileConfigurationServlet";

	/**
	 * Sends {"OPERATION": operation, "ALERT_DETAILS": details} and returns the whole reply rather
	 * than its response member, so callers can read STATUS_CODE.
	 */
	private static JSONObject run(String operation, JSONObject alertDetails) throws Exception
	{
		return call(PATH, operation(operation).put("ALERT_DETAILS", alertDetails));
	}

	/**
	 * The ids become the ALERT_PROFILE_IDS array, and callers chain further keys such as
	 * IS_ENABLED onto the returned object.
	 */
	private static JSONObject profileIds(long... ids)
	{
		return new JSONObject().put("ALERT_PROFILE_IDS", new JSONArray(ids));
	}

	@Test
	void newProfileFormOffersSeveritiesTypesAndDefaultMail() throws Exception
	{
		JSONObject form = call(PATH, operation("CREATE_NEW_ALERT_PROFILE")).getJSONObject("response");
		// The severity list is expected to start with Critical, and its entries carry their label
		// under CLIENT_VALUE.
		assertEquals("Critical", form.getJSONArray("ALERT_SEVERITY").getJSONObject(0).getString("CLIENT_VALUE"));
		assertEquals(6, form.getJSONArray("ALERT_TYPE").length());
		// The default mail template fills the subject with %ALERTNAME% and puts %HOSTNAME% in both
		// the HTML and the plain body.
		JSONObject mail = form.getJSONObject("NOTIFICATION_DATA").getJSONObject("MAIL");
		assertEquals("%ALERTNAME%", mail.getString("MAIL_SUBJECT"));
		assertTrue(mail.getString("MAIL_CONTENT").contains("%HOSTNAME%"));
		assertTrue(mail.getString("MAIL_CONTENT_PLAIN").contains("Device : %HOSTNAME%"));
	}

	@Test
	void saveStoresProfilesWithCriteriaAndNotificationsAndRefusesDuplicateOrEmptyNames() throws Exception
	{
		// The name is kept so that the duplicate-name save below can reuse it.
		String customName = uniqueName("custom");
		long custom = save(customProfile(customName, "CRITICAL", "soc@example.test", 1, 2));
		long predefined = save(predefinedProfile(uniqueName("predefined")));
		// The custom profile was saved on groups 1 and 2, so it should have one mapping row per
		// group.
		assertEquals(2, count("SELECT COUNT(*) FROM ITSSourceGroupToAlertProfileMapping WHERE ALERT_PROFILE_ID = ?", custom));
		// The single MAIL notification in the request is expected to be stored as four
		// configuration values, reached through the profile's notification mapping.
		assertEquals(4, count("SELECT COUNT(*) FROM ITSAlertNotificationConfigurationValues v JOIN ITSAlertToAvailableNotificationMapping m"
				+ " ON v.ALERT_NOTIFICATION_MAPPING_ID = m.ALERT_NOTIFICATION_MAPPING_ID WHERE m.ALERT_PROFILE_ID = ?", custom));
		// the predefined profile's criteria are the criteria of its two reports
		assertEquals(2, count("SELECT COUNT(*) FROM ITSAlertVsCriteriaExpressionsMapping WHERE ALERT_PROFILE_ID = ?", predefined));

		// A second save under an existing name is refused with 2000 even though its severity and
		// groups differ; an empty name gets 1002004.
		assertEquals(2000, run("SAVE_ALERT_PROFILE", customProfile(customName, "TROUBLE", "", 1)).getInt("STATUS_CODE"));
		assertEquals(1002004, run("SAVE_ALERT_PROFILE", customProfile("", "TROUBLE", "", 1)).getInt("STATUS_CODE"));
	}

	@Test
	void editReturnsTheStoredProfile() throws Exception
	{
		String name = uniqueName("edit");
		// EDIT_DATA and NOTIFICATION_DATA are siblings inside response, which is why the mail
		// address is read from custom and not from data.
		JSONObject custom = edit(save(customProfile(name, "CRITICAL", "soc@example.test", 2))).getJSONObject("response");
		JSONObject data = custom.getJSONObject("EDIT_DATA");
		assertEquals(name, data.getString("ALERT_PROFILE_NAME"));
		assertEquals("CRITICAL", data.getJSONObject("ALERT_SEVERITY").getString("SEVERITY"));
		// The criterion value is the one sent by customProfile's ALERT_CUSTOM_CRITERIA, so the
		// criteria round-trip unchanged.
		assertEquals("4625", data.getJSONObject("ALERT_CUSTOM_CRITERIA").getString("value"));
		// Group id 2 is expected to come back labelled WindowsGroup.
		assertEquals("WindowsGroup", data.getJSONArray("SELECTED_SOURCE_GROUPS").getJSONObject(0).getString("CLIENT_VALUE"));
		assertEquals("soc@example.test", custom.getJSONObject("NOTIFICATION_DATA").getJSONObject("MAIL").getString("TO_MAIL_ADDRESS"));

		JSONObject predefined = edit(save(predefinedProfile(uniqueName("edit")))).getJSONObject("response").getJSONObject("EDIT_DATA");
		// The predefined profile asked for reports 1 and 2, so its crit array holds two entries.
		assertEquals(2, predefined.getJSONObject("ALERT_CRITERIA").getJSONArray("crit").length());
		assertEquals("%HOSTNAME% %USERNAME%", predefined.getJSONObject("ADDITIONAL_CONFIGURATIONS").getString("formatMessage"));

		// Asking for id 0 gets status 7432 instead of a response.
		assertEquals(7432, edit(0).getInt("STATUS_CODE"));
	}

	@Test
	void updateReplacesSeverityGroupsMailAndFormatMessage() throws Exception
	{
		String name = uniqueName("update");
		long id = save(customProfile(name, "CRITICAL", "soc@example.test", 1, 2));
		// The changed details keep the same name but carry the stored id, so the update targets
		// that profile: new severity, new mail, group 3 only, and ADDITIONAL_CONFIGURATIONS sent
		// as a JSON string the way the screen sends it.
		JSONObject changed = customProfile(name, "ATTENTION", "noc@example.test", 3).put("ALERT_PROFILE_ID", id)
				.put("ADDITIONAL_CONFIGURATIONS", "{\"formatMessage\":\"%MESSAGE%\"}");
		assertEquals(0, run("UPDATE_ALERT_PROFILE", changed).getInt("STATUS_CODE"));

		JSONObject updated = edit(id).getJSONObject("response");
		JSONObject data = updated.getJSONObject("EDIT_DATA");
		assertEquals("ATTENTION", data.getJSONObject("ALERT_SEVERITY").getString("SEVERITY"));
		// Groups are replaced, not merged: 1 and 2 are gone and only group 3, labelled UnixGroup,
		// remains.
		assertEquals(1, data.getJSONArray("SELECTED_SOURCE_GROUPS").length());
		assertEquals("UnixGroup", data.getJSONArray("SELECTED_SOURCE_GROUPS").getJSONObject(0).getString("CLIENT_VALUE"));
		assertEquals("%MESSAGE%", data.getJSONObject("ADDITIONAL_CONFIGURATIONS").getString("formatMessage"));
		assertEquals("noc@example.test", updated.getJSONObject("NOTIFICATION_DATA").getJSONObject("MAIL").getString("TO_MAIL_ADDRESS"));
		// Exactly one notification mapping row after the update shows that the mail notification
		// was replaced rather than added a second time.
		assertEquals(1, count("SELECT COUNT(*) FROM ITSAlertToAvailableNotificationMapping WHERE ALERT_PROFILE_ID = ?", id));

		// The same request without SELECTED_SOURCE_GROUPS is refused with 7427.
		changed.remove("SELECTED_SOURCE_GROUPS");
		assertEquals(7427, run("UPDATE_ALERT_PROFILE", changed).getInt("STATUS_CODE"));
	}

	@Test
	void enableOrDisableSwitchesEveryChosenProfile() throws Exception
	{
		// One custom and one predefined profile, so a single request is shown to switch both
		// types.
		long first = save(customProfile(uniqueName("switch"), "CRITICAL", "", 1));
		long second = save(predefinedProfile(uniqueName("switch")));
		assertEquals(0, run("ENABLE_OR_DISABLE_ALERT_PROFILE", profileIds(first, second).put("IS_ENABLED", false)).getInt("STATUS_CODE"));
		assertFalse(edit(first).getJSONObject("response").getJSONObject("EDIT_DATA").getBoolean("IS_ENABLED"));
		assertFalse(edit(second).getJSONObject("response").getJSONObject("EDIT_DATA").getBoolean("IS_ENABLED"));

		// An id of -1 gets 7430.
		assertEquals(7430, run("ENABLE_OR_DISABLE_ALERT_PROFILE", profileIds(-1).put("IS_ENABLED", true)).getInt("STATUS_CODE"));
	}

	@Test
	void deleteRemovesProfilesWithTheirCriteriaAndNotifications() throws Exception
	{
		long first = save(customProfile(uniqueName("delete"), "CRITICAL", "soc@example.test", 1));
		long second = save(predefinedProfile(uniqueName("delete")));
		// GROUP_CONCAT returns the criteria ids of both profiles as one comma list, which the
		// FIND_IN_SET check below reuses after the rows are gone.
		String criteriaIds = value("SELECT GROUP_CONCAT(CRITERIA_EXP_ID) FROM ITSAlertVsCriteriaExpressionsMapping WHERE ALERT_PROFILE_ID IN (?, ?)", first, second);
		// Three ids: one custom criterion plus one for each of the predefined profile's two
		// reports.
		assertEquals(3, criteriaIds.split(",").length);
		assertEquals(0, run("DELETE_ALERT_PROFILE", profileIds(first, second)).getInt("STATUS_CODE"));

		assertEquals(0, count("SELECT COUNT(*) FROM ITSAlertProfileConfigurations WHERE ALERT_PROFILE_ID IN (?, ?)", first, second));
		assertEquals(0, count("SELECT COUNT(*) FROM ITSAlertToAvailableNotificationMapping WHERE ALERT_PROFILE_ID IN (?, ?)", first, second));
		// Delete also removes the criteria expression rows themselves, not only their mappings to
		// the profile.
		assertEquals(0, count("SELECT COUNT(*) FROM ITSAlertCriteriaExpressions WHERE FIND_IN_SET(CRITERIA_EXP_ID, ?)", criteriaIds));

		// Deleting the already deleted first profile gets 7430, the same code as the unknown id in
		// the enable test.
		assertEquals(7430, run("DELETE_ALERT_PROFILE", profileIds(first)).getInt("STATUS_CODE"));
	}
}
