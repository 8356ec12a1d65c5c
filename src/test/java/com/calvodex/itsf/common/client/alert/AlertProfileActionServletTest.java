/*
 * Round-trips alert profiles through the profile action servlet's XML export and multipart import.
 * Profiles are saved under run-unique names with AlertTestSupport, exported by id and parsed with
 * the JDK DOM parser. They are then deleted through the configuration servlet and imported again
 * from the exported text. The same XML then drives the import's duplicate report and its overwrite
 * list.
 */
package com.calvodex.itsf.common.client.alert;

import static com.calvodex.itsf.common.client.alert.AlertTestSupport.call;
import static com.calvodex.itsf.common.client.alert.AlertTestSupport.customProfile;
import static com.calvodex.itsf.common.client.alert.AlertTestSupport.edit;
import static com.calvodex.itsf.common.client.alert.AlertTestSupport.operation;
import static com.calvodex.itsf.common.client.alert.AlertTestSupport.predefinedProfile;
import static com.calvodex.itsf.common.client.alert.AlertTestSupport.removeProfile;
import static com.calvodex.itsf.common.client.alert.AlertTestSupport.save;
import static com.calvodex.itsf.common.client.alert.AlertTestSupport.uniqueName;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.calvodex.itsf.StartedProgram;
import com.calvodex.itsf.common.alert.util.AlertUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class AlertProfileActionServletTest
{
	private static final String PATH = "/AlertProfileActionServlet";

	/**
	 * Returns the raw body: XML when the export succeeds, JSON with a STATUS_CODE when it is
	 * refused, so each caller parses the form it expects.
	 */
	private static String export(long... profileIds) throws Exception
	{
		JSONObject request = operation("ALERT_PROFILE_EXPORT").put("ALERT_PROFILE_IDS", new JSONArray(profileIds));
		return StartedProgram.post(PATH, Map.of("request", request.toString()));
	}

	/**
	 * Builds a multipart/form-data body by hand. First comes a "request" part holding the
	 * operation and SELECTED_ALERTS, the comma-separated names to overwrite, empty for none. Then
	 * a "file" part holds the XML. Parts are separated by CRLF and "--" plus the boundary, and the
	 * body closes with "--" plus the boundary plus "--". The nanoTime boundary makes it unlikely
	 * that the text appears inside the XML.
	 */
	private static JSONObject importFile(String xml, String overwritten) throws Exception
	{
		String boundary = "alertprofiles" + System.nanoTime();
		String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"request\"\r\n\r\n" + operation("ALERT_PROFILE_IMPORT").put("SELECTED_ALERTS", overwritten)
				+ "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"AlertProfiles.xml\"\r\nContent-Type: application/xml\r\n\r\n"
				+ xml + "\r\n--" + boundary + "--\r\n";
		return new JSONObject(StartedProgram.send(PATH, "multipart/form-data; boundary=" + boundary, body.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Deletion goes through the configuration servlet, with the ids nested in ALERT_DETAILS.
	 */
	private static JSONObject deleteProfiles(long... profileIds) throws Exception
	{
		JSONObject alertDetails = new JSONObject().put("ALERT_PROFILE_IDS", new JSONArray(profileIds));
		return call("/AlertProfileConfigurationServlet", operation("DELETE_ALERT_PROFILE").put("ALERT_DETAILS", alertDetails));
	}

	@Test
	void exportWritesTheChosenProfilesAsXml() throws Exception
	{
		String customName = uniqueName("export");
		String predefinedName = uniqueName("export");
		long custom = save(customProfile(customName, "CRITICAL", "soc@example.test", 1));
		long predefined = save(predefinedProfile(predefinedName));
		NodeList alerts = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(export(custom, predefined).getBytes(StandardCharsets.UTF_8))).getElementsByTagName("Alert");
		assertEquals(2, alerts.getLength());
		Element first = (Element) alerts.item(0);
		assertEquals(customName, first.getAttribute("Name"));
		assertEquals("CRITICAL", first.getAttribute("CRITICALITY"));
		assertEquals("soc@example.test", ((Element) first.getElementsByTagName("Mail").item(0)).getAttribute("TO_MAIL_ADDRESS"));
		Element second = (Element) alerts.item(1);
		assertEquals(predefinedName, second.getAttribute("Name"));
		// The predefined profile's report ids are carried as JSON text in the jsonAlertText
		// element.
		assertEquals("{\"ALERT_REPORT_IDS\":[1,2]}", second.getElementsByTagName("jsonAlertText").item(0).getTextContent());

		long correlation = save(customProfile(uniqueName("correlation"), "CRITICAL", "", 1).put("ALERT_TYPE", "CORRELATION"));
		try
		{
			// the export refuses a correlation profile (1002000), which the servlet reports as its own export error
			assertEquals(65535, new JSONObject(export(custom, correlation)).getInt("STATUS_CODE"));
		}
		finally
		{
			// Removed in finally so that the correlation profile is gone even when the assertion
			// fails.
			removeProfile(correlation);
		}
	}

	@Test
	void importCreatesTheExportedProfilesAgain() throws Exception
	{
		String customName = uniqueName("import");
		String predefinedName = uniqueName("import");
		long custom = save(customProfile(customName, "ATTENTION", "soc@example.test", 1));
		long predefined = save(predefinedProfile(predefinedName));
		// The export holds placeholder text for source group names; replacing it with two
		// comma-separated names, with spaces around the comma, should give two selected source
		// groups after the import.
		String xml = export(custom, predefined).replace("Enter Source Group Names Here separated by comma", "WindowsGroup , UnixGroup");
		// Both profiles are deleted first so the import creates them instead of reporting
		// duplicates.
		assertEquals(0, deleteProfiles(custom, predefined).getInt("STATUS_CODE"));

		// The import reports success as the string "true".
		assertEquals("true", importFile(xml, "").getJSONObject("response").getString("status"));
		// Ids are looked up again by name because the import creates new rows.
		JSONObject customAgain = edit(AlertUtil.getAlertProfileId(customName)).getJSONObject("response");
		assertEquals("ATTENTION", customAgain.getJSONObject("EDIT_DATA").getJSONObject("ALERT_SEVERITY").getString("SEVERITY"));
		assertEquals(2, customAgain.getJSONObject("EDIT_DATA").getJSONArray("SELECTED_SOURCE_GROUPS").length());
		assertEquals("soc@example.test", customAgain.getJSONObject("NOTIFICATION_DATA").getJSONObject("MAIL").getString("TO_MAIL_ADDRESS"));
		JSONObject predefinedAgain = edit(AlertUtil.getAlertProfileId(predefinedName)).getJSONObject("response").getJSONObject("EDIT_DATA");
		// The recreated predefined profile has two criteria entries, one for each of the two
		// exported report ids.
		assertEquals(2, predefinedAgain.getJSONObject("ALERT_CRITERIA").getJSONArray("crit").length());

		JSONObject again = importFile(xml, "");
		// Importing again while both profiles exist gives status 1002003, with both names in
		// duplicateAlerts.
		assertEquals(1002003, again.getInt("STATUS_CODE"));
		assertEquals(2, again.getJSONObject("response").getJSONArray("duplicateAlerts").length());
		// a profile on the overwrite list that was deleted since the duplicate report is made anew
		assertEquals(0, deleteProfiles(AlertUtil.getAlertProfileId(customName)).getInt("STATUS_CODE"));
		// With both names on the overwrite list, the import succeeds and the deleted custom
		// profile exists again.
		assertEquals("true", importFile(xml, customName + "," + predefinedName).getJSONObject("response").getString("status"));
		assertNotNull(AlertUtil.getAlertProfileId(customName));
	}
}
