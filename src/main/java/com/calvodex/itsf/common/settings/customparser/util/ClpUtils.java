/*
 * Helpers for building custom log parsers and their supporting lookups. For a sample log,
 * createPattern takes one of two paths. In the first, it asks MultiFieldRegexGenerator for
 * candidate regexes and keeps the first one that matches the log within a time limit and
 * reproduces every field value the user gave. In the second, for key-value logs, it builds a
 * named-group regex straight from the pairs that checkForKvPairLog detected. Results travel as
 * JSONObjects whose PATTERN is "-" when nothing fits. The remaining methods map alert condition
 * codes to names, pick collectors for parser updates, map log format names and read host display
 * names.
 */
package com.calvodex.itsf.common.settings.customparser.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.google.code.regexp.NamedMatcher;
import com.google.code.regexp.NamedPattern;
import com.calvodex.ads.fw.common.util.CommonUtil;
import com.calvodex.itsf.common.delegation.info.UserAccessResource;
import com.calvodex.itsf.common.logcollection.logcollector.LCCommonDataProvider;
import com.calvodex.itsf.common.logcollection.logcollector.constants.LCPlatforms;
import com.calvodex.itsf.common.settings.customparser.generator.MultiFieldRegexGenerator;
import com.calvodex.itsf.common.settings.customparser.matcher.InterruptibleCharSequence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClpUtils {
	public static final Logger LOGGER = Logger.getLogger(ClpUtils.class.getName());
	/**
	 * Each row is {condition number, native condition name, display key}; getConditionObj searches
	 * one column and returns another column of the first matching row.
	 */
	private static Object[][] conditionMapping = null;
	// this will be encoded in regex itself, this array will provide
	// the delimiters to verify the match and get maximum pair count.
	private static final String[] KEY_VAL_DELIMITERS = { "=", ":" };
	// this is equivalent to KVPD
	private static final String[] PAIR_DELIMITERS = { "\\s", "\\t", ",", ";", "\\s{4}" };
	
	public static List<Long> getClpUpdateLogCollectors() throws DataAccessException{
		// Selects ELALogCollectors rows that are either the default native collector or a remote
		// native collector on Windows, and returns their COLLECTOR_ID values; the list is empty
		// when no row qualifies.
		Criteria localCol = new Criteria(Column.getColumn("ELALogCollectors", "COLLECTOR_ID"),LCCommonDataProvider.getDefaultnativeCollectorID(), QueryConstants.EQUAL);
		Criteria remoteWinCol = new Criteria(Column.getColumn("ELALogCollectors", "TYPE_ID"),LCCommonDataProvider.getRemoteNativeCollectorTypeID(), QueryConstants.EQUAL);
		remoteWinCol = remoteWinCol.and(new Criteria(Column.getColumn("ELALogCollectors", "PLATFORM_ID"),LCPlatforms.WINDOWS.getPlatformId(), QueryConstants.EQUAL));
		List<Long> collectorIds = new ArrayList<Long>();
		DataObject dataObject = DataAccess.get("ELALogCollectors", localCol.or(remoteWinCol));
		Iterator<Row> rows = dataObject.getRows("ELALogCollectors");
		while(rows.hasNext()){
   			collectorIds.add((Long)rows.next().get("COLLECTOR_ID"));
   		}
		return collectorIds;
	}
	
	static {
		// Runs once when the class loads, so conditionMapping is filled before any lookup reaches
		// getConditionObj.
		initConditionMapping();
	}
	private static void initConditionMapping() {
		conditionMapping = new Object[][] {
				{ 1, "MULTI", "CustomAlert.Equals" },
				{ 2, "MULTI_NOT_EQUALS", "CustomAlert.NotEquals" },
				{ 12, "GREATER_THAN", "CustomAlert.Greater" },
				{ 11, "LESS_THAN", "CustomAlert.Less" },
				{ 4, "MULTI_CONTAINS", "CustomAlert.Contains" },
				{ 9, "MULTI_NOT_CONTAINS", "CustomAlert.NotContains" },
				{ 3, "MULTI_STARTS_WITH", "CustomAlert.Starts" },
				{ 15, "MULTI_ENDS_WITH", "CustomAlert.Ends" }
		};
	}

	/**
	 * Linear scan using equals, so the value's type must fit the column: the int from
	 * getConditionForNative is boxed to Integer and matches column 0, a String matches column 1.
	 * Returns null when nothing matches, e.g. number 5.
	 */
	private static Object getConditionObj(Object value, int fromIndex, int toIndex) {
		for (Object obs[] : conditionMapping) {
			if (obs[fromIndex].equals(value))
				return obs[toIndex];
		}
		return null;
	}

	/**
	 * Maps a native name to its display key, e.g. "GREATER_THAN" gives "CustomAlert.Greater";
	 * unknown names give null.
	 */
	public static String getDisplayCondition(String strValue) {
		return (String) getConditionObj(strValue, 1, 2);
	}

	/**
	 * Maps a condition number to its native name, e.g. 12 gives "GREATER_THAN" and 11 gives
	 * "LESS_THAN".
	 */
	public static String getConditionForNative(int number) {
		return (String) getConditionObj(number, 0, 1);
	}

	/**
	 * Replaces the HOSTNAME key with HOSTID and converts the numeric condition
	 * of each criterion into its native condition name.
	 * 
	 * @throws JSONException
	 */
	public static void normalizeCriteria(JSONArray criteria) throws JSONException {

		if (criteria != null) {
			for (int i = 0; i < criteria.length(); i++) {
				JSONObject crit = criteria.getJSONObject(i);
				String key = crit.getString("key");
				// Only an exact, case-sensitive HOSTNAME key is renamed.
				if (key.equals("HOSTNAME")) {
					crit.put("key", "HOSTID");
				}
				// getInt throws JSONException when condi is missing or not numeric; a number with
				// no mapping yields null, and org.json's put with a null value removes condi.
				crit.put("condi", ClpUtils.getConditionForNative(crit.getInt("condi")));
			}
		}
	}

	public static JSONObject createPattern(JSONObject jsonObject) {
		try {

			JSONObject resultJson;
			// TYPE kvAuto skips the generator; that branch returns getPatternForKvLog's result
			// without a hasMatchingPattern flag.
			if (jsonObject.optString("TYPE").equals("kvAuto")) {
				resultJson = getPatternForKvLog(jsonObject);
			} else {

				resultJson = generatePattern(jsonObject.toString());
				JSONArray existingFieldsInput = jsonObject.optJSONArray("FIELDS");
				String pattern = resultJson.getString("PATTERN");
				// "-" is the marker setDefaultVals writes when no candidate both matched and
				// reproduced the given extractions.
				if (pattern.equals("-")) {
					resultJson.put("hasMatchingPattern", false);
				} else {
					resultJson.put("hasMatchingPattern", true);
					// Replacements are applied in FIELDS order, so each one works on the pattern
					// left by the earlier ones.
					for (int i = 0; i < existingFieldsInput.length(); i++) {
						JSONObject ob = existingFieldsInput.getJSONObject(i);
						String fname = ob.optString("FNAME");
						if (ob.has("autoIdentifiedPattern")) {
							pattern = modifyPattern(pattern, fname, ob.getString("autoIdentifiedPattern"));
						}
					}
					resultJson.put("PATTERN", pattern);
				}
			}

			return resultJson;
		} catch (Exception e) {
			e.printStackTrace();
			// The failure reaches the client under ERROR, as a generator error does.
			return new JSONObject().put("ERROR", String.valueOf(e.getMessage()));
		}

	}

	// Replaces the body of the named group with autoPattern, up to the first unescaped ')'
	private static String modifyPattern(String pattern, String fname, String autoPattern) {
		String fnameReg = "(?<" + fname + ">";
		// startIndex is -1 when the group is absent; indexOf then treats the negative start as 0,
		// but the final check leaves the pattern untouched.
		int startIndex = pattern.indexOf(fnameReg), endIndex = -1;
		int index;
		for(int curStartIndex = startIndex; (index = pattern.indexOf(")", curStartIndex)) > 0; curStartIndex = index + 1){
			int slashCount = 0;
			// Counts the backslashes right before each ')', stopping at the group's start: one
			// backslash (an escaped paren) gives an odd count and is skipped, two (an escaped
			// backslash) give an even count and close the group.
			for(int j = index-1; j > startIndex; j--){
				if(pattern.charAt(j) == '\\'){
					slashCount++;
				}else{
					break;
				}
			}
			if(slashCount%2 == 0){
				endIndex = index;
				break;
			}
		}
		// The pattern is left unchanged when fname's group is absent or no closing ')' is found.
		if(startIndex >= 0 && endIndex > 0){
			// Keeps "(?<fname>" and everything from the closing ')' on, e.g. fname ip, pattern
			// a(?<ip>\d+)b and autoPattern [0-9.]+ give a(?<ip>[0-9.]+)b.
			pattern = pattern.substring(0, startIndex+fnameReg.length()) + autoPattern + pattern.substring(endIndex);
		}
		return pattern;
	}

	private static JSONObject generatePattern(String regexGenInput) throws JSONException {

		JSONObject resultObj = null;
		JSONObject inputJSONObj = new JSONObject(regexGenInput);
		String logData = inputJSONObj.optString("LOG");
		// The generator receives the caller's JSON text as is; its reply must parse as JSON, or
		// JSONException reaches createPattern.
		String resultJsonStr = new MultiFieldRegexGenerator().getPreparedJSONResult(regexGenInput);

		resultObj = new JSONObject(resultJsonStr);
		resultObj.put("LOG", logData);

		// FIELDS_INFO holds only each field's name and expected value, which verifyResults checks
		// against every candidate; with no FIELDS the list is empty and any matching candidate is
		// accepted.
		JSONArray fieldInfoArr = new JSONArray();
		JSONArray existingFieldsInput = inputJSONObj.optJSONArray("FIELDS", new JSONArray());
		for (int i = 0; i < existingFieldsInput.length(); i++) {
			JSONObject ob = existingFieldsInput.getJSONObject(i);
			JSONObject temp = new JSONObject();
			temp.put("FNAME", ob.optString("FNAME"));
			temp.put("EXTRACTION", ob.optString("EXTRACTION"));
			fieldInfoArr.put(temp);
		}

		resultObj.put("FIELDS_INFO", fieldInfoArr);

		return (retrieveDataFromJsonResult(resultObj));
	}

	/**
	 * Marks a result as having no usable pattern; createPattern recognises the "-" in PATTERN.
	 */
	private static void setDefaultVals(JSONObject resultObj) {
		try {
			resultObj.put("PATTERN", "-");
			resultObj.put("RESULT_INDEX", -1);
			resultObj.put("PARSED_DATA", "");
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	/**
	 * A candidate fails only when a named group captured a value different from the field's
	 * EXTRACTION; fields with no group of that name give null and are not checked. E.g. EXTRACTION
	 * bob passes a capture of bob and fails one of alice.
	 */
	private static boolean verifyResults(JSONObject resultObj, Map matchedTable) {
		JSONArray fieldsInfoArr = resultObj.optJSONArray("FIELDS_INFO");

		for (int i = 0; i < fieldsInfoArr.length(); i++) {
			JSONObject ob = fieldsInfoArr.optJSONObject(i);

			Object val = matchedTable.get(ob.optString("FNAME"));

			if ((val != null) && (!((String) val).equals(ob.optString("EXTRACTION")))) {

				LOGGER.log(Level.INFO, "NOT MATCHED.. NewValue = {0} && given Extraction = {1}",
						new Object[] { val, ob.optString("EXTRACTION") });

				return false;
			}
		}
		return true;
	}

	private static JSONObject retrieveDataFromJsonResult(JSONObject resultObj) {
		try {
			String error = resultObj.optString("ERROR");

			// A non-blank generator ERROR returns the object unchanged, before any candidate is
			// tried.
			if (error.trim().length() > 0) {
				return resultObj;
			}

			String logData = resultObj.getString("LOG");
			JSONArray patternArr = resultObj.getJSONArray("GEN_PATTERN");
			// An empty candidate list goes straight to the no-match defaults.
			if (patternArr.length() == 0) {
				setDefaultVals(resultObj);
				return resultObj;
			}

			boolean matchingPatternFound = false;

			int patternIndex = 0;
			NamedPattern npattern;
			NamedMatcher nm;

			long sTime = System.currentTimeMillis();

			// Candidates are tried in array order, and the first that both matches and passes
			// verifyResults wins, so earlier ones take priority; PATTERN_INDEX records its
			// position.
			while (patternIndex < patternArr.length()) {
				String patternStr = patternArr.optString(patternIndex);
				if (patternStr.trim().length() == 0) {
					patternIndex++;
					continue;
				}
				try {
					npattern = NamedPattern.compile(patternStr);
					InterruptibleCharSequence logData_ics = new InterruptibleCharSequence(logData);
					nm = npattern.matcher(logData_ics);
					long timeout = 800l;
					// Matching runs on an InterruptibleCharSequence through the generator's timed
					// validator with an 800 ms limit; only a true result leads to verification.
					if (MultiFieldRegexGenerator.getTimedPatternValidatorObj().matchPatternWithTimeOut(npattern, nm, timeout)) {
						Map matchedTable = nm.namedGroups();
						if (verifyResults(resultObj, matchedTable)) {
							matchingPatternFound = true;
							resultObj.put("PATTERN", patternStr);
							resultObj.put("PATTERN_INDEX", patternIndex);
							break;
						} else {
							LOGGER.log(Level.INFO, "UNMATCHING PATTERN ..... {0}", patternStr);
						}
					} else {
						LOGGER.log(Level.INFO, "WRONG PATTERNS ..... {0}", patternStr);
					}
				} catch (Exception e) {
					// A candidate that fails to compile or throws is printed and skipped, and the
					// loop moves to the next index.
					e.printStackTrace();
				}
				patternIndex++;
			}
			LOGGER.log(Level.INFO, "Time Taken for Verifying all Matching Patterns : {0}mSec",
					(System.currentTimeMillis() - sTime));

			if (!matchingPatternFound) {
				setDefaultVals(resultObj);
			}
			return resultObj;

		} catch (Exception ee) {
			// Failures outside the per-candidate loop, such as a missing GEN_PATTERN, return
			// resultObj in whatever state it reached.
			ee.printStackTrace();
		}
		return resultObj;
	}

	public static JSONObject checkForKvPairLog(String log, Collection<String> existingFields) throws JSONException {
		String[] keyValDelimiters = KEY_VAL_DELIMITERS;
		String[] pairDelimiters = PAIR_DELIMITERS;
		String kvDelimiter;
		String pairDelimiter;
		// final result
		int maxCount = 0;
		String keyValDelimt = null;
		String pairDelimt = null;
		String maxMatchregex = null;
		// Tries all 2 x 5 delimiter combinations and keeps the one yielding the most pairs;
		// because the test is >=, a later combination wins a tie.
		for (String kvDelimiter_ : keyValDelimiters) {
			for (String pairDelimiter_ : pairDelimiters) {

				kvDelimiter = kvDelimiter_;
				pairDelimiter = pairDelimiter_;
				String regex = KEY_VAL_REGEX_TEMPLATE.replace("KVD", kvDelimiter).replace("KVPD", pairDelimiter);
				// Counting uses a variant of KEY_VAL_REGEX_TEMPLATE without the optional quotes,
				// so quotes stay inside keys and values and are judged by keyValueCheckRegex.
				String templateWithoutQuote = "(\\S+?)KVD(.*?)" +
					                           "(?=" +
	                                           "KVPD" + "\\s*" + "(\\S+?)KVD" + "|" + "KVPD?$" +
		                                       ")"+
		                                       "KVPD?";
				String regexWithOutQuote = templateWithoutQuote.replace("KVD", kvDelimiter).replace("KVPD", pairDelimiter);
				Matcher matcher = Pattern.compile(regexWithOutQuote).matcher(log);
				int count = 0;
				while (matcher.find()) {
					String keyName = matcher.group(1); // keyLabel
					// A key starting with a digit disqualifies the whole combination by setting
					// count to -1.
					if (Character.isDigit(keyName.trim().charAt(0))) {
						count = -1;
						break;
					}

					String keyValue = matcher.group(2);

					String keyValueCheckRegex = "(?:(?:[\"'])([^\"']*)(?:[\"']))|([^KVPD]+)".replace("KVPD", pairDelimiter);
					if (!keyValue.equals("") && !keyValue.matches(keyValueCheckRegex)) {
						count = -1;
						break;
					}
					count++;

				}
				if (count >= maxCount) {
					maxCount = count;
					keyValDelimt = kvDelimiter;
					pairDelimt = pairDelimiter;
					maxMatchregex = regex;
				}
			}
		}

		JSONObject result = null;
		Map<String, Integer> nameToCount = getNameToCountMap(existingFields);
		// At least three pairs are required, otherwise null is returned. Extraction then reruns
		// with the template regex, which keeps optional quotes outside groups 1 and 2.
		if (maxCount > 2) {
			result = new JSONObject();
			JSONArray detail = new JSONArray();
			Matcher matcher = Pattern.compile(maxMatchregex).matcher(log);
			int keyGroupIndex = 1;
			int valueGroupIndex = 2;
			int matchIndex = 0;
			while (matcher.find()) {
				JSONObject aMatch = new JSONObject();
				String keyName = matcher.group(keyGroupIndex); // keyLabel
				if (matchIndex == 0) {
					// Only the first key can carry text glued in front of it, e.g. <13>user=bob
					// gives key <13>user, trimmed to user.
					keyName = getStrAfterLastNonWordChar(keyName);
				}
				// Names are made unique case-insensitively against the existing fields and the
				// earlier keys of this log.
				keyName = getUniqueName(keyName, nameToCount);
				// start and end are offsets of the value within log; matchIndex counts from 1, the
				// numbering that getPatternForKvLog's requiredField uses.
				aMatch.put("start", matcher.start(valueGroupIndex)).put("end", matcher.end(valueGroupIndex))
						.put("name", keyName).put("value", matcher.group(valueGroupIndex))
						.put("matchIndex", ++matchIndex);
				detail.put(aMatch);
				JSONObject regexDetail = new JSONObject();
				regexDetail.put("kvDelimiter", keyValDelimt).put("pairDelimiter", pairDelimt).put("regex",
						maxMatchregex);
				result.put("detail", detail).put("keyValuePairDetail", regexDetail);
			}
		}

		return result;
	}

	public static Map<String, Integer> getNameToCountMap(Collection<String> fields) {
		// Keys are lower-cased names, each mapped to 1, with case-variant duplicates merged;
		// getUniqueName updates this map in place.
		return fields.stream().map(String::toLowerCase).collect(Collectors.toMap(s -> s, o -> 1, (s1, s2) -> s1));
	}

	/**
	 * Each call records the name, so the first use keeps it and later ones get a suffix: with user
	 * present, User becomes User_2, and if user_2 is also taken the recursion gives User_2_2.
	 * Suffixed names are stored too, so they are not handed out again.
	 */
	public static String getUniqueName(String name, Map<String, Integer> nameToCount) {
		String nameInLower = name.toLowerCase();
		int keyNameCount = nameToCount.getOrDefault(nameInLower, 0);
		nameToCount.put(nameInLower, ++keyNameCount);
		if (keyNameCount != 1) {
			name = name + "_" + keyNameCount;
			Integer newNum = nameToCount.getOrDefault(name.toLowerCase(), 0);
			if (newNum != 0) {
				name = getUniqueName(name, nameToCount);
			} else {
				nameToCount.put(name.toLowerCase(), 1);
			}
		}
		return name;
	}

	private static String getStrAfterLastNonWordChar(String str) {

		// Otherwise returns the text after the last non-word character, since .* is greedy: a.b.c
		// gives c, [host gives host, and abc: gives an empty string.
		if (str.matches("\\w+")) {
			return str;
		}
		Matcher matcher = Pattern.compile(".*\\W(.*)").matcher(str);
		if (matcher.find()) {
			return matcher.group(1);
		}
		return str;
	}

	/**
	 * Group 1 is the key and group 2 the value, each with an optional quote outside it. A value
	 * ends only where the pair delimiter is followed by another key and key-value delimiter, or at
	 * the end of input, so values may contain the pair delimiter. Group 3 serves only the
	 * lookahead.
	 */
	public static final String KEY_VAL_REGEX_TEMPLATE = 
			"(?:[\"']?)(\\S+?)(?:[\"']?)KVD" + 
			"(?:[\"']?)(.*?)(?:[\"']?)" + 
			"(?=" +
			"KVPD" + "\\s*" + "(\\S+?)KVD" + "|" + "KVPD?$" +
			")"+
			"KVPD?";

	/**
	 * Format of the details JSONObject is as illustrated below.
	 * Json attributes and values description. LOG -> log to process. keyValuePairDetail -> (Required) => it has three attributes 1]
	 * regex, 2] kvDelimiter =equal/colon, 3] pairDelimiter space/comma/semicolon. requiredField ->
	 * (Required) => it has field index and field name as it json attribute and field value. e.g { 1: "fieldName1", 4 : "fieldName2"
	 * } "FIELD_INDEX": "FIELD_NAME"
	 * { "LOG": "some text field1:value1 field2:value2 some more text" "keyValuePairDetail":{"regex":"...", "kvDelimiter":"=",
	 *   "pairDelimiter":"\\s"
	 * }, "requiredField":{"1":"field1","2":"field2"
	 * }
	 * }
	 * 
	 * @param details (Mandatory) json object details
	 * @return
	 * @throws JSONException
	 */
	public static JSONObject getPatternForKvLog(JSONObject details) throws JSONException {
		JSONObject result = new JSONObject();
		JSONObject requiredField = details.getJSONObject("requiredField");
		int requiredFieldLength = requiredField.length();
		JSONObject keyValuePairDetail = details.getJSONObject("keyValuePairDetail");
		String regex = keyValuePairDetail.getString("regex");
		String kvDelimiter = keyValuePairDetail.getString("kvDelimiter");
		String pairDelimiter = keyValuePairDetail.getString("pairDelimiter");
		// Only regexes built from the template with listed delimiters are accepted, so the
		// compiled regex is one of ten known shapes.
		if (!Arrays.asList(KEY_VAL_DELIMITERS).contains(kvDelimiter)
				|| !Arrays.asList(PAIR_DELIMITERS).contains(pairDelimiter)
				|| !regex.equals(KEY_VAL_REGEX_TEMPLATE.replace("KVD", kvDelimiter).replace("KVPD", pairDelimiter))) {
			throw new JSONException("Unsupported keyValuePairDetail");
		}
		// From here on the pair delimiter also absorbs following whitespace, e.g. "," becomes
		// ",\s*"; the template regex was already fixed above.
		pairDelimiter += "\\s*";
		String log = details.getString("LOG");
		Matcher matcher = Pattern.compile(regex).matcher(log);
		int matchCount = 0;
		int addedFieldLength = 0;
		StringBuilder pattern = new StringBuilder();
		StringBuilder optionalFieldPattern = new StringBuilder();
		boolean isPrevFieldAdded = false;
		boolean needToUpdateLastField = true;
		while (matcher.find()) {
			// Checked at the top of each pass, so needToUpdateLastField turns false only when
			// another pair follows the last required one; the trailing delimiter then stays,
			// because more text follows.
			if (addedFieldLength == requiredFieldLength) {
				needToUpdateLastField = false;
				break;
			}
			matchCount++;
			// requiredField is keyed by the 1-based match number as a string.
			String keyName = requiredField.optString(String.valueOf(matchCount), null);
			if (keyName != null) {
				isPrevFieldAdded = true;
				addedFieldLength++;
				String keyInLog = matcher.group(1);
				if (matchCount == 1) {
					keyInLog = getStrAfterLastNonWordChar(keyInLog);
				}
				// Keys that are not alphanumeric, such as src.ip, are quoted so that their
				// characters match literally.
				if (!StringUtils.isAlphanumeric(keyInLog)) {
					keyInLog = Pattern.quote(keyInLog);
				}
				pattern.append("(?:[\"']?)").append(keyInLog).append("(?:[\"']?)").append(kvDelimiter)
						.append("(?:[\"']?)").append("(?<").append(keyName).append(">.*?)(?:[\"']?)")
						.append(pairDelimiter);
				// In this form every field is optional: .*? skips ahead, the group may be absent,
				// and a lookahead ends the value at the next key or at the end.
				optionalFieldPattern.append("(?:.*?").append("(?:[\"']?)").append(keyInLog).append("(?:[\"']?)")
						.append(kvDelimiter).append("(?:[\"']?)").append("(?<").append(keyName)
						.append(">.*?)(?:[\"']?)(?=").append(pairDelimiter).append("\\S+").append(kvDelimiter)
						.append("|$").append("))?");
			} else if (pattern.length() != 0 && isPrevFieldAdded) {
				// One skip covers a whole run of unrequired pairs, since isPrevFieldAdded is
				// cleared; unrequired pairs before the first required one add nothing.
				pattern.append("(?=").append("\\S+").append(kvDelimiter).append("|$)").append(".*?");
				isPrevFieldAdded = false;
			}

		}
		int patternLenght = pattern.length();
		if (needToUpdateLastField && patternLenght > 0) {
			pattern.replace(patternLenght - pairDelimiter.length(), patternLenght, "(?:$|" + pairDelimiter + ")");
		}

		JSONArray genPattern = new JSONArray();
		// The optional-field form is the only GEN_PATTERN candidate, while PATTERN holds the
		// strict form.
		genPattern.put(optionalFieldPattern);
		result.put("PATTERN", pattern);
		result.put("GEN_PATTERN", genPattern);
		return result;

	}
	
	public static String getFormatDetailsFormat(String parserLogFormatName){
		Map<String, String> logFormatToFormatDetails = new HashMap<String, String>();
		logFormatToFormatDetails.put("Oracle", "oracleLogs");
		logFormatToFormatDetails.put("PrintServer", "printerLogs");
		logFormatToFormatDetails.put("Terminal", "TerminalLogs");
		logFormatToFormatDetails.put("mssql_server_log", "mssql");
		logFormatToFormatDetails.put("MSSQL", "mssqlauditLogs");
		// Names that are not listed, null included, come back unchanged.
		return logFormatToFormatDetails.getOrDefault(parserLogFormatName, parserLogFormatName);
	}

	public static Map<String, String> getHostIdToDisplayNameMap(UserAccessResource resourceProp){
		Map<String, String> deviceMap = new HashMap<>();
		try{
			SelectQueryImpl query = new SelectQueryImpl(Table.getTable("Hosts"));
			// Users without full data access see only their allowed devices, through an IN
			// criterion on HOST_ID.
			if(!resourceProp.checkItHasFullDataAccess()){
				Set<Long> allowedDevice = resourceProp.getAllAllowedDevices();
				query.setCriteria(new Criteria(Column.getColumn("Hosts", "HOST_ID"), allowedDevice.toArray(new Long[allowedDevice.size()]), QueryConstants.IN));
			}
			query.addSelectColumn(Column.getColumn("Hosts", "HOST_ID"));
			query.addSelectColumn(Column.getColumn("Hosts", "DISPLAY_NAME"));
			DataObject dObj = CommonUtil.getPersistence().get(query);
			for(Iterator<?> iterator = dObj.getRows("Hosts"); iterator.hasNext();){
				Row row = (Row)iterator.next();
				// Keys are HOST_ID as text, e.g. 42 becomes "42".
				deviceMap.put(String.valueOf(row.get("HOST_ID")), (String)row.get("DISPLAY_NAME"));
			}
		}catch(Exception e){
			// Any failure is logged, and the map built so far, which may be empty, is returned.
			LOGGER.log(Level.INFO, "Caught exception while getting hosts", e);
		}
		return deviceMap;
	}

}
