package com.calvodex.itsf.onpremise;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.db.DBHandler;
import com.calvodex.ads.fw.common.i18n.I18N;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.alert.adapter.AlertAdapter;
import com.calvodex.itsf.common.alert.configuration.AlertProfile;
import com.calvodex.itsf.common.alert.constant.AlertConstants.NotificationConstants;
import com.calvodex.itsf.common.alert.constant.AlertConstants.ResponseConstants;
import com.calvodex.itsf.common.alert.constant.AlertConstants.ZLFieldConstants;
import com.calvodex.itsf.common.alert.constant.AlertProfileSeverity;
import com.calvodex.itsf.common.alert.constant.AlertType;
import com.calvodex.itsf.common.alert.notification.NotificationMailTemplate;
import com.calvodex.itsf.common.alert.table.ComplianceAlertTableModel;
import com.calvodex.itsf.common.alert.table.PredefinedAlertTableModel;
import com.calvodex.itsf.common.delegation.info.RoleInfoUtil;
import com.calvodex.itsf.common.util.DateFormatUtil;
import com.calvodex.itsf.onpremise.table.datasource.ESDataSource;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.aggregations.AbstractAggregationBuilder;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The alert adapter of this product. Hosts and host groups are the alert sources, the report
 * tables supply the predefined and compliance alerts and their fields, a profile's notifications
 * are mail settings kept in the notification mapping tables, and raised alerts are the records of
 * the log index that carry the alert fields (nf_id, nf_name, nf_severity, ...).
 */
public class AlertAdapterImpl implements AlertAdapter {

	private static final Logger LOGGER = Logger.getLogger(AlertAdapterImpl.class.getName());

	/**
	 * Fields listed in a new profile's default mail, in this order. Their labels come from the
	 * bundle, and the %FIELD% markers are filled when the mail is sent.
	 */
	private static final String DEFAULT_MAIL_FIELDS = "ALERTNAME,SEVERITY,TIME,HOSTNAME,MESSAGE";

	/**
	 * Keys of a notification sent by the client that are not settings of the notification: its
	 * type and what the default notification data shows.
	 */
	private static final Set<String> DISPLAY_ONLY_SETTINGS = new HashSet<String>(Arrays.asList("NOTIFICATION_TYPE", "NOTIFICATION_TYPE_DISPLAY_NAME",
			NotificationConstants.IS_MAIL_CONFIGURED, NotificationConstants.DEFAULT_MAIL_CONTENT));

	/**
	 * Whether a profile's mail can be sent: this server has no mail server to send it through.
	 */
	private static final boolean MAIL_CONFIGURED = false;

	/**
	 * Profile operations that change stored profiles.
	 */
	private static final Set<String> PROFILE_CHANGE_OPERATIONS = new HashSet<String>(Arrays.asList("SAVE_ALERT_PROFILE", "UPDATE_ALERT_PROFILE", "DELETE_ALERT_PROFILE", "ENABLE_OR_DISABLE_ALERT_PROFILE"));

	/**
	 * This and the next two names must fit together: hosts, their groups, and the table that maps
	 * one to the other.
	 */
	@Override
	public String getDefaultSourceTableName() {
		return "Hosts";
	}

	@Override
	public String getDefaultSourceGroupTableName() {
		return "HostGroup";
	}

	@Override
	public String getDefaultSourceVsGroupMappingTableName() {
		return "HostGroupMapping";
	}

	/**
	 * Report categories that hold at least one predefined alert, by name.
	 */
	@Override
	public JSONArray getPredefinedReportCategories(Locale locale) throws Exception {
		ResourceBundle bundle = getBundle(locale);
		SelectQuery selectQuery = getPredefinedAlertQuery(null);
		// Ascending CATEGORY_NAME decides the order of the returned list.
		selectQuery.addSortColumn(new SortColumn(Column.getColumn("FwReportsCategories", "CATEGORY_NAME"), true));
		DataObject dataObject = DBHandler.getPersistenceObject().get(selectQuery);

		JSONArray categories = new JSONArray();
		// Each category id is listed once, at its first place in the sorted rows.
		Set<Object> added = new HashSet<Object>();
		Iterator<Row> categoryRows = dataObject.getRows("FwReportsCategories");
		while (categoryRows.hasNext()) {
			Row categoryRow = categoryRows.next();
			if (added.add(categoryRow.get("CATEGORY_ID"))) {
				categories.put(keyValue(categoryRow.get("CATEGORY_ID"), getText(bundle, (String) categoryRow.get("CATEGORY_NAME"))));
			}
		}
		return categories;
	}

	/**
	 * Report groups of one category that hold at least one predefined alert, by priority. A
	 * missing category (null, or the 0 that optLong gives) lists the groups of every category.
	 */
	@Override
	public JSONArray getPredefinedReportGroups(Long categoryId, Locale locale) throws Exception {
		ResourceBundle bundle = getBundle(locale);
		Criteria categoryCriteria = null;
		// Zero and negative ids both count as no category, so every group is listed.
		if (categoryId != null && categoryId > 0) {
			categoryCriteria = new Criteria(Column.getColumn("FwReportsCategories", "CATEGORY_ID"), categoryId, QueryConstants.EQUAL);
		}
		SelectQuery selectQuery = getPredefinedAlertQuery(categoryCriteria);
		// Groups are returned in ascending PRIORITY order.
		selectQuery.addSortColumn(new SortColumn(Column.getColumn("FwReportsGroups", "PRIORITY"), true));
		DataObject dataObject = DBHandler.getPersistenceObject().get(selectQuery);

		JSONArray groups = new JSONArray();
		Set<Object> added = new HashSet<Object>();
		Iterator<Row> groupRows = dataObject.getRows("FwReportsGroups");
		while (groupRows.hasNext()) {
			Row groupRow = groupRows.next();
			if (added.add(groupRow.get("GROUP_ID"))) {
				JSONObject group = keyValue(groupRow.get("GROUP_ID"), getText(bundle, (String) groupRow.get("GROUP_NAME")));
				// CATEGORY_ID lets the client place each group when the groups of every category
				// are listed together.
				group.put("CATEGORY_ID", groupRow.get("CATEGORY_ID"));
				groups.put(group);
			}
		}
		return groups;
	}

