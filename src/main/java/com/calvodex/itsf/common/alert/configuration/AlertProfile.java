/*
 * Holds one alert profile in memory, built either from a stored DataObject or from a client JSON
 * request. The DataObject path reads the profile configuration row, its criteria expression rows,
 * its additional configuration rows and an optional creator mapping. Both constructors pass raw
 * values through setters that parse them: severity and type go through enum lookups, criteria and
 * configuration strings become JSONObjects, and source or group JSON arrays become sorted Long id
 * sets or, for imports, name sets. Which fields end up set depends on the path: source sets,
 * criteria text and notification details come only from JSON, and the notification profile only
 * from the DataObject.
 */
package com.calvodex.itsf.common.alert.configuration;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.alert.configuration.notification.NotificationProfile;
import com.calvodex.itsf.common.alert.constant.AlertProfileSeverity;
import com.calvodex.itsf.common.alert.constant.AlertType;
import com.calvodex.itsf.common.alert.core.AlertCriteriaValidator;
import com.calvodex.itsf.common.util.StringUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertProfile {

	/**
	 * Neither constructor assigns this, so it stays null until setAlertCriteriaValidator is
	 * called.
	 */
	private AlertCriteriaValidator alertCriteriaValidator;

	/**
	 * This constructor is used to construct an AlertProfile instance from a data object
	 * 
	 * @param alertProfileDataObject {@link DataObject data object}
	 * @throws DataAccessException {@link DataAccessException}
	 * @throws JSONException       {@link JSONException}
	 */
	public AlertProfile(DataObject alertProfileDataObject, NotificationProfile notificationProfile) throws DataAccessException, JSONException {
		// getRow returns the first configuration row, so the DataObject should carry a single
		// profile's rows.
		Row alertProfileConfigurationRow	= alertProfileDataObject.getRow("ITSAlertProfileConfigurations");
		Long alertProfileId					= (Long) alertProfileConfigurationRow.get("ALERT_PROFILE_ID");
		setAlertProfileId(alertProfileId);

		String alertProfileName = (String) alertProfileConfigurationRow.get("ALERT_PROFILE_NAME");
		setAlertProfileName(alertProfileName);

		String alertSeverity = (String) alertProfileConfigurationRow.get("ALERT_SEVERITY");
		setAlertProfileSeverity(alertSeverity);

		String alertType = (String) alertProfileConfigurationRow.get("ALERT_TYPE");
		setAlertType(alertType);

		// The two criteria expressions are told apart by EXPRESSION_NAME, "jsonAlertCriteria" and
		// "jsonAlertCustomCriteria". A missing row leaves that criteria field null.
		Row alertPredefinedCriteriaExpressionRow	= alertProfileDataObject.getRow("ITSAlertCriteriaExpressions", new Criteria(Column.getColumn("ITSAlertCriteriaExpressions", "EXPRESSION_NAME"), "jsonAlertCriteria", QueryConstants.EQUAL));
		if(alertPredefinedCriteriaExpressionRow != null) {
			String expressionValue	= (String) alertPredefinedCriteriaExpressionRow.get("EXPRESSION_VALUE");
			setPredefinedCriteria(expressionValue);
		}

		Row alertCustomCriteriaExpressionRow	= alertProfileDataObject.getRow("ITSAlertCriteriaExpressions", new Criteria(Column.getColumn("ITSAlertCriteriaExpressions", "EXPRESSION_NAME"), "jsonAlertCustomCriteria", QueryConstants.EQUAL));
		if(alertCustomCriteriaExpressionRow != null) {
			String expressionValue	= (String) alertCustomCriteriaExpressionRow.get("EXPRESSION_VALUE");
			setCustomCriteria(expressionValue);
		}


		Boolean enabledStatus = (Boolean) alertProfileConfigurationRow.get("IS_ENABLED");
		setIsEnabled(enabledStatus);

		// Every additional configuration row for this profile id is merged into one JSONObject
		// keyed by CONFIGURATION_NAME. A repeated name keeps the later value, and with no rows the
		// result stays null rather than an empty object.
		Iterator<Row> additionalConfigurationRowsIterator	= alertProfileDataObject.getRows("ITSAlertProfileAdditionalConfigurations", new Criteria(Column.getColumn("ITSAlertProfileAdditionalConfigurations", "ALERT_PROFILE_ID"), alertProfileId, QueryConstants.EQUAL));
		JSONObject additionalConfiguration								= null;
		while(additionalConfigurationRowsIterator.hasNext()) {
			Row additionalConfigurationRow = additionalConfigurationRowsIterator.next();
			String configurationName = (String) additionalConfigurationRow.get("CONFIGURATION_NAME");
			String configurationValue = (String) additionalConfigurationRow.get("CONFIGURATION_VALUE");
			if(additionalConfiguration == null) {
				additionalConfiguration = new JSONObject();
			}
			additionalConfiguration.put(configurationName, configurationValue);
		}
		// A JSONObject argument selects the private overload, so the built object, or null, is
		// stored without reparsing.
		setAdditionalConfigurations(additionalConfiguration);

		// The creator mapping is optional. Without it profileCreatedUserId stays null.
		Row profileCreatedUserRow = alertProfileDataObject.getRow("ITSAlertProfileCreatedByUserMapping");
		if(profileCreatedUserRow != null) {
			Long userId = (Long) profileCreatedUserRow.get("USER_ID");
			setProfileCreatedUserId(userId);
		}

		setNotificationProfile(notificationProfile);
	}

	public AlertCriteriaValidator getAlertCriteriaValidator() {
		return alertCriteriaValidator;
	}

	public void setAlertCriteriaValidator(AlertCriteriaValidator alertCriteriaValidator) {
		this.alertCriteriaValidator = alertCriteriaValidator;
	}


	/**
	 * This constructor is used to construct an AlertProfile instance from a JSON Object
	 * 
	 * @param alertDetailsJSON {@link JSONObject}
	 * @throws JSONException   {@link JSONException}
	 */
	public AlertProfile(JSONObject alertDetailsJSON, Long createdUserId) throws JSONException, BaseStatusCode {
		// getString throws JSONException when the key is absent, and an empty name raises
		// BaseStatusCode 1002004 before any field is set.
		String alertProfileName = alertDetailsJSON.getString("ALERT_PROFILE_NAME");
		if(StringUtil.isNullOrEmpty(alertProfileName)) {
			throw BaseStatusCode.getBaseStatusCode(1002004);
		}
		setAlertProfileName(alertProfileName);

		String alertSeverity = alertDetailsJSON.getString("ALERT_SEVERITY");
		setAlertProfileSeverity(alertSeverity);

		String alertType = alertDetailsJSON.getString("ALERT_TYPE");
		setAlertType(alertType);

		// optString gives "" for a missing key, so the emptiness check skips absent optional
		// values here and below.
		String alertCriteriaText = alertDetailsJSON.optString("ALERT_CRITERIA_TEXT");
		if(StringUtil.isNotNullAndNotEmpty(alertCriteriaText)) {
			setAlertCriteriaText(alertCriteriaText);
		}

		// optBoolean defaults to false, so sources are parsed as numeric ids unless
		// IS_IMPORT_REQUEST is true.
		Boolean isImportRequest = alertDetailsJSON.optBoolean("IS_IMPORT_REQUEST");

		// For example, "[\"12\",\"7\"]" becomes the id set {7, 12} normally, while an import keeps
		// entries as names.
		String selectedSources = alertDetailsJSON.optString("SELECTED_SOURCES");
		if(StringUtil.isNotNullAndNotEmpty(selectedSources)) {
			if(isImportRequest) {
				setSourceNameSet(selectedSources);
			} else {
				setSourceSet(selectedSources);
			}
		}

		String selectedSourceGroups = alertDetailsJSON.optString("SELECTED_SOURCE_GROUPS");
		if(StringUtil.isNotNullAndNotEmpty(selectedSourceGroups)) {
			if(isImportRequest) {
				setSourceGroupNameSet(selectedSourceGroups);
			} else {
				setSourceGroupSet(selectedSourceGroups);
			}
		}

		String predefinedCriteriaString = alertDetailsJSON.optString("ALERT_CRITERIA");
		if(StringUtil.isNotNullAndNotEmpty(predefinedCriteriaString)) {
			setPredefinedCriteria(predefinedCriteriaString);
		}

		String customCriteriaString = alertDetailsJSON.optString("ALERT_CUSTOM_CRITERIA");
		if(StringUtil.isNotNullAndNotEmpty(customCriteriaString)) {
			setCustomCriteria(customCriteriaString);
		}

		// A missing IS_ENABLED gives false.
		Boolean enabledStatus = alertDetailsJSON.optBoolean("IS_ENABLED");
		setIsEnabled(enabledStatus);

		// ADDITIONAL_CONFIGURATIONS is required and must be a JSON object string, or a
		// JSONException is thrown.
		String additionalConfigurations = alertDetailsJSON.getString("ADDITIONAL_CONFIGURATIONS");
		setAdditionalConfigurations(additionalConfigurations);

		setProfileCreatedUserId(createdUserId);

		// The "-1" default marks an absent id: -1 fails the > -1 test and the id stays null, while
		// "42" sets 42. A non-numeric value throws NumberFormatException.
		String alertProfileIdStr = alertDetailsJSON.optString("ALERT_PROFILE_ID", "-1");
		Long alertProfileId = Long.parseLong(alertProfileIdStr);
		if(alertProfileId != null && alertProfileId > -1) {
			setAlertProfileId(alertProfileId);
		}

		String notificationString = alertDetailsJSON.optString("NOTIFICATION_DETAILS");
		if(StringUtil.isNotNullAndNotEmpty(notificationString)) {
			// The string must hold a JSON array, or the constructor throws JSONException.
			JSONArray notificationDetails = new JSONArray(notificationString);
			setNotificationDetails(notificationDetails);
		}
	}

	private String alertProfileName = null;
	public String getAlertProfileName() {
		return alertProfileName;
	}
	public void setAlertProfileName(String alertProfileName) {
		this.alertProfileName = alertProfileName;
	}

	/**
	 * Neither constructor sets this, so it is null unless set explicitly.
	 */
	private Integer thresholdCount = null;
	public Integer getThresholdCount() {
		return thresholdCount;
	}
	public void setThresholdCount(Integer thresholdCount) {
		this.thresholdCount = thresholdCount;
	}

	/**
	 * Starts at 0, not null, and neither constructor changes it.
	 */
	private Integer thresholdOccurrence = 0;
	public Integer getThresholdOccurrence() {
		return thresholdOccurrence;
	}
	public void setThresholdOccurrence(Integer thresholdOccurrence) {
		this.thresholdOccurrence = thresholdOccurrence;
	}

	private AlertProfileSeverity alertProfileSeverity	= null;
	public AlertProfileSeverity getAlertProfileSeverity() {
		return alertProfileSeverity;
	}

	/**
	 * Takes the raw string and stores the result of AlertProfileSeverity.getAlertProfileSeverity,
	 * so the getter returns the converted value.
	 */
	public void setAlertProfileSeverity(String alertProfileSeverity) {
		this.alertProfileSeverity = AlertProfileSeverity.getAlertProfileSeverity(alertProfileSeverity);
	}

	private JSONObject predefinedCriteria									= null;
	public JSONObject getPredefinedCriteria() {
		return predefinedCriteria;
	}

	/**
	 * Malformed JSON throws JSONException and leaves the previous value in place.
	 */
	public void setPredefinedCriteria(String predefinedCriteria) throws JSONException {
		JSONObject predefinedCriteriaArray = new JSONObject(predefinedCriteria);
		this.predefinedCriteria = predefinedCriteriaArray;
	}

	/**
	 * Kept as raw text, whereas predefinedCriteria is parsed into a JSONObject.
	 */
	private String customCriteria											= null;

	/**
	 * The Long sets hold ids for normal requests, and the String sets hold names for import
	 * requests.
	 */
	private TreeSet<Long> sourceSet;
	private HashSet<String> sourceNameSet;
	private TreeSet<Long> sourceGroupSet;
	private HashSet<String> sourceGroupNameSet;
	private Boolean isEnabled;
	private AlertType alertType;
	private JSONObject alertCriteriaText;
	private JSONObject additionalConfigurations;
	private Long profileCreatedUserId;
	private Long alertProfileId;
	private JSONArray notificationDetails;
	private NotificationProfile notificationProfile;

	public String getCustomCriteria() {
		return customCriteria;
	}

	public void setCustomCriteria(String customCriteria) {
		this.customCriteria = customCriteria;
	}

	public TreeSet<Long> getSourceSet() {
		return sourceSet;
	}

	/**
	 * Each element goes through toString then parseLong, so numbers and numeric strings both work.
	 * The TreeSet removes duplicates and sorts, e.g. [5,"3",5] becomes {3, 5]. A non-numeric entry
	 * throws NumberFormatException and leaves the field unchanged.
	 */
	public void setSourceSet(String selectedSources) throws JSONException {
		TreeSet<Long> selectedSourcesSet = new TreeSet<>();
		JSONArray sourceArr = new JSONArray(selectedSources);
		for(int i = 0; i < sourceArr.length(); i++) {
			Object selectedSource = sourceArr.get(i);
			selectedSourcesSet.add(Long.parseLong(selectedSource.toString()));
		}
		this.sourceSet = selectedSourcesSet;
	}

	/**
	 * Stores the caller's set itself, so later changes the caller makes show up here.
	 */
	public void setSourceSet(TreeSet<Long> selectedSources) {
		this.sourceSet = selectedSources;
	}

	public HashSet<String> getSourceNameSet() {
		return sourceNameSet;
	}

	/**
	 * Names are deduplicated with no order kept, and toString turns a number such as 5 into "5".
	 */
	public void setSourceNameSet(String selectedSources) throws JSONException {
		HashSet<String> selectedSourcesSet = new HashSet<>();
		JSONArray sourceArr = new JSONArray(selectedSources);
		for(int i = 0; i < sourceArr.length(); i++) {
			Object selectedSource = sourceArr.get(i);
			selectedSourcesSet.add(selectedSource.toString());
		}
		this.sourceNameSet = selectedSourcesSet;
	}

	public TreeSet<Long> getSourceGroupSet() {
		return sourceGroupSet;
	}

	/**
	 * Works like the source version: numeric entries are deduplicated and sorted, e.g. [9,2,9]
	 * becomes {2, 9}.
	 */
	public void setSourceGroupSet(String selectedSourceGroups) throws JSONException {
		TreeSet<Long> selectedSourceGroupSet = new TreeSet<>();
		JSONArray sourceGroupArr = new JSONArray(selectedSourceGroups);
		for(int i = 0; i < sourceGroupArr.length(); i++) {
			Object selectedSourceGroup = sourceGroupArr.get(i);
			selectedSourceGroupSet.add(Long.parseLong(selectedSourceGroup.toString()));
		}
		this.sourceGroupSet = selectedSourceGroupSet;
	}

	public HashSet<String> getSourceGroupNameSet() {
		return sourceGroupNameSet;
	}

	/**
	 * Like setSourceNameSet, entries become unordered, deduplicated strings.
	 */
	public void setSourceGroupNameSet(String selectedSourceGroups) throws JSONException {
		HashSet<String> selectedSourceGroupSet = new HashSet<>();
		JSONArray sourceGroupArr = new JSONArray(selectedSourceGroups);
		for(int i = 0; i < sourceGroupArr.length(); i++) {
			Object selectedSourceGroup = sourceGroupArr.get(i);
			selectedSourceGroupSet.add(selectedSourceGroup.toString());
		}
		this.sourceGroupNameSet = selectedSourceGroupSet;
	}

	/**
	 * Returns a Boolean, which is null when the stored IS_ENABLED was null. Callers unboxing it
	 * must allow for that.
	 */
	public Boolean isEnabled() {
		return isEnabled;
	}

	public void setIsEnabled(Boolean enabledStatus) {
		isEnabled = enabledStatus;
	}

	public AlertType getAlertType() {
		return alertType;
	}

	/**
	 * Stores the result of AlertType.getAlertType for the given string.
	 */
	public void setAlertType(String alertType) {
		this.alertType = AlertType.getAlertType(alertType);
	}

	public JSONObject getAlertCriteriaText() {
		return alertCriteriaText;
	}

	/**
	 * The text must be a JSON object, otherwise JSONException is thrown.
	 */
	public void setAlertCriteriaText(String alertCriteriaText) throws JSONException {
		this.alertCriteriaText = new JSONObject(alertCriteriaText);
	}

	public JSONObject getAdditionalConfigurations() {
		return additionalConfigurations;
	}

	/**
	 * The public String overload parses the text. The private JSONObject overload below serves the
	 * DataObject constructor.
	 */
	public void setAdditionalConfigurations(String additionalConfigurations) throws JSONException {
		JSONObject additionalConfigurationsJSON = new JSONObject(additionalConfigurations);
		this.additionalConfigurations = additionalConfigurationsJSON;
	}

	private void setAdditionalConfigurations(JSONObject additionalConfiguration) {
		this.additionalConfigurations = additionalConfiguration;
	}

	public Long getProfileCreatedUserId() {
		return profileCreatedUserId;
	}

	public void setProfileCreatedUserId(Long profileCreatedUserId) {
		this.profileCreatedUserId = profileCreatedUserId;
	}

	public Long getAlertProfileId() {
		return alertProfileId;
	}

	public void setAlertProfileId(Long alertProfileId) {
		this.alertProfileId = alertProfileId;
	}

	/**
	 * Only the JSON constructor fills this, from NOTIFICATION_DETAILS.
	 */
	public JSONArray getNotificationDetails() {
		return notificationDetails;
	}

	public void setNotificationDetails(JSONArray notificationDetails) {
		this.notificationDetails = notificationDetails;
	}

	/**
	 * Only the DataObject constructor or this setter fills this field.
	 */
	public NotificationProfile getNotificationProfile() {
		return notificationProfile;
	}

	public void setNotificationProfile(NotificationProfile notificationProfile) {
		this.notificationProfile = notificationProfile;
	}
}
