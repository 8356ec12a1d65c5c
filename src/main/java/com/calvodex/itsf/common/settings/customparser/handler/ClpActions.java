/*
 * Manages custom log-parser rules for log formats: adding, validating, migrating and deleting
 * rules, renaming or removing their fields, and updating their open attributes. It also builds the
 * data screens use: filter criteria options, the grouped rule list, and the results of
 * test-matching a pattern against sample logs. Each changing operation first validates its input,
 * then writes through ClpDbUtil, and only after that notifies clpCallBacks of rule, field and
 * format changes. Subclasses supply the indexed field names and format display names for a format.
 * Every localized string comes from a resource bundle held per thread, which setThreadLocale can
 * replace.
 */
package com.calvodex.itsf.common.settings.customparser.handler;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.google.code.regexp.NamedMatcher;
import com.google.code.regexp.NamedPattern;
import com.calvodex.ads.fw.common.i18n.ADSResourceBundle;
import com.calvodex.ads.fw.common.i18n.I18N;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.constants.CommonErrorCodes;
import com.calvodex.itsf.common.logsource.device.util.DeviceUtil;
import com.calvodex.itsf.common.settings.customparser.callback.ClpActionCallBacks;
import com.calvodex.itsf.common.settings.customparser.generator.TemplateRegexMatcher;
import com.calvodex.itsf.common.settings.customparser.matcher.StateFulCharSequence;
import com.calvodex.itsf.common.settings.customparser.matcher.TimedPatternValidator;
import com.calvodex.itsf.common.settings.customparser.util.ClpApi;
import com.calvodex.itsf.common.settings.customparser.util.ClpDbUtil;
import com.calvodex.itsf.common.settings.customparser.util.ClpUtils;
import com.calvodex.itsf.common.util.ITSFCommonUtil;
import com.calvodex.itsf.common.util.JSONUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ClpActions {

    /**
     * A severity's position in these lists is its stored value. getCriteriaDetails sends the index
     * as the option value, and getListDetails turns it back into a name with Integer.parseInt, so
     * reordering the entries changes what stored values mean.
     */
    public static final List<String> WINDOWS_SEVERITY_LIST = Arrays.asList("Error", "Warning", "Information", "Success", "Failure");
    public static final List<String> UNIX_SEVERITY_LIST = Arrays.asList("Emergency", "Alert", "Critical", "Error", "Warning", "Notice", "Information", "Debug");
    /**
     * Unlike severities, facilities are offered by name, so their order carries no stored meaning.
     */
    public static final List<String> SYS_LOG_FACILITY_LIST = Arrays.asList("Kernel", "User", "Mail", "Daemon", "Auth", "Syslog",
            "Lpr", "News", "UUCP", "Cron", "AuthPriv", "FTP", "NTP", "LogAudit", "LogAlert", "Clock", 
            "Local0", "Local1","Local2","Local3", "Local4", "Local5","Local6","Local7");
    /**
     * Receives the change notifications after each database write, and can veto field deletions
     * through canDeleteFields before anything is written.
     */
    protected ClpActionCallBacks clpCallBacks;


    public enum ActionType {
        ADDED, DELETED, MODIFIED
    }

    public ClpActions(ClpActionCallBacks clpCallBacks) {
        this.clpCallBacks = clpCallBacks;
    }

    private static final Logger LOGGER = Logger.getLogger(ClpActions.class.getName());

    /**
     * Each thread starts with the default bundle. If loading it fails, the initial value is null,
     * and getI18nValue then falls back to returning the key itself.
     */
    private static ThreadLocal<ADSResourceBundle> threadI18n = ThreadLocal.withInitial(() -> {
        try {
            return I18N.getInstance().getBundle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    });

    /**
     * Replaces the bundle only for the calling thread, and it stays in effect for that thread's
     * later calls until set again.
     */
    public static void setThreadLocale(Locale locale) throws Exception {
        threadI18n.set(I18N.getInstance().getBundle(locale));
    }

    /**
     * Any failure (a missing key, or a null bundle) returns the key unchanged, so an unknown key
     * such as "USERNAME" is displayed as "USERNAME" instead of raising an error.
     */
    private static String getI18nValue(String key) {
        try {
            return threadI18n.get().getString(key);
        } catch (Exception ignored) {
        }
        return key;
    }


    /**
     * normalizeAttributes must run first because it fills in "method" and "newFieldsList", which
     * validateRule reads. Validation runs before the insert so that duplicates and bad fields
     * never reach the database, and the callbacks fire only after the insert succeeds.
     */
    public void addCustomParserRule(JSONObject ruleDataJson) throws JSONException, DataAccessException, BaseStatusCode {

        normalizeAttributes(ruleDataJson);
        validateRule(ruleDataJson);

        List<String> allAttributes = JSONUtil.toList(ruleDataJson.getJSONArray("newFieldsList"));

        ClpUtils.normalizeCriteria(ruleDataJson.optJSONArray("criteria"));

        ClpDbUtil.addCustomParserRule(ruleDataJson);

        clpCallBacks.onRuleModification(ActionType.ADDED, Collections.singletonList(ruleDataJson.getString("ruleName")));
        clpCallBacks.onFieldsAdd(allAttributes);

        String formatName = ruleDataJson.getString("formatName");
        onFormatUpdate(formatName);
        LOGGER.log(Level.INFO, "Added custom parser for logformat:{0}", formatName);
    }

    /**
     * Writes the rule with normalization only. There is no duplicate check, field check or
     * sample-log match, and no callback is notified.
     */
    public void migrateRule(JSONObject ruleDataJson) throws JSONException, BaseStatusCode, DataAccessException {
        normalizeAttributes(ruleDataJson);
        ClpUtils.normalizeCriteria(ruleDataJson.optJSONArray("criteria"));
        ClpDbUtil.addCustomParserRule(ruleDataJson);
    }

    /**
     * Builds "newFieldsList", the full set of field names a rule introduces. For regex rules these
     * are the pattern's named groups, which overwrite any supplied "attributes". Other methods
     * take "attributes" as given. The keys of "openAttributes" are then appended. Example: pattern
     * "(?<user>\w+) (?<ip>\S+)" with openAttributes {"site": ...} gives newFieldsList [user, ip,
     * site]. For regex, "attributes" is stored before the open keys are added, so it holds only
     * [user, ip].
     */
    private void normalizeAttributes(JSONObject ruleDataJson) throws JSONException, BaseStatusCode {
        List<String> attributes;
        String method = ruleDataJson.optString("method", "regex");
        // The default is stored, so validateRule and ClpDbUtil read the method taken here.
        ruleDataJson.put("method", method);
        if (method.equals("regex")) {
            String pattern = ruleDataJson.getString("pattern");
            // Runs before compile so that a bad pattern surfaces as a coded error with its
            // description, not as a raw PatternSyntaxException.
            validatePatternSyntax(pattern);
            NamedPattern namedPattern = NamedPattern.compile(pattern);

            attributes = namedPattern.groupNames();
            ruleDataJson.put("attributes", new JSONArray(attributes));
        } else {
            attributes = JSONUtil.toList(ruleDataJson.getJSONArray("attributes"));
        }
        JSONObject openAttributesJson = ruleDataJson.optJSONObject("openAttributes");
        if (openAttributesJson != null) {
            String[] openAttributes = JSONUtil.keysToStringArray(openAttributesJson);
            attributes.addAll(Arrays.asList(openAttributes));
        }
        ruleDataJson.put("newFieldsList", new JSONArray(attributes));
    }

    /**
     * Checks three things: that the rule name is unused within the format, that none of the new
     * fields collides with an indexed or reserved name, and, for regex rules, that the pattern
     * matches the sample log supplied under "log".
     */
    private void validateRule(JSONObject ruleDataJson) throws BaseStatusCode, JSONException, DataAccessException {
        String formatName = ruleDataJson.getString("formatName");
        String ruleName = ruleDataJson.getString("ruleName");
        DataObject rulesDataObject = ClpDbUtil.getRulesDataObject(formatName, ruleName, false);

        if (!rulesDataObject.isEmpty()) {
            throw BaseStatusCode.getBaseStatusCode(CommonErrorCodes.DUPLICATE_CLP_RULE_NAME);
        }


        validateNewFields(formatName, JSONUtil.toList(ruleDataJson.getJSONArray("newFieldsList")));
        String method = ruleDataJson.getString("method");
        if (method.equals("regex")) {
            String pattern = ruleDataJson.getString("pattern");
            String log = ruleDataJson.getString("log");
            try {
                // A pattern that backtracks heavily on the sample is cut off after 500 ms. A
                // timeout is reported with its own error code, separate from a plain mismatch.
                boolean isMatched = TimedPatternValidator.matchPatternWithTimeOut(log, pattern, 500L);
                if (!isMatched) {
                    throw BaseStatusCode.getBaseStatusCode(CommonErrorCodes.CLP_PATTERN_MATCH_FAILED);
                }
            } catch (TimeoutException ex) {
                throw BaseStatusCode.getBaseStatusCode(CommonErrorCodes.CLP_PATTERN_MATCH_TIMEOUT);
            }
        }
    }

    /**
     * A pattern that compiles but has no named group, such as "\d+ \w+", is rejected because it
     * would yield no fields. A syntax error is reported as its description plus " near index N"
     * when the index is known, for example "Unclosed group near index 7".
     */
    public void validatePatternSyntax(String pattern) throws BaseStatusCode {
        try {
            NamedPattern namedPattern = NamedPattern.compile(pattern);
            int groupCount = namedPattern.groupNames().size();

            if (groupCount == 0) {
                LOGGER.info("Invalid Pattern - " + pattern);
                throw BaseStatusCode.getBaseStatusCode(CommonErrorCodes.CUSTOM_STATUS, getI18nValue("ela.clp.patternErrorNoNamedGroups"));
            }
        } catch (PatternSyntaxException e) {
            LOGGER.log(Level.INFO, e.getMessage(), e);
            StringBuilder sb = new StringBuilder();
            sb.append(e.getDescription());
            int index = e.getIndex();
            if (index >= 0) {
                sb.append(" near index ");
                sb.append(index);
            }
            throw BaseStatusCode.getBaseStatusCode(CommonErrorCodes.CUSTOM_STATUS, getI18nValue("ela.clp.patternSyntaxError") + " : " + sb);
        }
    }

    /**
     * Dry run of the add path: it reports the same errors as addCustomParserRule but writes
     * nothing. Note that it still adds "method", "attributes" and "newFieldsList" to the passed
     * JSON.
     */
    public void validateAddRuleRequest(JSONObject ruleDataJson) throws JSONException, BaseStatusCode, DataAccessException {
        normalizeAttributes(ruleDataJson);
        validateRule(ruleDataJson);
    }

    /**
     * canDeleteFields is called before anything is removed, so an exception it throws leaves the
     * format's rules intact.
     */
    public void deleteLogFormat(JSONObject request) throws Exception {

        String formatName = request.getString("formatName");

        List<String> fields = ClpApi.getFields(formatName);
        clpCallBacks.canDeleteFields(fields);


        // Rule names are collected before the removal because the rows no longer exist afterwards,
        // and the DELETED notification needs them.
        DataObject rulesDataObject = ClpDbUtil.getRulesDataObject(formatName, null, false);
        Iterator<Row> rows = rulesDataObject.getRows("Parser_Rules");
        List<String> ruleNames = new ArrayList<>();
        while (rows.hasNext()) {
            Row row = rows.next();
            ruleNames.add((String) row.get("RULE_NAME"));

        }

        // Passing null as the rule name removes every rule of the format.
        ClpDbUtil.removeCustomParserRule(formatName, null);

        clpCallBacks.onRuleModification(ActionType.DELETED, ruleNames);
        clpCallBacks.onFieldDelete(fields);

        onFormatUpdate(formatName);

    }

    /**
     * Same order as deleteLogFormat, but for one rule: veto check, removal, then notifications.
     */
    public void deleteRule(JSONObject request) throws Exception {
        String formatName = request.getString("formatName");
        String ruleName = request.getString("ruleName");

        List<String> fields = ClpApi.getFields(formatName, ruleName);
        clpCallBacks.canDeleteFields(fields);
        ClpDbUtil.removeCustomParserRule(formatName, ruleName);
        clpCallBacks.onRuleModification(ActionType.DELETED, Collections.singletonList(ruleName));
        clpCallBacks.onFieldDelete(fields);
        onFormatUpdate(formatName);
    }

    /**
     * Renames or removes a field by rewriting the pattern text. The group opener "?<old>" becomes
     * "?<new>" for a rename, or the non-capturing "?:" when no new name is given, so the group
     * keeps matching but stops capturing. Example: "(?<user>\w+)" renamed to account gives
     * "(?<account>\w+)". Any "type" other than "edit" is treated as a delete.
     */
    public void removeOrEditField(JSONObject request) throws Exception {

        String formatName = request.getString("formatName");
        String ruleName = request.getString("ruleName");
        String oldFieldName = request.getString("fieldName");
        String newFieldName = request.optString("newName", "");
        String pattern = request.getString("pattern");
        // A blank or whitespace-only newName counts as no name, which produces the non-capturing
        // form.
        String replaceStr = newFieldName.trim().length() > 0 ? "?<" + newFieldName + ">" : "?:";
        String removeStr = "?<" + oldFieldName + ">";

        // String.replace changes every occurrence, not just the first.
        pattern = pattern.replace(removeStr, replaceStr);
        String type = request.getString("type");
        if (type.equals("edit")) {
            validateNewFields(formatName, Arrays.asList(newFieldName));
            // The rename is announced to the callbacks before the database edit. Only the new name
            // is validated, against indexed and reserved names.
            clpCallBacks.onFieldEdit(oldFieldName, newFieldName);
            ClpDbUtil.editField(formatName, ruleName, pattern, oldFieldName, newFieldName);
        } else {
            List<String> fields = Collections.singletonList(oldFieldName);
            clpCallBacks.canDeleteFields(fields);
            ClpDbUtil.deleteField(formatName, ruleName, oldFieldName);
            clpCallBacks.onFieldDelete(fields);
        }
        clpCallBacks.onRuleModification(ActionType.MODIFIED, Collections.singletonList(ruleName));
        onFormatUpdate(formatName);
    }

    /**
     * Compares names case-insensitively. Example: indexed [HOSTNAME, SEVERITY] and new [hostname,
     * user] leave commonFields as [hostname], so the error message ends in "- [hostname]". The
     * reserved words and, or and not are then rejected in any case, such as "OR".
     */
    private void validateNewFields(String formatName, List<String> newFields) throws BaseStatusCode {
        Set<String> lowerCaseNewFields = newFields.stream().map(String::toLowerCase).collect(Collectors.toSet());
        List<String> indexedFields = getIndexedFields(formatName);
        List<String> commonFields = indexedFields.stream().map(String::toLowerCase).collect(Collectors.toList());
        commonFields.retainAll(lowerCaseNewFields);

        if (!commonFields.isEmpty()) {
            throw BaseStatusCode.getBaseStatusCode(CommonErrorCodes.CUSTOM_STATUS, getI18nValue("ela.clp.fieldAlreadyIndex") + " - " + commonFields);
        }

        List<String> logicOperators = new ArrayList<>(Arrays.asList("and", "or", "not"));
        logicOperators.retainAll(lowerCaseNewFields);
        if (!logicOperators.isEmpty()) {
            throw BaseStatusCode.getBaseStatusCode(CommonErrorCodes.CUSTOM_STATUS, getI18nValue("ela.clp.restrictedFieldNameAlert"));
        }
    }

    /**
     * Validation runs only when the request carries at least one open attribute. An empty or
     * absent object still goes to the database update and still triggers the notifications.
     */
    public void updateOpenAttributes(JSONObject request) throws JSONException, DataAccessException, BaseStatusCode {
        String formatName = request.getString("formatName");
        JSONObject openAttributes = request.optJSONObject("openAttributes");
        if (openAttributes != null && openAttributes.length() > 0) {
            validateNewFields(formatName, Arrays.asList(JSONUtil.keysToStringArray(openAttributes)));
        }
        ClpDbUtil.updateOpenAttribute(request);
        clpCallBacks.onRuleModification(ActionType.MODIFIED, Collections.singletonList(request.getString("ruleName")));
        onFormatUpdate(formatName);
    }

    private void onFormatUpdate(String formatName) {
        clpCallBacks.onFormatUpdate(formatName);
    }

    /**
     * Implemented per product to describe events of a format in the given time zone.
     */
    public abstract JSONObject getEventInfo(TimeZone timeZone, JSONObject request) throws JSONException, DataAccessException;

    /**
     * Builds filter options from the format's indexed fields, leaving out TIME, HOSTID, FORMATID
     * and DATE. Free-value fields get type 102. HOSTNAME, SEVERITY and FACILITY become select
     * lists of type 103 with "valueOptions". removeAll acts directly on the list getIndexedFields
     * returns, so that list must allow removal.
     */
    public JSONObject getCriteriaDetails(final JSONObject request, Map<String, String> hostIdToDisplayNameMap) throws JSONException, DataAccessException {
        String formatName = request.getString("formatName");
        String hostName = request.optString("hostName");

        // With no hostName, hostId stays empty, so no host option is made first or given a
        // default.
        String hostId = "";
        if (!hostName.equals("")) {
            hostId = String.valueOf(DeviceUtil.getDeviceId(hostName));
        }


        String[] exclFields = {"TIME", "HOSTID", "FORMATID", "DATE"};
        List<String> indexedFields = getIndexedFields(formatName);
        indexedFields.removeAll(Arrays.asList(exclFields));

        List<JSONObject> options = new ArrayList<>();

        String id;
        for (String field : indexedFields) {
            JSONObject option = new JSONObject();
            option.put("runTimeType", 102);
            option.put("id", field);

            option.put("title", getI18nValue(field));

            option.put("type", 102);
            option.put("value", field);

            List<JSONObject> valueOptions = new ArrayList<>();

            switch (field) {
                case "HOSTNAME":
                    for (Map.Entry<String, String> entry : hostIdToDisplayNameMap.entrySet()) {
                        JSONObject valueOption = new JSONObject();
                        id = entry.getKey();
                        valueOption.put("value", id);
                        valueOption.put("title", entry.getValue());
                        // The current host's option is moved to the top of the list and becomes
                        // the default value.
                        if (id.equals(hostId)) {
                            valueOptions.add(0, valueOption);
                            option.put("defaultValue", id);
                        } else {
                            valueOptions.add(valueOption);
                        }
                    }
                    option.put("type", 103);
                    option.put("runTimeType", 103);
                    option.put("valueOptions", new JSONArray(valueOptions));
                    // HOSTNAME is always placed first among the options; the other fields keep
                    // their indexed order.
                    options.add(0, option);
                    break;
                case "SEVERITY":
                    // Any format other than "Windows" (in any letter case) gets the Unix list.
                    // Example: Windows "Warning" becomes value "1" with title
                    // "ads.option.warning". Titles here are left as keys, not localized.
                    List<String> severity = formatName.equalsIgnoreCase("Windows") ? WINDOWS_SEVERITY_LIST : UNIX_SEVERITY_LIST;
                    for (int i = 0; i < severity.size(); i++) {
                        String s = severity.get(i);
                        JSONObject valueOption = new JSONObject();
                        valueOption.put("value", String.valueOf(i));
                        valueOption.put("title", "ads.option." + s.toLowerCase());
                        valueOptions.add(valueOption);
                    }
                    option.put("type", 103);
                    option.put("runTimeType", 103);
                    option.put("valueOptions", new JSONArray(valueOptions));
                    options.add(option);
                    break;
                case "FACILITY":
                    for (String facility : SYS_LOG_FACILITY_LIST) {
                        JSONObject valueOption = new JSONObject();
                        valueOption.put("value", facility);
                        valueOption.put("title", "ads.option." + facility.toLowerCase());
                        valueOptions.add(valueOption);
                    }
                    option.put("type", 103);
                    option.put("runTimeType", 103);
                    option.put("valueOptions", new JSONArray(valueOptions));
                    options.add(option);
                    break;
                default:
                    options.add(option);
                    break;
            }
        }

        JSONObject criteria = new JSONObject();
        criteria.put("options", new JSONArray(options));
        return criteria;
    }

    /**
     * Reshapes the pattern list from ClpDbUtil. For each format, rules are grouped under a
     * readable label of their applyWhen conditions, joined by " && ". Each group becomes one entry
     * in the format's new "criteria" array, which replaces "ruleDetails".
     */
    public JSONObject getListDetails(Locale locale) throws DataAccessException, JSONException, BaseStatusCode {
        JSONObject patternList = ClpDbUtil.getPatternList(threadI18n.get());

        Iterator<String> keys = patternList.keys();
        while (keys.hasNext()) {
            String formatName = keys.next();

            JSONObject format = patternList.getJSONObject(formatName);
            format.put("formatDispName", getFormatDetailsDesc(ClpUtils.getFormatDetailsFormat(formatName)));
            JSONArray rules = format.getJSONArray("ruleDetails");
            JSONArray underCriteria = new JSONArray();
            Map<String, JSONObject> critMap = new HashMap<>();
            for (int i = 0; i < rules.length(); i++) {
                JSONObject ruleDetail = rules.getJSONObject(i);
                JSONArray applyWhenArray = ruleDetail.getJSONArray("applyWhen");
                StringBuilder criteria = new StringBuilder();
                for (int j = 0; j < applyWhenArray.length(); j++) {
                    if (j > 0)
                        criteria.append(" && ");
                    JSONObject applyWhen = applyWhenArray.getJSONObject(j);
                    String condition = (String) applyWhen.get("condition");
                    condition = ClpUtils.getDisplayCondition(condition);
                    condition = getI18nValue(condition);
                    String field = (String) applyWhen.get("field");
                    String value = String.valueOf(applyWhen.get("value"));

                    // Stored HOSTID values are comma-separated device ids and are shown as names.
                    // For example "12,15" becomes the two device names joined by a comma. On an
                    // exception it is logged, and value keeps what it held at that moment.
                    if (field.equals("HOSTID")) {
                        field = "HOSTNAME";
                        try {
                            String[] hostIds = value.split(",");
                            StringBuilder hostNames = new StringBuilder();
                            for (String hostId : hostIds) {
                                if (hostNames.length() > 0) {
                                    hostNames.append(",");
                                }
                                value = DeviceUtil.getDeviceName(Long.parseLong(hostId));
                                hostNames.append(value);

                            }
                            value = hostNames.toString();
                        } catch (Exception e) {
                            LOGGER.log(Level.INFO, "Exception while converting Host-id to Hostname", e);
                        }

                    } else if (field.equals("SEVERITY")) {
                        // Each comma-separated index is looked up in the severity list and
                        // localized. For example, for a Unix format "3,4" becomes the labels for
                        // Error and Warning. If any index fails, the raw string is kept, because
                        // value is only reassigned after the loop.
                        try {
                            List<String> severityList = formatName.equalsIgnoreCase("WINDOWS") ? WINDOWS_SEVERITY_LIST : UNIX_SEVERITY_LIST;
                            String[] severities = value.split(",");
                            StringBuilder sevSb = new StringBuilder();
                            for (String severity : severities) {
                                if (sevSb.length() > 0) {
                                    sevSb.append(",");
                                }
                                sevSb.append(getI18nValue("ads.option." + severityList.get(Integer.parseInt(severity)).toLowerCase()));
                            }
                            value = sevSb.toString();
                        } catch (Exception e) {
                            LOGGER.log(Level.INFO, "Exception while converting severity", e);
                        }
                    }

                    criteria.append(getI18nValue(field)).append(" ").append(condition).append(" ").append(value);
                }
                String criteriaStr = criteria.toString();
                // A rule with no conditions is grouped under the localized "all" label.
                if (criteriaStr.length() == 0) {
                    criteriaStr = getI18nValue("LogLevel.All");
                }
                // Rules whose label text is identical share one group. Groups come out in HashMap
                // order, so the order of "criteria" is not fixed.
                JSONObject ds = critMap.get(criteriaStr);
                if (ds == null) {
                    ds = new JSONObject();
                    ds.put("name", criteriaStr);
                    ds.put("rules", new JSONArray());
                    critMap.put(criteriaStr, ds);
                }
                // applyWhen is dropped because its content now lives in the group name.
                ruleDetail.remove("applyWhen");
                ds.getJSONArray("rules").put(ruleDetail);
            }
            critMap.forEach((s, jsonObject) -> underCriteria.put(jsonObject));
            format.remove("ruleDetails");
            format.put("criteria", underCriteria);
        }
        JSONObject response = new JSONObject();
        response.put("details", patternList);

        return response;
    }

    /**
     * The result array lines up with LOGS by index: a log that fails to match, or times out after
     * 500 ms, yields an empty object in its slot. The pattern is compiled without
     * validatePatternSyntax, so a bad pattern throws PatternSyntaxException to the caller.
     */
    public JSONObject applyPattern(JSONObject request) throws JSONException {
        JSONArray logs = request.getJSONArray("LOGS");
        String pattern = request.getString("pattern");


        JSONArray result = new JSONArray();

        NamedPattern namedPattern = NamedPattern.compile(pattern);
        for (int i = 0; i < logs.length(); i++) {

            // The matcher is built over the same StateFulCharSequence that is passed to the timed
            // check, and both are needed for it.
            StateFulCharSequence stateFulCharSequence = new StateFulCharSequence(logs.getString(i));
            NamedMatcher namedMatcher = namedPattern.matcher(stateFulCharSequence);

            boolean isPatternMatched;
            try {
                isPatternMatched = TimedPatternValidator.isPatternMatchedUsingStateFullCharSequence(namedMatcher, stateFulCharSequence, 500L);
            } catch (TimeoutException ex) {
                isPatternMatched = false;
            }

            JSONObject fieldValue = new JSONObject();
            if (isPatternMatched) {
                fieldValue = new JSONObject(namedMatcher.namedGroups());
            }
            result.put(fieldValue);
        }


        JSONObject response = new JSONObject();
        response.put("fieldValue", result);
        response.put("fields", new JSONArray(namedPattern.groupNames()));

        return response;
    }

    /**
     * Key-value detection is tried first. Only when it returns null is a regex built from
     * templates, and that result is placed under "detail" with no "type".
     */
    public JSONObject getAutoIdentify(String data, String formatName) throws JSONException, DataAccessException {
        JSONObject jsonObject;
        List<String> indexedFields = getIndexedFields(formatName);
        jsonObject = ClpUtils.checkForKvPairLog(data, indexedFields);
        if (jsonObject != null) {
            jsonObject.put("type", "kvAuto");
        } else {
            TemplateRegexMatcher templateRegexMatcher = new TemplateRegexMatcher();
            jsonObject = new JSONObject();
            jsonObject.put("detail", templateRegexMatcher.matchPattern(data, indexedFields));
        }
        return jsonObject;
    }

    /**
     * The timeout comes from the "customRegexMatchTimeOut" system setting, in milliseconds, or 40
     * ms when it is unset. A non-numeric setting throws NumberFormatException. Each message goes
     * either into successMsgDetails, with its group values, or into failedMessages, and a timeout
     * counts as a failure.
     */
    public JSONObject validatePattern(JSONObject request) throws JSONException, DataAccessException,  ParseException, BaseStatusCode {
        JSONArray messages = request.getJSONArray("LOGS");
        String pattern = request.getString("pattern");

        validatePatternSyntax(pattern);
        NamedPattern namedPattern = NamedPattern.compile(pattern);
        String customRegexMatchTimeOut = (String) ITSFCommonUtil.getSysConfiguration("customRegexMatchTimeOut");
        long timeOutInMillSecond;
        if (customRegexMatchTimeOut != null) {
            timeOutInMillSecond = Integer.parseInt(customRegexMatchTimeOut);
        } else {
            timeOutInMillSecond = 40;
        }
        JSONArray successMsgDetails = new JSONArray();
        JSONArray failedMessages = new JSONArray();
        for (int i = 0; i < messages.length(); i++) {
            String message = messages.getString(i);
            StateFulCharSequence stateFulCharSequence = new StateFulCharSequence(message);
            boolean isPatternMatched;
            NamedMatcher namedMatcher = namedPattern.matcher(stateFulCharSequence);
            try {
                isPatternMatched = TimedPatternValidator.isPatternMatchedUsingStateFullCharSequence(namedMatcher, stateFulCharSequence, timeOutInMillSecond);
            } catch (TimeoutException ex) {
                isPatternMatched = false;
            }
            if (isPatternMatched) {
                JSONObject successDetail = new JSONObject();
                successDetail.put("MESSAGE", message);
                // Group values are put after MESSAGE, so a group named MESSAGE overwrites the
                // original text in that entry.
                Map<String, String> matches = namedMatcher.namedGroups();
                for (Map.Entry<String, String> entry : matches.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    successDetail.put(key, value);
                }
                successMsgDetails.put(successDetail);
            } else {
                failedMessages.put(message);
            }

        }
        return new JSONObject().put("successMsgDetails", successMsgDetails).put("failedMessages", failedMessages).put("fields", new JSONArray(namedPattern.groupNames()));
    }

    /**
     * Display name shown for a format in getListDetails.
     */
    protected abstract String getFormatDetailsDesc(String formatName);
    /**
     * Fields already indexed for a format. They are used for collision checks, filter options and
     * auto-identification.
     */
    protected abstract List<String> getIndexedFields(String formatName);


}
