/*
 * Drives the custom log parser servlet end to end by posting JSON requests to
 * /CustomLogParsingServlet through StartedProgram and checking the JSON answers. Tests that need
 * stored rules first make their own parser format with newFormat, which records the name so
 * removeFormats can delete it after the test. Tests that read logs call indexLogs, which indexes
 * three timed messages for a fresh device. The builders action and rule layer on each other, so a
 * rule request carries ACTION, formatName, ruleName, method, pattern and log. Answers sit under
 * "response", or carry a top-level STATUS_CODE when the request is refused.
 */
package com.calvodex.itsf.common.settings.customparser.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.util.CommonUtil;
import com.calvodex.itsf.StartedProgram;
import com.calvodex.itsf.common.logsource.LogSourceConfigHandler;
import com.google.code.regexp.NamedMatcher;
import com.google.code.regexp.NamedPattern;
import com.zoho.za.dae.elastic.LogIndexer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The custom log parser actions over HTTP. Rules go to parser formats made for each test; logs go
 * to the index as SyslogApp logs (report id 13) of a device made for the test.
 */
class CustomLogParsingServletTest
{
	/**
	 * Two named groups, user and srcip, each taking the run of non-space characters after "for"
	 * and "from"; on SSH_LOG they capture root and 10.0.0.5.
	 */
	private static final String SSH_PATTERN = "for (?<user>\\S+) from (?<srcip>\\S+)";
	private static final String SSH_LOG = "Failed password for root from 10.0.0.5 port 22";

	/**
	 * Made per test instance, so the format and host names built from it differ between tests and
	 * between runs.
	 */
	private final String suffix = StartedProgram.unique();
	/**
	 * Read once when the instance is built; indexLogs stamps logs relative to it and the range
	 * tests take startTime and endTime from the same value, so the windows line up exactly.
	 */
	private final long now = System.currentTimeMillis();
	/**
	 * Names made by newFormat in this test; its size also numbers the next name, so a second
	 * format in one test gets a different trailing digit.
	 */
	private final List<String> formats = new ArrayList<>();

	/**
	 * Sends the JSON text as one form parameter named request and parses the whole answer, so each
	 * caller picks "response" or a top-level STATUS_CODE itself.
	 */
	private static JSONObject call(JSONObject request) throws Exception
	{
		return new JSONObject(StartedProgram.post("/CustomLogParsingServlet", Map.of("request", request.toString())));
	}

	/**
	 * Runs a change that answers with an empty response when it succeeds.
	 */
	private static void done(JSONObject request) throws Exception
	{
		// Comparing the text form means any key at all in the response fails the test.
		assertEquals("{}", call(request).getJSONObject("response").toString());
	}

	private static JSONObject action(String action, String formatName)
	{
		// Every format-bound request starts here; rule adds its keys to the same object.
		return new JSONObject().put("ACTION", action).put("formatName", formatName);
	}

	private static JSONObject rule(String action, String formatName, String ruleName, String pattern, String log)
	{
		// Always sets method to regex; a test that wants the default has to remove the key
		// afterwards, as the closed rule does.
		return action(action, formatName).put("ruleName", ruleName).put("method", "regex").put("pattern", pattern).put("log", log);
	}

	/**
	 * A parser format of this test alone, with its en_US locale mapping.
	 */
	private String newFormat() throws Exception
	{
		// The program must be running before its persistence can be used.
		StartedProgram.start();
		// With suffix s, the first format of a test is named clps0 and a second one clps1.
		String name = "clp" + suffix + formats.size();
		DataObject dobj = CommonUtil.getPersistence().constructDataObject();
		Row format = new Row("Parser_LogFormats");
		format.set("FORMAT_NAME", name);
		dobj.addRow(format);
		// The mapping takes the FORMAT_ID read from the not yet stored format row and goes into
		// the same data object, so the single add call below stores both rows together.
		Row mapping = new Row("Parser_Locale2FormatMapping");
		mapping.set("FORMAT_ID", format.get("FORMAT_ID"));
		mapping.set("LOCALE_ID", 1L);
		dobj.addRow(mapping);
		CommonUtil.getPersistence().add(dobj);
		// Recorded only after add returns, so an insert that throws leaves nothing for
		// removeFormats.
		formats.add(name);
		return name;
	}