	/**
	 * Compliance policies that lead to at least one alert report, each with the report groups
	 * (components) it covers. The ids are what ComplianceAlertTableModel filters on: complianceID
	 * is the policy id and GROUP_ID the component id.
	 */
	@Override
	public JSONArray getComplianceAlertPolicies(Locale locale) throws Exception {
		ResourceBundle bundle = getBundle(locale);
		// The query of the compliance alert table, so every policy listed here has rows in that table.
		SelectQuery selectQuery = new ComplianceAlertTableModel().getDefaultSelectQuery();
		// Every column of every joined table is selected so the act, act-to-group and report-group
		// rows are in the DataObject for the lookups below.
		selectQuery.addSelectColumn(Column.getColumn(null, "*"));
		selectQuery.addSortColumn(new SortColumn(Column.getColumn("CompliancePolicy", "POLICY_NAME"), true));
		DataObject dataObject = DBHandler.getPersistenceObject().get(selectQuery);

		JSONArray policies = new JSONArray();
		Set<Object> addedPolicies = new HashSet<Object>();
		Iterator<Row> policyRows = dataObject.getRows("CompliancePolicy");
		while (policyRows.hasNext()) {
			Row policyRow = policyRows.next();
			Object policyId = policyRow.get("POLICY_ID");
			// Each policy is listed once, at its first sorted place.
			if (!addedPolicies.add(policyId)) {
				continue;
			}
			// policy -> acts -> components -> report groups, followed in the loaded rows
			List<Object> actIds = getValues(dataObject.getRows("CompliancePolicyAct", new Criteria(Column.getColumn("CompliancePolicyAct", "POLICY_ID"), policyId, QueryConstants.EQUAL)), "ACT_ID");
			JSONArray groups = new JSONArray();
			// An IN criteria with no values is never built: a policy without acts or components is
			// listed with an empty GROUPS array.
			if (!actIds.isEmpty()) {
				List<Object> componentIds = getValues(dataObject.getRows("CompliancePolicyActToGroup", new Criteria(Column.getColumn("CompliancePolicyActToGroup", "ACT_ID"), actIds.toArray(), QueryConstants.IN)), "COMPONENT_ID");
				if (!componentIds.isEmpty()) {
					Set<Object> addedGroups = new HashSet<Object>();
					Iterator<Row> groupRows = dataObject.getRows("ComplianceReportGroup", new Criteria(Column.getColumn("ComplianceReportGroup", "COMPONENT_ID"), componentIds.toArray(), QueryConstants.IN));
					while (groupRows.hasNext()) {
						Row groupRow = groupRows.next();
						// A component reached through several acts is listed once.
						if (addedGroups.add(groupRow.get("COMPONENT_ID"))) {
							groups.put(keyValue(groupRow.get("COMPONENT_ID"), getText(bundle, (String) groupRow.get("GROUP_NAME"))));
						}
					}
				}
			}
			JSONObject policy = keyValue(policyId, getText(bundle, (String) policyRow.get("POLICY_NAME")));
			policy.put("GROUPS", groups);
			policies.put(policy);
		}
		return policies;
	}

	/**
	 * Every field of the reports that have an alert, for the format message. The key is the
	 * upper-case field name, which the message writes as %NAME%.
	 */
	@Override
	public JSONArray getAllAlertFields(Locale locale) throws BaseStatusCode {
		return getAlertFields(locale, null);
	}

	/**
	 * The fields of the alert reports of one report category.
	 */
	@Override
	public JSONArray getCategorisedAlertFields(Locale locale, Long categoryId) throws BaseStatusCode {
		return getAlertFields(locale, new Criteria(Column.getColumn("FwReportsGroups", "CATEGORY_ID"), categoryId, QueryConstants.EQUAL));
	}

	/**
	 * The fields that custom log parser rules extract, by name.
	 */
	@Override
	public JSONArray getCustomFields(Locale locale) throws Exception {
		String[] ruleIdArray = {"RULE_ID"};
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Parser_Rules"));
		selectQuery.addJoin(new Join("Parser_Rules", "Parser_Attributes", ruleIdArray, ruleIdArray, Join.INNER_JOIN));
		selectQuery.addSelectColumn(Column.getColumn(null, "*"));
		// Only rules the users defined; fields of built-in rules are left out.
		selectQuery.setCriteria(new Criteria(Column.getColumn("Parser_Rules", "USER_DEFINED"), Boolean.TRUE, QueryConstants.EQUAL));
		DataObject dataObject = DBHandler.getPersistenceObject().get(selectQuery);

		// The same field name may come from several rules; it is listed once.
		TreeSet<String> fieldNames = new TreeSet<String>();
		Iterator<Row> attributeRows = dataObject.getRows("Parser_Attributes");
		while (attributeRows.hasNext()) {
			Object fieldName = attributeRows.next().get("KEY");
			if (fieldName != null) {
				fieldNames.add(fieldName.toString());
			}
		}
		JSONArray customFields = new JSONArray();
		for (String fieldName : fieldNames) {
			// KEY and VALUE are both the field name, since these fields have no bundle label.
			customFields.put(keyValue(fieldName, fieldName));
		}
		return customFields;
	}

