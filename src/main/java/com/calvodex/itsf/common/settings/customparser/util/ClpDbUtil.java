/*
 * Stores, edits, deletes and lists user-defined custom log parser rules in the Parser_* tables
 * through the persistence DataObject API. A rule is tied to a log format through the format's
 * locale mappings. Adding a rule writes a separate copy, with its own child rows, for every locale
 * mapped to the format. The edit and delete methods load the matching rows for all locales through
 * getRulesDataObject, change or delete them in memory, and write them back with one update.
 * getPattern reads only the en_US copies and turns them into JSON keyed by format name.
 */
package com.calvodex.itsf.common.settings.customparser.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceUtil;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.i18n.ADSResourceBundle;
import com.calvodex.ads.fw.common.util.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClpDbUtil {

	/**
	 * The JSON must have "attributes", "method", "pattern" and "formatName"; "criteria",
	 * "ruleName" and "openAttributes" are optional. One DataObject is built for each locale
	 * mapping of the format and added in its own persistence call, so a format mapped to three
	 * locales gets three rule rows with identical children.
	 */
	public static void addCustomParserRule(JSONObject ruleDataJson) throws JSONException, DataAccessException {
		JSONArray attributes = ruleDataJson.getJSONArray("attributes");
		JSONArray criteria = null;
		String method = ruleDataJson.getString("method"), regex = ruleDataJson.getString("pattern");
		// Only the exact method "delimiter" marks the rule type as a separator; any other method
		// leaves TYPE unset and keeps the pattern as given.
		boolean isDelimiter = method.equals("delimiter");
		criteria = ruleDataJson.optJSONArray("criteria");
		String formatName = ruleDataJson.getString("formatName");
		List<Long> localeMapIds = getLocaleMapForFormat(formatName);
		// Nothing is written when the format has no locale mappings, and this also covers an
		// unknown format name.
		if (localeMapIds.isEmpty()) {
			throw new IllegalArgumentException("LogFormat provided is not present in Parser_Log_format table: " + formatName);
		}
		String ruleName = ruleDataJson.optString("ruleName", "Rule_" + System.currentTimeMillis());
		for (Long localeMapId : localeMapIds) {
			DataObject dataObject = DataAccess.constructDataObject();

			// Child rows below are added with PersistenceUtil.addChildRowIntoDO and get no RULE_ID
			// here, unlike updateOpenAttribute, which sets it itself.
			Row parserRuleRow = new Row("Parser_Rules");
			parserRuleRow.set("LOCALEMAP_ID", localeMapId);
			// The default name is taken once before the loop, so when "ruleName" is missing, every
			// locale copy still gets the same name.
			parserRuleRow.set("RULE_NAME", ruleName);
			parserRuleRow.set("RULE_CATEGORY", 3);
			parserRuleRow.set("APPLY_ON", "MESSAGE");
			parserRuleRow.set("USER_DEFINED", true);
			dataObject.addRow(parserRuleRow);

			if(criteria != null) {
				for (int i = 0; i < criteria.length(); i++) {
					// Each criteria entry needs "key", "value" and "condi". A missing one throws
					// JSONException for the current locale, after the rows for earlier locales
					// have already been added.
					JSONObject criteriaJson = criteria.getJSONObject(i);
					Row applyWhenRow = new Row("Parser_ApplyWhen");
					applyWhenRow.set("FIELD", criteriaJson.getString("key"));
					applyWhenRow.set("VALUE", criteriaJson.getString("value"));
					applyWhenRow.set("CONDITION", criteriaJson.getString("condi"));
					PersistenceUtil.addChildRowIntoDO(dataObject, applyWhenRow);
				}
			}

			Row ruleTypeRow = new Row("Parser_RuleType");
			ruleTypeRow.set("RAW_PATTERN", regex);
			if (isDelimiter) {
				ruleTypeRow.set("TYPE", "SEPARATOR");
			}
			PersistenceUtil.addChildRowIntoDO(dataObject, ruleTypeRow);

			if (attributes.length() > 0) {
				for (int index = 0; index < attributes.length(); index++) {
					Row attributeRow = new Row("Parser_Attributes");
					attributeRow.set("KEY", attributes.get(index));
					// GROUP_NUMBER is the 1-based position in the attributes array, so array order
					// matters: ["host", "port"] stores host as group 1 and port as group 2.
					attributeRow.set("GROUP_NUMBER", index + 1);
					PersistenceUtil.addChildRowIntoDO(dataObject, attributeRow);
				}
			}

			// Each key/value pair becomes one transform row of type "open"; an absent or empty
			// object adds none.
			JSONObject openAttributes = ruleDataJson.optJSONObject("openAttributes");
			if (openAttributes != null && openAttributes.length() > 0) {
				Iterator<String> keys = openAttributes.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					Row attributeTransformRow = new Row("Parser_Attributes_Transform");
					attributeTransformRow.set("TYPE", "open");
					attributeTransformRow.set("KEY", key);
					attributeTransformRow.set("VALUE", openAttributes.getString(key));
					PersistenceUtil.addChildRowIntoDO(dataObject, attributeTransformRow);
				}
			}
			CommonUtil.getPersistence().add(dataObject);
		}
	}

	/**
	 * Deletes the loaded Parser_Rules rows for every locale in one update. A null or empty
	 * ruleName drops the name filter, which removes every user-defined rule of the format; a null
	 * or empty formatName likewise drops the format filter.
	 */
	public static void removeCustomParserRule(String formatName, String ruleName) throws DataAccessException {
		DataObject rulesDataObject = getRulesDataObject(formatName, ruleName, true);
		rulesDataObject.deleteRows("Parser_Rules", (Criteria) null);
		CommonUtil.getPersistence().update(rulesDataObject);
	}

	/**
	 * The extra criteria loads only rules that have an attribute whose KEY equals oldName, and
	 * only those attribute rows. Those rules get the new pattern on their rule type, and only the
	 * matching attributes are renamed, across every locale copy; other attributes keep their keys.
	 */
	public static void editField(String formatName, String ruleName, String pattern, String oldName, String newName) throws DataAccessException {
		Criteria fieldCriteria = new Criteria(Column.getColumn("Parser_Attributes", "KEY"), oldName, QueryConstants.EQUAL);
		DataObject rulesDataObject = getRulesDataObject(formatName, ruleName, true, fieldCriteria, "Parser_RuleType", "Parser_Attributes");
		Iterator<Row> rules = rulesDataObject.getRows("Parser_Rules");
		while (rules.hasNext()) {
			// getRow gives the rule type row linked to this rule inside the loaded DataObject.
			Row ruleType = rulesDataObject.getRow("Parser_RuleType", rules.next());
			ruleType.set("RAW_PATTERN", pattern);
			rulesDataObject.updateRow(ruleType);
		}
		Iterator<Row> attributes = rulesDataObject.getRows("Parser_Attributes");
		while (attributes.hasNext()) {
			Row attribute = attributes.next();
			attribute.set("KEY", newName);
			rulesDataObject.updateRow(attribute);
		}
		CommonUtil.getPersistence().update(rulesDataObject);
	}

	/**
	 * Because the criteria loaded only attribute rows keyed fieldName, deleteRows with no criteria
	 * removes just those rows, in all locales. The rule type and the remaining attributes stay.
	 */
	public static void deleteField(String formatName, String ruleName, String fieldName) throws DataAccessException {
		Criteria fieldCriteria = new Criteria(Column.getColumn("Parser_Attributes", "KEY"), fieldName, QueryConstants.EQUAL);
		DataObject rulesDataObject = getRulesDataObject(formatName, ruleName, true, fieldCriteria, "Parser_RuleType", "Parser_Attributes");
		rulesDataObject.deleteRows("Parser_Attributes", (Criteria) null);
		CommonUtil.getPersistence().update(rulesDataObject);
	}

	/**
	 * Replaces rather than merges. All existing transform rows of the matched rules are deleted
	 * first, then every pair in "openAttributes" is added to each rule. With that key absent or
	 * empty, the rules end with no open attributes. For example, two locale copies and
	 * {"a":"1","b":"2"} give four new rows.
	 */
	public static void updateOpenAttribute(JSONObject request) throws JSONException, DataAccessException {
		JSONObject openAttributes = request.optJSONObject("openAttributes");
		String ruleName = request.getString("ruleName");
		String formatName = request.getString("formatName");
		DataObject rulesDataObject = getRulesDataObject(formatName, ruleName, true, "Parser_Attributes_Transform");
		rulesDataObject.deleteRows("Parser_Attributes_Transform", (Criteria) null);
		Iterator<Row> rules = rulesDataObject.getRows("Parser_Rules");
		while (rules.hasNext()) {
			Row rule = rules.next();
			long rule_id = (Long) rule.get("RULE_ID");
			if (openAttributes != null && openAttributes.length() > 0) {
				Iterator<String> keys = openAttributes.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					Row attributeTransformRow = new Row("Parser_Attributes_Transform");
					// These rows are added with plain addRow, so RULE_ID is set here to link each
					// one to its rule.
					attributeTransformRow.set("RULE_ID", rule_id);
					attributeTransformRow.set("TYPE", "open");
					attributeTransformRow.set("KEY", key);
					attributeTransformRow.set("VALUE", openAttributes.getString(key));
					rulesDataObject.addRow(attributeTransformRow);
				}
			}
		}
		CommonUtil.getPersistence().update(rulesDataObject);
	}

	/**
	 * Builds a query that joins the format table through its locale mappings to the rules, plus
	 * any child tables. It is filtered by getRuleCriteria and the optional extra criteria;
	 * forAllLocale false adds an en_US filter on Parser_Locale.LOCALE.
	 */
	public static DataObject getRulesDataObject(String formatName, String ruleName, boolean forAllLocale, Criteria additionalCriteria, String... childTables) throws DataAccessException {
		List<String> tables = Arrays.asList("Parser_LogFormats", "Parser_Locale2FormatMapping", "Parser_Rules");
		// Arrays.asList returns a fixed-size list, so it is copied into an ArrayList before tables
		// are appended; calling add on it directly would throw UnsupportedOperationException.
		// Without child tables, the three base tables are used as they are.
		if (childTables.length > 0) {
			List<String> primaryTable = tables;
			tables = new ArrayList<>();
			tables.addAll(primaryTable);
			if (!forAllLocale) {
				tables.add("Parser_Locale");
			}
			tables.addAll(Arrays.asList(childTables));
		}
		Criteria ruleCriteria = getRuleCriteria(formatName, ruleName);
		if (!forAllLocale) {
			ruleCriteria = ruleCriteria.and(new Criteria(Column.getColumn("Parser_Locale", "LOCALE"), "en_US", QueryConstants.EQUAL));
		}
		if (additionalCriteria != null) {
			ruleCriteria = ruleCriteria.and(additionalCriteria);
		}

		// Every join is a left join, so rules with no rows in a child table are still loaded.
		boolean[] isLeftJoins = new boolean[tables.size()];
		Arrays.fill(isLeftJoins, true);
		SelectQuery query = QueryConstructor.get(tables, isLeftJoins, ruleCriteria);
		return CommonUtil.getPersistence().get(query);
	}

	/**
	 * Same lookup with no extra criteria.
	 */
	public static DataObject getRulesDataObject(String formatName, String ruleName, boolean forAllLocale, String... childTables) throws DataAccessException {
		return getRulesDataObject(formatName, ruleName, forAllLocale, null, childTables);
	}

	private static Criteria getClpCriteria() {
		return new Criteria(Column.getColumn("Parser_Rules", "USER_DEFINED"), true, QueryConstants.EQUAL);
	}

	/**
	 * Always starts from USER_DEFINED true. Format and rule name filters are added only when the
	 * value is non-null and non-empty, so getRuleCriteria(null, null) matches every user-defined
	 * rule.
	 */
	private static Criteria getRuleCriteria(String formatName, String ruleName) {
		Criteria criteria = getClpCriteria();
		if (formatName != null && !formatName.equals("")) {
			criteria = criteria.and(new Criteria(Column.getColumn("Parser_LogFormats", "FORMAT_NAME"), formatName, QueryConstants.EQUAL));
		}
		if (ruleName != null && !ruleName.equals("")) {
			criteria = criteria.and(Column.getColumn("Parser_Rules", "RULE_NAME"), ruleName, QueryConstants.EQUAL);
		}
		return criteria;
	}

	/**
	 * Returns the LOCALEMAP_ID of each locale mapping of the format, or an empty list when there
	 * is none.
	 */
	private static List<Long> getLocaleMapForFormat(String formatName) throws DataAccessException {
		List<Long> localeMapIds = new ArrayList<>();
		Criteria criteria = new Criteria(new Column("Parser_LogFormats", "FORMAT_NAME"), formatName, QueryConstants.EQUAL);
		List<String> tables = Arrays.asList("Parser_LogFormats", "Parser_Locale2FormatMapping");
		DataObject dataObject = CommonUtil.getPersistence().get(tables, criteria);
		Iterator<Row> rowIterator = dataObject.getRows("Parser_Locale2FormatMapping");
		while (rowIterator.hasNext()) {
			localeMapIds.add((Long) rowIterator.next().get("LOCALEMAP_ID"));
		}
		return localeMapIds;
	}

	/**
	 * Null format ids mean no format filter, so every format that has en_US user-defined rules is
	 * listed.
	 */
	public static JSONObject getPatternList(ADSResourceBundle resourceBundle) throws DataAccessException, JSONException {
		return getPattern(null, resourceBundle);
	}

	/**
	 * get the pattern of all the format which have some pattern in it.
	 *
	 * @return JSONObject
	 * @throws DataAccessException
	 */
	public static JSONObject getPattern(Collection<Long> formatIds, ADSResourceBundle resourceBundle) throws DataAccessException, JSONException {
		// Each format name maps to an object holding formatName, formatId and a ruleDetails array.
		// Each rule in it carries ruleId, ruleName, applyWhen, regex, attributes and
		// openAttributes.
		JSONObject clpDetails = new JSONObject();
		List<String> primary = Arrays.asList("Parser_LogFormats", "Parser_Locale", "Parser_Locale2FormatMapping", "Parser_Rules", "Parser_RuleType", "Parser_Attributes");

		// Only user-defined rules in en_US are read; a non-empty formatIds adds an IN filter,
		// while null or empty lists every format.
		Criteria criteria = new Criteria(new Column("Parser_Rules", "USER_DEFINED"), true, QueryConstants.EQUAL);
		criteria = criteria.and(new Criteria(Column.getColumn("Parser_Locale", "LOCALE"), "en_US", QueryConstants.EQUAL));
		if (formatIds != null && formatIds.size() > 0) {
			criteria = criteria.and(new Criteria(new Column("Parser_LogFormats", "FORMAT_ID"), formatIds.toArray(), QueryConstants.IN));
		}

		SelectQuery selectQuery = QueryConstructor.get(primary, criteria);
		// The apply-when and transform tables are added as left joins on RULE_ID, so rules without
		// criteria or open attributes still appear, with empty arrays.
		selectQuery.addJoin(new Join("Parser_Rules", "Parser_ApplyWhen", new String[] { "RULE_ID" }, new String[] { "RULE_ID" }, Join.LEFT_JOIN));
		selectQuery.addSelectColumn(new Column("Parser_ApplyWhen", "*"));
		selectQuery.addJoin(new Join("Parser_Rules", "Parser_Attributes_Transform", new String[] { "RULE_ID" }, new String[] { "RULE_ID" }, Join.LEFT_JOIN));
		selectQuery.addSelectColumn(new Column("Parser_Attributes_Transform", "*"));

		DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);
		if (!dataObject.isEmpty()) {
			Iterator<Row> logFormats = dataObject.getRows("Parser_LogFormats");
			while (logFormats.hasNext()) {
				Row logFormat = logFormats.next();
				long formatId = (Long) logFormat.get("FORMAT_ID");
				String formatName = (String) logFormat.get("FORMAT_NAME");
				JSONObject clpFormatDetail = new JSONObject();
				clpDetails.put(formatName, clpFormatDetail);
				clpFormatDetail.put("formatName", formatName);
				clpFormatDetail.put("formatId", formatId);
				// getRow yields a single mapping row per format, and the rules linked to that row
				// are the ones listed for the format.
				Row localeToFormatRow = dataObject.getRow("Parser_Locale2FormatMapping", logFormat);
				Iterator<Row> parserRules = dataObject.getRows("Parser_Rules", localeToFormatRow);
				JSONArray rules = new JSONArray();
				clpFormatDetail.put("ruleDetails", rules);
				while (parserRules.hasNext()) {
					Row parserRule = parserRules.next();
					long ruleId = (Long) parserRule.get("RULE_ID");
					JSONObject ruleDetail = new JSONObject();
					ruleDetail.put("ruleId", ruleId);
					ruleDetail.put("ruleName", parserRule.get("RULE_NAME"));
					rules.put(ruleDetail);
					Iterator<Row> applyWhenRows = dataObject.getRows("Parser_ApplyWhen", parserRule);
					JSONArray criteriaArray = new JSONArray();
					ruleDetail.put("applyWhen", criteriaArray);
					while (applyWhenRows.hasNext()) {
						JSONObject crit = new JSONObject();
						criteriaArray.put(crit);
						Row applyWhen = applyWhenRows.next();
						crit.put("field", applyWhen.get("FIELD")).put("value", applyWhen.get("VALUE")).put("condition", applyWhen.get("CONDITION"));
					}
					Row ruleType = dataObject.getRow("Parser_RuleType", parserRule);
					String raw_pattern = (String) ruleType.get("RAW_PATTERN");
					// A pattern that is a single space or a single tab is shown as a localized
					// label instead of the invisible character; matches("\t") is true only when
					// the whole string is one tab.
					if (raw_pattern.equals(" ")) {
						raw_pattern = resourceBundle.getString("ela.clp.delimiterSpace");
					} else if (raw_pattern.matches("\t")) {
						raw_pattern = resourceBundle.getString("ela.clp.delimiterTab");
					}
					ruleDetail.put("regex", raw_pattern);
					Iterator<Row> attributes = dataObject.getRows("Parser_Attributes", parserRule);
					JSONArray attributesArray = new JSONArray();
					ruleDetail.put("attributes", attributesArray);
					while (attributes.hasNext()) {
						JSONObject attributeJson = new JSONObject();
						attributesArray.put(attributeJson);
						Row attribute = attributes.next();
						// Each attribute is reported with its ATTR_ID next to its key, in the
						// order the DataObject returns the rows.
						attributeJson.put("attrId", attribute.get("ATTR_ID"));
						attributeJson.put("key", attribute.get("KEY"));
					}

					Iterator<Row> attributeTransforms = dataObject.getRows("Parser_Attributes_Transform", parserRule);
					JSONArray openAttribures = new JSONArray();
					ruleDetail.put("openAttributes", openAttribures);
					while (attributeTransforms.hasNext()) {
						JSONObject jsonObject = new JSONObject();
						Row transform = attributeTransforms.next();
						// Transform rows of every type are listed here, not only those of type
						// "open".
						jsonObject.put("key", transform.get("KEY")).put("value", transform.get("VALUE"));
						openAttribures.put(jsonObject);
					}
				}
			}
		}
		return clpDetails;
	}
}