	/**
	 * Runs after every test, whether it passed or failed, deleting each recorded format by its
	 * name.
	 */
	@AfterEach
	void removeFormats() throws Exception
	{
		for (String format : formats)
		{
			CommonUtil.getPersistence().delete(new Criteria(Column.getColumn("Parser_LogFormats", "FORMAT_NAME"), format, QueryConstants.EQUAL));
		}
	}

	/**
	 * A new device with three SyslogApp logs, 5, 4 and 3 seconds old; returns its name.
	 */
	private String indexLogs() throws Exception
	{
		StartedProgram.start();
		// Each test calls indexLogs at most once, so one host name per instance is enough.
		String host = "clph" + suffix;
		Long hostId = LogSourceConfigHandler.addNewDevice(host).getConfiguredDeviceID();
		String[] messages = {SSH_LOG, "Accepted password for bob from 10.0.0.9 port 22", "session closed"};
		// Message i gets TIME now - 5000 + i * 1000: SSH_LOG at now-5000, bob's login at now-4000
		// and session closed at now-3000; formatid 13 files them as SyslogApp.
		for (int i = 0; i < messages.length; i++)
		{
			LogIndexer.index(Map.of("TIME", now - 5000 + i * 1000, "hostid", hostId, "formatid", 13, "message", messages[i], "severity", "3"));
		}
		return host;
	}

	private static JSONObject formatDetails(String formatName) throws Exception
	{
		// optJSONObject gives null when the format has no entry, which the tests use to check that
		// a format is not listed.
		return call(new JSONObject().put("ACTION", "GET_PATTERN_LIST")).getJSONObject("response").getJSONObject("details").optJSONObject(formatName);
	}

	@Test
	void generatedPatternMatchesItsSampleAndNamesItsFields() throws Exception
	{
		// Each field names a group and the exact text it should capture from the sample.
		JSONArray fields = new JSONArray().put(new JSONObject().put("FNAME", "user").put("EXTRACTION", "root"))
				.put(new JSONObject().put("FNAME", "srcip").put("EXTRACTION", "10.0.0.5"));
		JSONObject result = call(new JSONObject().put("ACTION", "GENERATE_PATTERN").put("LOG", SSH_LOG).put("FIELDS", fields)).getJSONObject("response");
		assertTrue(result.getBoolean("hasMatchingPattern"));
		// The generated pattern is compiled with the named-group regex library; it has to find a
		// match in the sample, and its named groups must map to exactly the selected texts, with
		// no extra groups.
		NamedMatcher matcher = NamedPattern.compile(result.getString("PATTERN")).matcher(SSH_LOG);
		assertTrue(matcher.find());
		assertEquals(Map.of("user", "root", "srcip", "10.0.0.5"), matcher.namedGroups());

		// An empty LOG is refused inside the response, with hasMatchingPattern false and an error
		// text rather than a status code.
		JSONObject empty = call(new JSONObject().put("ACTION", "GENERATE_PATTERN").put("LOG", "")
				.put("FIELDS", new JSONArray().put(new JSONObject().put("FNAME", "user").put("EXTRACTION", "root")))).getJSONObject("response");
		assertFalse(empty.getBoolean("hasMatchingPattern"));
		assertEquals("No log given to generate a pattern", empty.getString("ERROR"));
		// Leaving FIELDS out entirely gives an error of its own.
		assertEquals("No field selected in the log", call(new JSONObject().put("ACTION", "GENERATE_PATTERN").put("LOG", SSH_LOG)).getJSONObject("response").getString("ERROR"));
		// The kvAuto type with an explicit pair regex and delimiters is refused rather than used.
		JSONObject keyValue = new JSONObject().put("ACTION", "GENERATE_PATTERN").put("TYPE", "kvAuto").put("LOG", "user=bob").put("requiredField", new JSONObject().put("1", "user"))
				.put("keyValuePairDetail", new JSONObject().put("regex", "(\\w+)=(\\w+)").put("kvDelimiter", "=").put("pairDelimiter", " "));
		assertEquals("Unsupported keyValuePairDetail", call(keyValue).getJSONObject("response").getString("ERROR"));
	}