	/**
	 * The log types, keyed by the format id that the log records carry as formatid.
	 */
	@Override
	public JSONArray getLogTypeList(Locale locale) throws Exception {
		ResourceBundle bundle = getBundle(locale);
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("FormatDetails"));
		selectQuery.addSelectColumn(Column.getColumn("FormatDetails", "*"));
		selectQuery.addSortColumn(new SortColumn(Column.getColumn("FormatDetails", "FORMATNAME"), true));
		DataObject dataObject = DBHandler.getPersistenceObject().get(selectQuery);

		JSONArray logTypes = new JSONArray();
		Iterator<Row> formatRows = dataObject.getRows("FormatDetails");
		while (formatRows.hasNext()) {
			Row formatRow = formatRows.next();
			// FORMATID is the key, so it must match the formatid the log records carry.
			logTypes.put(keyValue(formatRow.get("FORMATID"), getText(bundle, (String) formatRow.get("FORMATNAME"))));
		}
		return logTypes;
	}

	/**
	 * One entry per available notification type, keyed by the type. The mail entry holds the
	 * default subject and the html and plain bodies built from the mail templates.
	 */
	@Override
	public JSONObject getDefaultNotificationData(Locale locale) throws Exception {
		ResourceBundle bundle = getBundle(locale);
		JSONObject notificationData = new JSONObject();
		// A null Criteria reads every row; the cast picks the overload that takes a Criteria.
		DataObject typesDataObject = DBHandler.getPersistenceObject().get("ITSAvailableNotificationTypes", (Criteria) null);
		Iterator<Row> typeRows = typesDataObject.getRows("ITSAvailableNotificationTypes");
		while (typeRows.hasNext()) {
			Row typeRow = typeRows.next();
			String notificationType = (String) typeRow.get("NOTIFICATION_TYPE");
			JSONObject typeData = new JSONObject();
			typeData.put("NOTIFICATION_TYPE_DISPLAY_NAME", getText(bundle, (String) typeRow.get("NOTIFICATION_TYPE_DISPLAY_NAME")));
			if (NotificationConstants.MAIL.equalsIgnoreCase(notificationType)) {
				JSONObject mailDefaults = getDefaultMailSettings();
				// getNames returns null for an empty object, but the defaults always hold at least
				// the recipient and subject, so the loop always has names.
				for (String settingName : JSONObject.getNames(mailDefaults)) {
					typeData.put(settingName, mailDefaults.get(settingName));
				}
				// IS_MAIL_CONFIGURED and DEFAULT_MAIL_CONTENT are in DISPLAY_ONLY_SETTINGS, so
				// they are dropped when the client sends this entry back.
				typeData.put(NotificationConstants.IS_MAIL_CONFIGURED, MAIL_CONFIGURED);
				typeData.put(NotificationConstants.DEFAULT_MAIL_CONTENT, DEFAULT_MAIL_FIELDS);
				typeData.put(NotificationConstants.IS_HTML, true);
			}
			notificationData.put(notificationType, typeData);
		}
		return notificationData;
	}

	/**
	 * The stored notifications of a profile, keyed by notification type, each with its
	 * configuration values. Empty when the profile has none.
	 */
	@Override
	public JSONObject getNotificationConfiguration(Long alertProfileId) throws Exception {
		String[] mappingIdArray = {"ALERT_NOTIFICATION_MAPPING_ID"};
		String[] typeIdArray = {"NOTIFICATION_TYPE_ID"};
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ITSAlertToAvailableNotificationMapping"));
		selectQuery.addJoin(new Join("ITSAlertToAvailableNotificationMapping", "ITSAvailableNotificationTypes", typeIdArray, typeIdArray, Join.INNER_JOIN));
		// A left join, so a mapping without value rows still gives its type, with an empty object.
		selectQuery.addJoin(new Join("ITSAlertToAvailableNotificationMapping", "ITSAlertNotificationConfigurationValues", mappingIdArray, mappingIdArray, Join.LEFT_JOIN));
		selectQuery.addSelectColumn(Column.getColumn(null, "*"));
		selectQuery.setCriteria(new Criteria(Column.getColumn("ITSAlertToAvailableNotificationMapping", "ALERT_PROFILE_ID"), alertProfileId, QueryConstants.EQUAL));
		DataObject dataObject = DBHandler.getPersistenceObject().get(selectQuery);

		JSONObject notificationConfiguration = new JSONObject();
		Iterator<Row> mappingRows = dataObject.getRows("ITSAlertToAvailableNotificationMapping");
		while (mappingRows.hasNext()) {
			Row mappingRow = mappingRows.next();
			// The type is looked up among the loaded rows; a mapping whose type is not found is
			// skipped.
			Row typeRow = dataObject.getRow("ITSAvailableNotificationTypes", new Criteria(Column.getColumn("ITSAvailableNotificationTypes", "NOTIFICATION_TYPE_ID"), mappingRow.get("NOTIFICATION_TYPE_ID"), QueryConstants.EQUAL));
			if (typeRow == null) {
				continue;
			}
			String notificationType = (String) typeRow.get("NOTIFICATION_TYPE");
			JSONObject typeData = new JSONObject();
			Iterator<Row> valueRows = dataObject.getRows("ITSAlertNotificationConfigurationValues", new Criteria(Column.getColumn("ITSAlertNotificationConfigurationValues", "ALERT_NOTIFICATION_MAPPING_ID"), mappingRow.get("ALERT_NOTIFICATION_MAPPING_ID"), QueryConstants.EQUAL));
			while (valueRows.hasNext()) {
				Row valueRow = valueRows.next();
				// A configuration name stored twice keeps the value read last.
				typeData.put((String) valueRow.get("CONFIGURATION_NAME"), valueRow.get("CONFIGURATION_VALUE"));
			}
			if (NotificationConstants.MAIL.equalsIgnoreCase(notificationType)) {
				// IS_MAIL_CONFIGURED is never stored, so it is added on every read.
				typeData.put(NotificationConstants.IS_MAIL_CONFIGURED, MAIL_CONFIGURED);
			}
			notificationConfiguration.put(notificationType, typeData);
		}
		return notificationConfiguration;
	}

	/**
	 * Stages the notifications sent with a new profile: one mapping row per notification type
	 * and one value row per setting; mail settings not sent take the defaults. A profile sent
	 * without notifications gets none.
	 */
	@Override
	public void createNewNotificationConfiguration(AlertProfile alertProfile, Row configurationRow, DataObject dataObject) throws BaseStatusCode, DataAccessException {
		if (alertProfile.getNotificationDetails() != null) {
			// The new mapping rows take the profile id from the staged configuration row, so they
			// refer to the same profile inside this DataObject.
			addNotificationRows(alertProfile.getNotificationDetails(), configurationRow.get("ALERT_PROFILE_ID"), dataObject);
		}
	}

	/**
	 * Replaces the profile's notifications with the ones sent. A request without
	 * NOTIFICATION_DETAILS leaves them as they are; an empty list removes them all.
	 */
	@Override
	public void updateNotificationConfiguration(AlertProfile alertProfile, DataObject dataObject) throws DataAccessException, BaseStatusCode {
		JSONArray notificationDetails = alertProfile.getNotificationDetails();
		if (notificationDetails == null) {
			return;
		}
		Long alertProfileId = alertProfile.getAlertProfileId();
		Criteria profileCriteria = new Criteria(Column.getColumn("ITSAlertToAvailableNotificationMapping", "ALERT_PROFILE_ID"), alertProfileId, QueryConstants.EQUAL);
		// Only mappings already loaded into dataObject are found and removed.
		List<Object> mappingIds = getValues(dataObject.getRows("ITSAlertToAvailableNotificationMapping", profileCriteria), "ALERT_NOTIFICATION_MAPPING_ID");
		// With no mappings there is nothing to delete, and no IN criteria is built from an empty
		// list.
		if (!mappingIds.isEmpty()) {
			// Value rows go first, as they refer to the mapping rows by
			// ALERT_NOTIFICATION_MAPPING_ID.
			dataObject.deleteRows("ITSAlertNotificationConfigurationValues", new Criteria(Column.getColumn("ITSAlertNotificationConfigurationValues", "ALERT_NOTIFICATION_MAPPING_ID"), mappingIds.toArray(), QueryConstants.IN));
			dataObject.deleteRows("ITSAlertToAvailableNotificationMapping", profileCriteria);
		}
		// Every type sent is added again from scratch, so settings left out of the request are
		// gone after the update.
		addNotificationRows(notificationDetails, alertProfileId, dataObject);
	}

	/**
	 * An alert admin is a user holding a full access role.
	 */
	@Override
	public boolean isAlertAdmin(Long userId) throws Exception {
		// A request without a user is never treated as an admin.
		if (userId == null) {
			return false;
		}
		return UserAccessAdapterImpl.hasFullAccessRole(RoleInfoUtil.getTechnicianStaticResource(userId));
	}

	/**
	 * Fills the columns of a new profile that the shared code leaves to the product: the profile
	 * is editable, listed, shown by its own name (not a bundle key), has raised no alert yet, takes
	 * the profile's threshold settings, and gets the default format message when none was sent.
	 * An update carries none of these, so the stored values are kept.
	 * <p>
	 * The flag is true for an update: the shared code passes its isProfileUpdateRequest here.
	 */
	@Override
	public void postAlertProfileCreateOrUpdateAction(AlertProfile alertProfile, Row addtnlConfigrow, DataObject dataObject, boolean isNewProfile) throws DataAccessException {
		boolean isUpdate = isNewProfile;
		// Without a row there are no columns to fill.
		if (isUpdate || addtnlConfigrow == null) {
			return;
		}
		Row profileRow = addtnlConfigrow;
		// A threshold not sent leaves the column as the row has it.
		if (alertProfile.getThresholdOccurrence() != null) {
			profileRow.set("NO_OF_OCCURRENCE", alertProfile.getThresholdOccurrence());
		}
		if (alertProfile.getThresholdCount() != null) {
			profileRow.set("THRESHOLD_INTERVAL", alertProfile.getThresholdCount());
		}
		profileRow.set("IS_EDITABLE", Boolean.TRUE);
		profileRow.set("IS_VISIBLE", Boolean.TRUE);
		profileRow.set("IS_TRANSLATION_NEEDED", Boolean.FALSE);
		// A new profile starts with no raised alert.
		profileRow.set("ALERT_COUNT", 0L);

		JSONObject additionalConfigurations = alertProfile.getAdditionalConfigurations();
		// Added only when none was sent, so a sent message is never replaced here.
		if (additionalConfigurations == null || !additionalConfigurations.has("formatMessage")) {
			Row formatMessageRow = new Row("ITSAlertProfileAdditionalConfigurations");
			formatMessageRow.set("ALERT_PROFILE_ID", profileRow.get("ALERT_PROFILE_ID"));
			formatMessageRow.set("CONFIGURATION_NAME", "formatMessage");
			formatMessageRow.set("CONFIGURATION_VALUE", NotificationConstants.DEFAULT_FORMAT_MESSAGE_STRING);
			dataObject.addRow(formatMessageRow);
		}
	}

	/**
	 * Runs after every profile operation that returned normally; the arguments are the user and
	 * the operation. A change of stored profiles is written to the log with the user who made it.
	 * Mappings of a deleted profile need no work here: the schema removes them with the profile.
	 */
	@Override
	public void postAlertAction(Long alertId, String action) throws BaseStatusCode {
		Long userId = alertId;
		// Reads and other operations are not logged.
		if (PROFILE_CHANGE_OPERATIONS.contains(action)) {
			LOGGER.log(Level.INFO, "Alert profile operation {0} done by user {1}", new Object[] {action, userId});
		}
	}

	/**
	 * One raised alert. The callers pass the alert id, the start and end of the time range (ms)
	 * that holds it, the locale, the time zone and the user's date format, in that order.
	 */
	@Override
	public JSONObject getAlert(String moduleName, Long alertId, Long operatorId, Locale locale, TimeZone tZone, String userName) throws Exception {
		String uniqueId = moduleName;
		ResourceBundle bundle = getBundle(locale);
		Map<String, Object> alertRecord = getAlertRecord(uniqueId, alertId, operatorId);

		JSONObject alert = new JSONObject();
		// ALERTID is the document id of the record, not a number.
		alert.put("ALERTID", uniqueId);
		alert.put("ALERT_PROFILE_ID", alertRecord.get(ZLFieldConstants.ALERT_PROFILE_ID));
		String profileName = toText(alertRecord.get(ZLFieldConstants.ALERT_PROFILE_NAME));
		// Predefined profiles keep a bundle key as their name.
		if (profileName != null && Boolean.parseBoolean(String.valueOf(alertRecord.get(ZLFieldConstants.ALERT_TRANSLATION_NEEDED)))) {
			profileName = getText(bundle, profileName);
		}
		alert.put("ALERT_PROFILE_NAME", profileName);

		// A severity not found leaves ALERT_SEVERITY out of the result.
		AlertProfileSeverity severity = AlertProfileSeverity.getAlertProfileSeverity(toText(alertRecord.get(ZLFieldConstants.ALERT_SEVERITY)));
		if (severity != null) {
			JSONObject severityObject = new JSONObject();
			severityObject.put("SEVERITY", severity.getValue());
			severityObject.put("DISPLAY_TEXT", getText(bundle, severity.getI18NText()));
			alert.put("ALERT_SEVERITY", severityObject);
		}
		AlertType alertType = AlertType.getAlertType(toText(alertRecord.get(ZLFieldConstants.ALERT_TYPE)));
		JSONObject typeObject = new JSONObject();
		typeObject.put("ALERT_TYPE", alertType.getValue());
		typeObject.put("DISPLAY_TEXT", getText(bundle, alertType.getI18NText()));
		alert.put("ALERT_TYPE", typeObject);

		Object alertTime = alertRecord.get(ZLFieldConstants.ALERT_IN_TIME);
		// The raw time in ms is kept beside the formatted one.
		alert.put("ALERT_TIME_MS", alertTime);
		// userName carries the user's date format here.
		alert.put("ALERT_TIME", formatTime(alertTime, userName, tZone));
		alert.put("MESSAGE", alertRecord.get(ZLFieldConstants.MESSAGE));
		alert.put("SOURCE", alertRecord.get(ZLFieldConstants.SOURCE));
		alert.put("HOSTNAME", alertRecord.get(ZLFieldConstants.HOST));
		alert.put("DISPLAYNAME", alertRecord.get(ZLFieldConstants.HOST_DISPLAY_NAME));
		alert.put("EVENTID", alertRecord.get(ZLFieldConstants.EVENTID));
		return alert;
	}

	/**
	 * Every field of one raised alert, sorted by name, each with its label and value. The
	 * arguments are read as in getAlert.
	 */
	@Override
	public JSONArray getMoreDetails(String moduleName, Long alertId, Long operatorId, Locale locale, TimeZone timezone, String userName) throws Exception {
		ResourceBundle bundle = getBundle(locale);
		Map<String, Object> alertRecord = getAlertRecord(moduleName, alertId, operatorId);

		JSONArray details = new JSONArray();
		// The TreeMap sorts the fields by name and leaves the record as it was.
		for (Map.Entry<String, Object> field : new TreeMap<String, Object>(alertRecord).entrySet()) {
			JSONObject detail = new JSONObject();
			detail.put("KEY", field.getKey());
			// The label key is the field name in upper case.
			detail.put("DISPLAY_NAME", getText(bundle, field.getKey().toUpperCase()));
			Object value = field.getValue();
			// Only the alert time is formatted; other values are shown as stored.
			if (ZLFieldConstants.ALERT_IN_TIME.equals(field.getKey())) {
				value = formatTime(value, userName, timezone);
			}
			// An empty string keeps the VALUE key, which JSONObject.put would drop for a null
			// value.
			detail.put("VALUE", value == null ? "" : value);
			details.put(detail);
		}
		return details;
	}

	/**
	 * Number of raised alerts per severity in a time range, for the alert dashlet. The callers
	 * pass a search query string (blank or * for all), the range start and end (ms), the time
	 * zone and the user. A user who is not an alert admin counts only the alerts of the profiles
	 * they created.
	 */
	@Override
	public JSONArray getCategoryBasedCount(String moduleName, Long adminAccount, Long aaaactId, TimeZone timeZone, Long userId) throws Exception {
		String criteria = moduleName;
		Long startTime = adminAccount;
		Long endTime = aaaactId;
		BoolQueryBuilder query = QueryBuilders.boolQuery();
		// Only records with an alert profile id are raised alerts.
		query.must(QueryBuilders.existsQuery(ZLFieldConstants.ALERT_PROFILE_ID));
		// Both ends of the range are inclusive.
		query.must(QueryBuilders.rangeQuery(ZLFieldConstants.ALERT_IN_TIME).gte(startTime).lte(endTime));
		// A blank or * query adds no filter, so every alert of the range counts.
		if (criteria != null && !criteria.trim().isEmpty() && !"*".equals(criteria.trim())) {
			query.must(QueryBuilders.queryStringQuery(criteria));
		}
		if (!isAlertAdmin(userId)) {
			query.must(QueryBuilders.termQuery(ZLFieldConstants.PROFILE_CREATED_USERID, userId));
		}
		List<AbstractAggregationBuilder> aggregations = new ArrayList<AbstractAggregationBuilder>();
		aggregations.add(AggregationBuilders.terms("SEVERITY").field(ZLFieldConstants.ALERT_SEVERITY));
		// No response means no index holds logs of the range: every severity counts 0.
		SearchResponse response = ESDataSource.getResult(aggregations, query, startTime, endTime, null, null, null, true, null);

		// Bucket keys may come back lower-cased by the index; the severity lookup ignores case.
		Map<AlertProfileSeverity, Long> counts = new HashMap<AlertProfileSeverity, Long>();
		Terms severityTerms = response != null && response.getAggregations() != null ? (Terms) response.getAggregations().get("SEVERITY") : null;
		if (severityTerms != null) {
			for (Terms.Bucket bucket : severityTerms.getBuckets()) {
				AlertProfileSeverity severity = AlertProfileSeverity.getAlertProfileSeverity(bucket.getKeyAsString());
				if (severity != null) {
					// Keys that differ only in case map to one severity, and their counts are
					// added up.
					counts.merge(severity, bucket.getDocCount(), Long::sum);
				}
			}
		}
		// No locale is passed in, so the labels come from the default bundle.
		ResourceBundle bundle = I18N.getInstance().getBundle();
		JSONArray result = new JSONArray();
		// Every severity is listed, with 0 when no alert of it was found, so the dashlet always
		// gets the full set.
		for (AlertProfileSeverity severity : AlertProfileSeverity.values()) {
			JSONObject count = new JSONObject();
			count.put("SEVERITY", severity.getValue());
			count.put("DISPLAY_TEXT", getText(bundle, severity.getI18NText()));
			count.put("COUNT", counts.getOrDefault(severity, 0L));
			result.put(count);
		}
		return result;
	}

	/**
	 * The uploaded profile file of an import request: the first part that carries a file name.
	 * The servlet must have a multipart configuration for the parts to be read.
	 */
	@Override
	public InputStream getInputStreamFromImportFile(HttpServletRequest request) throws Exception {
		for (Part part : request.getParts()) {
			// Parts without a file name are plain form fields.
			if (part.getSubmittedFileName() != null) {
				return part.getInputStream();
			}
		}
		// A request without an uploaded file fails with 7427.
		throw BaseStatusCode.getBaseStatusCode(7427);
	}

	/**
	 * The query of the predefined alert table: reports with an alert of the predefined type, with
	 * their groups and categories.
	 */
	private static SelectQuery getPredefinedAlertQuery(Criteria additionalCriteria) {
		SelectQuery selectQuery = new PredefinedAlertTableModel().getDefaultSelectQuery();
		Criteria criteria = new Criteria(Column.getColumn("ITSAlertVsReportMapping", "REPORT_TYPE"), AlertType.PRE_DEFINED.getValue(), QueryConstants.EQUAL);
		if (additionalCriteria != null) {
			// The extra criteria is ANDed in, so it can only narrow the predefined alerts.
			criteria = criteria.and(additionalCriteria);
		}
		selectQuery.setCriteria(criteria);
		return selectQuery;
	}

	/**
	 * Fields of the reports that have an alert, optionally limited by a criteria on the report
	 * group. Each field is listed once, labelled by its display name in the first report that
	 * holds it.
	 */
	private static JSONArray getAlertFields(Locale locale, Criteria groupCriteria) throws BaseStatusCode {
		ResourceBundle bundle = getBundle(locale);
		String[] fieldIdArray = {"FIELD_ID"};
		String[] reportIdArray = {"REPORT_ID"};
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ADSFields"));
		selectQuery.addJoin(new Join("ADSFields", "FwReportsVsADSFields", fieldIdArray, fieldIdArray, Join.INNER_JOIN));
		selectQuery.addJoin(new Join("FwReportsVsADSFields", "FwReports", reportIdArray, reportIdArray, Join.INNER_JOIN));
		selectQuery.addJoin(new Join("FwReports", "ITSAlertVsReportMapping", reportIdArray, reportIdArray, Join.INNER_JOIN));
		if (groupCriteria != null) {
			// The group table is joined only when the criteria needs it, because the criteria
			// names FwReportsGroups.
			selectQuery.addJoin(new Join("FwReports", "FwReportsGroups", new String[] {"GROUP_ID"}, new String[] {"GROUP_ID"}, Join.INNER_JOIN));
			selectQuery.setCriteria(groupCriteria);
		}
		selectQuery.addSelectColumn(Column.getColumn(null, "*"));
		// PRIORITY order decides which report's display name labels a field found in several
		// reports.
		selectQuery.addSortColumn(new SortColumn(Column.getColumn("FwReportsVsADSFields", "PRIORITY"), true));
		try {
			DataObject dataObject = DBHandler.getPersistenceObject().get(selectQuery);
			Map<String, String> fieldLabels = new LinkedHashMap<String, String>();
			Iterator<Row> mappingRows = dataObject.getRows("FwReportsVsADSFields");
			while (mappingRows.hasNext()) {
				Row mappingRow = mappingRows.next();
				Row fieldRow = dataObject.getRow("ADSFields", new Criteria(Column.getColumn("ADSFields", "FIELD_ID"), mappingRow.get("FIELD_ID"), QueryConstants.EQUAL));
				if (fieldRow == null) {
					continue;
				}
				// Names that differ only in case become one field, labelled from its first mapping
				// row.
				String fieldName = fieldRow.get("NAME").toString().toUpperCase();
				if (!fieldLabels.containsKey(fieldName)) {
					String displayName = (String) mappingRow.get("DISPLAY_NAME");
					// Without a DISPLAY_NAME, the upper-case field name is the bundle key.
					fieldLabels.put(fieldName, getText(bundle, displayName != null ? displayName : fieldName));
				}
			}
			List<String> fieldNames = new ArrayList<String>(fieldLabels.keySet());
			// The result is sorted by field name, not by priority.
			Collections.sort(fieldNames);
			JSONArray fields = new JSONArray();
			for (String fieldName : fieldNames) {
				fields.put(keyValue(fieldName, fieldLabels.get(fieldName)));
			}
			return fields;
		} catch (DataAccessException e) {
			LOGGER.log(Level.INFO, "Exception while getting alert fields : ", e);
			throw BaseStatusCode.getBaseStatusCode(7429, "itsf.alert.error_while_getting_report_fields");
		}
	}

	/**
	 * Stages one mapping row per notification type and one value row per setting of it. A type
	 * sent twice is kept once; a type that is not available is rejected.
	 */
	private static void addNotificationRows(JSONArray notificationDetails, Object alertProfileId, DataObject dataObject) throws BaseStatusCode, DataAccessException {
		Map<String, Object> typeIds = new HashMap<String, Object>();
		DataObject typesDataObject = DBHandler.getPersistenceObject().get("ITSAvailableNotificationTypes", (Criteria) null);
		Iterator<Row> typeRows = typesDataObject.getRows("ITSAvailableNotificationTypes");
		while (typeRows.hasNext()) {
			Row typeRow = typeRows.next();
			// Stored types are upper-cased so the type sent is matched without regard to case.
			typeIds.put(((String) typeRow.get("NOTIFICATION_TYPE")).toUpperCase(), typeRow.get("NOTIFICATION_TYPE_ID"));
		}
		Set<String> addedTypes = new HashSet<String>();
		for (int i = 0; i < notificationDetails.length(); i++) {
			JSONObject notification = notificationDetails.optJSONObject(i);
			// A null entry gives an empty type, which is then rejected as not available.
			String notificationType = notification != null ? notification.optString("NOTIFICATION_TYPE").toUpperCase() : "";
			Object typeId = typeIds.get(notificationType);
			// Rows staged for earlier entries stay in dataObject when this throws.
			if (typeId == null) {
				throw BaseStatusCode.getBaseStatusCode(7427, "itsf.alert.one_or_more_input_missing");
			}
			// Only the first entry of a type is stored; later ones are ignored.
			if (!addedTypes.add(notificationType)) {
				continue;
			}
			// A mail keeps all four settings, the ones not sent taking their defaults, so that an
			// exported profile carries every attribute its import reads.
			if (NotificationConstants.MAIL.equals(notificationType)) {
				// A copy, so filling in the defaults leaves the caller's array unchanged.
				notification = new JSONObject(notification.toString());
				JSONObject mailDefaults = getDefaultMailSettings();
				for (String settingName : JSONObject.getNames(mailDefaults)) {
					// An empty value counts as not sent and takes the default.
					if (notification.optString(settingName).isEmpty()) {
						notification.put(settingName, mailDefaults.get(settingName));
					}
				}
			}
			Row mappingRow = new Row("ITSAlertToAvailableNotificationMapping");
			mappingRow.set("ALERT_PROFILE_ID", alertProfileId);
			mappingRow.set("NOTIFICATION_TYPE_ID", typeId);
			// The mapping row is added before its value rows read its
			// ALERT_NOTIFICATION_MAPPING_ID.
			dataObject.addRow(mappingRow);
			Iterator<String> settingNames = notification.keys();
			while (settingNames.hasNext()) {
				String settingName = settingNames.next();
				// NOTIFICATION_TYPE and the other display keys are not settings and get no row.
				if (DISPLAY_ONLY_SETTINGS.contains(settingName)) {
					continue;
				}
				Row valueRow = new Row("ITSAlertNotificationConfigurationValues");
				valueRow.set("ALERT_NOTIFICATION_MAPPING_ID", mappingRow.get("ALERT_NOTIFICATION_MAPPING_ID"));
				valueRow.set("CONFIGURATION_NAME", settingName);
				// Every value is stored as text; a nested object or array is stored as its JSON
				// text.
				valueRow.set("CONFIGURATION_VALUE", notification.optString(settingName));
				dataObject.addRow(valueRow);
			}
		}
	}

	/**
	 * The record of a raised alert from the log indices of the time range, by its document id.
	 */
	private static Map<String, Object> getAlertRecord(String uniqueId, Long startTime, Long endTime) throws BaseStatusCode {
		// Without a document id no record can be looked up, so this fails with 7427.
		if (uniqueId == null || uniqueId.isEmpty()) {
			throw BaseStatusCode.getBaseStatusCode(7427);
		}
		BoolQueryBuilder query = QueryBuilders.boolQuery();
		query.must(QueryBuilders.idsQuery().addIds(uniqueId));
		// A document that is not an alert is not found and ends in 7430.
		query.must(QueryBuilders.existsQuery(ZLFieldConstants.ALERT_PROFILE_ID));
		SearchResponse response = ESDataSource.getResult(null, query, startTime, endTime, 1, 1, null, true, null);
		List<Map<String, Object>> records = ESDataSource.getListFromSearchResponse(response);
		if (records.isEmpty()) {
			throw BaseStatusCode.getBaseStatusCode(7430);
		}
		return records.get(0);
	}

	/**
	 * Formats a time in ms with the user's date format, or the product's display format when the
	 * user has none.
	 */
	private static String formatTime(Object time, String dateFormat, TimeZone timeZone) {
		if (time == null) {
			return "";
		}
		// A number and a numeric string both work; any other text throws NumberFormatException.
		Date date = new Date(Long.parseLong(time.toString()));
		return dateFormat == null ? DateFormatUtil.getDisplayDateString(date, timeZone) : DateFormatUtil.getDisplayDateString(date, timeZone, dateFormat);
	}

	/**
	 * The recipient (none), subject and html and plain bodies of a new mail notification. The
	 * bodies come from the mail templates; a template that cannot be read gives an empty body.
	 */
	private static JSONObject getDefaultMailSettings() throws BaseStatusCode {
		JSONObject mailSettings = new JSONObject();
		// A new mail notification has no recipient until the user sets one.
		mailSettings.put(NotificationConstants.TO_MAIL_ADDRESS, "");
		// The subject is the alert name marker, filled in when the mail is sent.
		mailSettings.put(NotificationConstants.MAIL_SUBJECT, "%ALERTNAME%");
		try {
			String htmlContent = new NotificationMailTemplate(NotificationConstants.ALERT_MAIL_HTML_FILENAME, DEFAULT_MAIL_FIELDS, true).getContent();
			String plainContent = new NotificationMailTemplate(NotificationConstants.ALERT_MAIL_PLAIN_FILENAME, DEFAULT_MAIL_FIELDS, false).getContent();
			// A template that gives no content leaves an empty body rather than a missing key.
			mailSettings.put(NotificationConstants.MAIL_CONTENT, htmlContent != null ? htmlContent : "");
			mailSettings.put(NotificationConstants.MAIL_CONTENT_PLAIN, plainContent != null ? plainContent : "");
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "Exception while reading the alert mail templates : ", e);
			// Any failure while reading the templates ends in 65535.
			throw BaseStatusCode.getBaseStatusCode(65535);
		}
		return mailSettings;
	}

	private static ResourceBundle getBundle(Locale locale) throws BaseStatusCode {
		try {
			return I18N.getInstance().getBundle(locale);
		} catch (Exception e) {
			// Any failure to load the bundle ends in 1001000.
			throw BaseStatusCode.getBaseStatusCode(1001000);
		}
	}

	/**
	 * Text for a bundle key; the bundle answers a key without an entry with the key itself.
	 */
	private static String getText(ResourceBundle bundle, String key) {
		// A null key returns null, since ResourceBundle.getString throws on a null key.
		return key == null ? null : bundle.getString(key);
	}

	private static String toText(Object value) {
		return value == null ? null : value.toString();
	}

	private static JSONObject keyValue(Object key, Object value) {
		JSONObject keyValue = new JSONObject();
		keyValue.put(ResponseConstants.KEY, key);
		keyValue.put(ResponseConstants.VALUE, value);
		return keyValue;
	}

	private static List<Object> getValues(Iterator<Row> rows, String columnName) {
		List<Object> values = new ArrayList<Object>();
		while (rows.hasNext()) {
			Object value = rows.next().get(columnName);
			// Nulls are skipped and repeated values are dropped, and the first-seen order is kept.
			if (value != null && !values.contains(value)) {
				values.add(value);
			}
		}
		return values;
	}
}