	@Test
	void autoIdentifyFindsKeyValuePairsOrTemplates() throws Exception
	{
		// A log of key=value tokens is recognised as kvAuto, and detail holds one name/value
		// object per pair in log order, so index 1 is src.
		JSONObject kv = call(action("AUTO_IDENTIFY", "Unix").put("log", "user=bob src=10.0.0.5 action=login")).getJSONObject("response");
		assertEquals("kvAuto", kv.getString("type"));
		JSONArray pairs = kv.getJSONArray("detail");
		assertEquals("src", pairs.getJSONObject(1).getString("name"));
		assertEquals("10.0.0.5", pairs.getJSONObject(1).getString("value"));

		// Without pairs, detail lists the recognised values by kind; the expected order puts the
		// ip before the email, although the email comes first in the log.
		JSONArray found = call(action("AUTO_IDENTIFY", "Unix").put("log", "login of bob@example.com from 10.0.0.5")).getJSONObject("response").getJSONArray("detail");
		List<String> names = new ArrayList<>();
		for (int i = 0; i < found.length(); i++)
		{
			names.add(found.getJSONObject(i).getString("name") + "=" + found.getJSONObject(i).getString("value"));
		}
		assertEquals(List.of("ip=10.0.0.5", "email=bob@example.com"), names);
	}

	@Test
	void validatePatternSortsGivenLogsAndStopsARunawayPattern() throws Exception
	{
		// A long run of x with no y: because of the nested quantifier, a backtracking matcher
		// tries a huge number of ways to split the run before it fails.
		String runaway = "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx";
		JSONObject result = call(new JSONObject().put("ACTION", "VALIDATE_PATTERN").put("pattern", "^(?<a>(x|xx)+)+y$")
				.put("LOGS", new JSONArray().put(runaway).put("xxy"))).getJSONObject("response");
		// xxy matches and reports group a as xx, while the runaway log lands in failedMessages
		// instead of holding up the request, so one slow log does not stop the others from being
		// sorted.
		assertEquals("xx", result.getJSONArray("successMsgDetails").getJSONObject(0).getString("a"));
		assertEquals(runaway, result.getJSONArray("failedMessages").getString(0));

		// A pattern with an unclosed group is refused with a top-level STATUS_CODE, and
		// DISPLAYTEXT carries the regex syntax error after a fixed prefix.
		JSONObject invalid = call(new JSONObject().put("ACTION", "VALIDATE_PATTERN").put("pattern", "for (?<user>\\S+ from").put("LOGS", new JSONArray()));
		assertEquals(4097, invalid.getInt("STATUS_CODE"));
		assertEquals("The pattern is not valid : Unclosed group near index 13", invalid.getString("DISPLAYTEXT"));
	}

	@Test
	void validatePatternReadsTheLogsOfTheHostInTheRangeFromTheIndex() throws Exception
	{
		String host = indexLogs();
		// The window now-4500 to now leaves out SSH_LOG at now-5000 and keeps bob's login and
		// session closed, so only bob matches and session closed fails.
		JSONObject result = call(action("VALIDATE_PATTERN", "SyslogApp").put("hostName", host).put("pattern", SSH_PATTERN)
				.put("startTime", now - 4500).put("endTime", now)).getJSONObject("response");
		assertEquals("bob", result.getJSONArray("successMsgDetails").getJSONObject(0).getString("user"));
		assertEquals(1, result.getJSONArray("successMsgDetails").length());
		assertEquals("[\"session closed\"]", result.getJSONArray("failedMessages").toString());
	}

	@Test
	void eventDetailsCountTheHostsLogsInTheRange() throws Exception
	{
		String host = indexLogs();
		// Same window: two of the three logs fall inside it, and the later of them is session
		// closed at now-3000.
		JSONObject details = call(action("EVENT_DETAILS", "SyslogApp").put("hostName", host).put("startTime", now - 4500).put("endTime", now)).getJSONObject("response");
		assertEquals(2, details.getInt("EVENT_COUNT"));
		assertEquals(now - 3000, details.getLong("LAST_EVENT_TIME_MS"));
	}

	@Test
	void criteriaOfferTheIndexedFieldsWithTheRequestedHostFirst() throws Exception
	{
		String host = indexLogs();
		// Only hostName is given, with no time range.
		JSONArray options = call(action("GET_CRITERIA", "SyslogApp").put("hostName", host)).getJSONObject("response").getJSONArray("options");
		// The HOSTNAME option comes first, its first value is the requested host, and defaultValue
		// selects that same value.
		JSONObject hosts = options.getJSONObject(0);
		assertEquals("HOSTNAME", hosts.getString("id"));
		assertEquals(host, hosts.getJSONArray("valueOptions").getJSONObject(0).getString("title"));
		assertEquals(hosts.getString("defaultValue"), hosts.getJSONArray("valueOptions").getJSONObject(0).getString("value"));
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < options.length(); i++)
		{
			ids.add(options.getJSONObject(i).getString("id"));
		}
		// Indexed fields such as SEVERITY and MESSAGE are offered, while hostid, TIME and
		// formatid, which indexLogs also wrote, are not.
		assertTrue(ids.containsAll(List.of("SEVERITY", "MESSAGE")));
		assertFalse(ids.contains("HOSTID") || ids.contains("TIME") || ids.contains("FORMATID"));
	}

	@Test
	void savedRulesAreListedAppliedAndDeleted() throws Exception
	{
		String format = newFormat();
		// Before any rule exists, validating ssh passes with an empty response.
		done(rule("VALIDATE_SAVE_REQUEST", format, "ssh", SSH_PATTERN, SSH_LOG));
		// The criteria entry puts ssh in a group that the listing below names APP equals sshd.
		JSONObject ssh = rule("SAVE_RULE", format, "ssh", SSH_PATTERN, SSH_LOG).put("criteria", new JSONArray().put(new JSONObject().put("key", "APP").put("value", "sshd").put("condi", 1)));
		done(ssh);
		JSONObject closed = rule("SAVE_RULE", format, "closed", "session (?<state>\\w+)", "session closed");
		// without a method the rule is a regex
		closed.remove("method");
		// SAVE_RULES stores several full rule objects in one request, and neither of these carries
		// criteria.
		JSONArray rules = new JSONArray().put(rule("SAVE_RULE", format, "port", "port (?<port>\\d+)", SSH_LOG)).put(closed);
		done(action("SAVE_RULES", format).put("rules", rules));
		// The same validation that passed before now answers with status 5203, after a rule named
		// ssh has been stored in the format.
		assertEquals(5203, call(rule("VALIDATE_SAVE_REQUEST", format, "ssh", SSH_PATTERN, SSH_LOG)).getInt("STATUS_CODE"));

		// Two groups: the APP group holding ssh, and one for port and closed, which were saved
		// without criteria; the test does not rely on their order, so it picks the APP group by
		// name.
		JSONArray groups = formatDetails(format).getJSONArray("criteria");
		assertEquals(2, groups.length());
		JSONObject appGroup = groups.getJSONObject(0).getString("name").startsWith("APP") ? groups.getJSONObject(0) : groups.getJSONObject(1);
		assertEquals("APP equals sshd", appGroup.getString("name"));
		// The regex listed for ssh is fed back through APPLY_PATTERN, which shows that the stored
		// pattern still extracts user and srcip.
		String listed = appGroup.getJSONArray("rules").getJSONObject(0).getString("regex");
		JSONObject applied = call(new JSONObject().put("ACTION", "APPLY_PATTERN").put("pattern", listed)
				.put("LOGS", new JSONArray().put(SSH_LOG).put("Accepted password for bob from 10.0.0.9 port 22").put("session closed"))).getJSONObject("response");
		// One object per log, in input order; session closed has no match and yields an empty
		// object.
		assertEquals("[{\"srcip\":\"10.0.0.5\",\"user\":\"root\"},{\"srcip\":\"10.0.0.9\",\"user\":\"bob\"},{}]", applied.getJSONArray("fieldValue").toString());

		// Deleting ssh empties the APP group and leaves one group; deleting the log type then
		// removes the format from the listing.
		done(action("DELETE_RULE", format).put("ruleName", "ssh"));
		assertEquals(1, formatDetails(format).getJSONArray("criteria").length());
		done(action("DELETE_LOGTYPE", format));
		assertEquals(null, formatDetails(format));
	}

	@Test
	void fieldsAreRenamedOrRemovedAndOpenAttributesReplaced() throws Exception
	{
		String format = newFormat();
		// Stores ssh with one open attribute, app=sshd.
		done(rule("SAVE_RULE", format, "ssh", SSH_PATTERN, SSH_LOG).put("openAttributes", new JSONObject().put("app", "sshd")));
		done(rule("EDIT_DELETE_FIELD", format, "ssh", SSH_PATTERN, SSH_LOG).put("type", "edit").put("fieldName", "user").put("newName", "account"));
		// The delete request sends the pattern as it reads after the rename.
		done(rule("EDIT_DELETE_FIELD", format, "ssh", "for (?<account>\\S+) from (?<srcip>\\S+)", SSH_LOG).put("type", "delete").put("fieldName", "srcip"));
		// The listing below shows only site=hq, so this request replaces the open attributes
		// rather than adding to them.
		done(action("UPDATE_OPEN_ATTRIBUTE", format).put("ruleName", "ssh").put("openAttributes", new JSONObject().put("site", "hq")));

		JSONObject listed = formatDetails(format).getJSONArray("criteria").getJSONObject(0).getJSONArray("rules").getJSONObject(0);
		// The regex still names srcip after its field was deleted; only the attribute list drops
		// it, leaving account alone.
		assertEquals("for (?<account>\\S+) from (?<srcip>\\S+)", listed.getString("regex"));
		assertEquals(1, listed.getJSONArray("attributes").length());
		assertEquals("account", listed.getJSONArray("attributes").getJSONObject(0).getString("key"));
		assertEquals("[{\"value\":\"hq\",\"key\":\"site\"}]", listed.getJSONArray("openAttributes").toString());
		// An open attribute keyed And is refused with status 4097.
		assertEquals(4097, call(action("UPDATE_OPEN_ATTRIBUTE", format).put("ruleName", "ssh").put("openAttributes", new JSONObject().put("And", "x"))).getInt("STATUS_CODE"));
	}

	@Test
	void rulesThatDoNotMatchTheirSampleInTimeAreRefused() throws Exception
	{
		String format = newFormat();
		// Each refusal has its own status: an empty sample, a sample the runaway pattern cannot
		// finish on in time, and a pattern with no named groups.
		assertEquals(5204, call(rule("SAVE_RULE", format, "empty", SSH_PATTERN, "")).getInt("STATUS_CODE"));
		assertEquals(5205, call(rule("SAVE_RULE", format, "slow", "^(?<a>(x|xx)+)+y$", "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx")).getInt("STATUS_CODE"));
		assertEquals(4097, call(rule("SAVE_RULE", format, "plain", "for \\S+ from", SSH_LOG)).getInt("STATUS_CODE"));
		// None of the three rules was stored, so the format does not appear in the listing.
		assertEquals(null, formatDetails(format));
	}
}
