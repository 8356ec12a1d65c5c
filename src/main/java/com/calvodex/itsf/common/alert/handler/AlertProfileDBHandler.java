/*
 * Stores, reads back, deletes and switches on or off alert profiles, with their extra settings,
 * criteria expressions, creator and chosen sources and source groups, all kept as rows in a
 * persistence DataObject. Creating and updating share one set of private row builders that take a
 * flag: on create they add new rows, and on update they change rows already loaded by one
 * profile-filtered query. Editing rebuilds a JSON view of one profile from that same query.
 * Deleting and enabling load several profiles at once and check every row, including ownership for
 * non-admins, before the single persistence update. Notification settings and follow-up work are
 * handed to the alert adapter after the rows are built.
 */
package com.calvodex.itsf.common.alert.handler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.db.DBHandler;
import com.calvodex.ads.fw.common.i18n.ADSResourceBundle;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.alert.configuration.AlertProfile;
import com.calvodex.itsf.common.alert.constant.AlertProfileSeverity;
import com.calvodex.itsf.common.alert.constant.AlertType;
import com.calvodex.itsf.common.alert.data.provider.AlertProfileDataRetriever;
import com.calvodex.itsf.common.alert.util.AlertUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-call state; every method works only on its arguments and the data objects it loads,
 * so the one shared instance can serve every caller.
 */
public class AlertProfileDBHandler
{
	private static final Logger LOGGER = Logger.getLogger(AlertProfileDBHandler.class.getName());
	/**
	 * Created lazily on the first getInstance call and never replaced afterwards.
	 */
	private static AlertProfileDBHandler instance = null;

	private AlertProfileDBHandler()
	{
	}

	/**
	 * Synchronized so that two threads calling this for the first time cannot each build their own
	 * instance.
	 */
	public static synchronized AlertProfileDBHandler getInstance()
	{
		if (instance == null)
		{
			instance = new AlertProfileDBHandler();
		}
		return instance;
	}

	/**
	 * A caller may pass its own data object so that these rows join rows it has already added; a
	 * null gets a fresh, empty one. Within this method the rows are only added to the data object,
	 * and the same object is returned.
	 */
	public DataObject createNewAlertProfile(AlertProfile alertProfile, DataObject dataObject) throws DataAccessException, JSONException, BaseStatusCode
	{

		// Always false here, so every builder below takes its add-new-row path.
		boolean isProfileUpdateRequest = false;
		// When the caller passes no data object, a fresh empty one is built so that every builder
		// below has somewhere to add its rows.
		if (dataObject == null)
		{
			dataObject = DBHandler.getPersistenceObject().constructDataObject();
		}
		// Alert Profile
		Row alertProfileConfigurationRow = createOrUpdateAlertProfileConfigurationRow(alertProfile, dataObject, isProfileUpdateRequest);

		// Additional Configuration
		createOrUpdateAdditionalConfigurationRows(alertProfile, alertProfileConfigurationRow.get("ALERT_PROFILE_ID"), dataObject, isProfileUpdateRequest);

		// Criteria expressions
		createOrUpdateAlertCriteriaExpressionRows(alertProfile, alertProfileConfigurationRow.get("ALERT_PROFILE_ID"), dataObject, isProfileUpdateRequest);

		// Profile created by user
		createProfileCreatedUserRow(alertProfile, alertProfileConfigurationRow.get("ALERT_PROFILE_ID"), dataObject);

		// Selected sources and source group
		createOrUpdateSourceAndSourceGroupRow(alertProfile, alertProfileConfigurationRow.get("ALERT_PROFILE_ID"), dataObject, isProfileUpdateRequest);

		// Runs after every profile row is in place, so the adapter receives the finished
		// configuration row, including its ALERT_PROFILE_ID, together with the filled data object.
		AlertProfileDataRetriever.getAlertAdapter().createNewNotificationConfiguration(alertProfile, alertProfileConfigurationRow, dataObject);

		// The same hook is also called by the update path, and the flag passed here lets it tell
		// the two cases apart.
		AlertProfileDataRetriever.getAlertAdapter().postAlertProfileCreateOrUpdateAction(alertProfile, alertProfileConfigurationRow, dataObject, isProfileUpdateRequest);

		return dataObject;
	}

	/**
	 * Checks with AlertUtil that the user may edit the profile and throws status 7432 if not.
	 * Otherwise it turns the loaded rows into one JSON object whose keys match the column and
	 * expression names used when saving.
	 */
	public JSONObject editAlertProfile(Long alertProfileId, Long userId, Boolean isAdmin, ADSResourceBundle adsResourceBundle) throws Exception
	{

		SelectQuery selectQuery = AlertUtil.getAlertTablesSelectQuery();

		// The query is filtered to a single profile ID, so the later lookups that match on
		// expression name alone only see this profile's rows.
		selectQuery.setCriteria(new Criteria(Column.getColumn("ITSAlertProfileConfigurations", "ALERT_PROFILE_ID"), alertProfileId, QueryConstants.EQUAL));

		DataObject editDataObject = DBHandler.getPersistenceObject().get(selectQuery);

		// Runs on the loaded rows, so the access check uses what is stored and not what the client
		// sent.
		if (AlertUtil.isValidEditAction(userId, editDataObject, isAdmin))
		{
			JSONObject editProfileJSON = new JSONObject();

			Row alertProfileConfigurationRow = editDataObject.getRow("ITSAlertProfileConfigurations");

			editProfileJSON.put("ALERT_PROFILE_ID", alertProfileConfigurationRow.get("ALERT_PROFILE_ID"));

			editProfileJSON.put("ALERT_PROFILE_NAME", alertProfileConfigurationRow.get("ALERT_PROFILE_NAME"));

			editProfileJSON.put("IS_ENABLED", alertProfileConfigurationRow.get("IS_ENABLED"));

			// A stored severity that does not map to a known AlertProfileSeverity leaves
			// ALERT_SEVERITY out of the result instead of failing.
			String alertSeverity = (String) alertProfileConfigurationRow.get("ALERT_SEVERITY");

			AlertProfileSeverity alertProfileSeverity = AlertProfileSeverity.getAlertProfileSeverity(alertSeverity);

			// The pair of SEVERITY and DISPLAY_TEXT uses the bundle passed in, so the display text
			// follows the caller's language.
			if (alertProfileSeverity != null)
			{
				JSONObject selectedProfileSeverity = new JSONObject();
				selectedProfileSeverity.put("SEVERITY", alertProfileSeverity.getValue());

				selectedProfileSeverity.put("DISPLAY_TEXT", adsResourceBundle.getString(alertProfileSeverity.getI18NText()));

				editProfileJSON.put("ALERT_SEVERITY", selectedProfileSeverity);
			}

			String alertType = (String) alertProfileConfigurationRow.get("ALERT_TYPE");

			AlertType alertProfileType = AlertType.getAlertType(alertType);

			if (alertProfileType != null)
			{
				JSONObject selectedProfileType = new JSONObject();

				selectedProfileType.put("ALERT_TYPE", alertProfileType.getValue());

				selectedProfileType.put("DISPLAY_TEXT", adsResourceBundle.getString(alertProfileType.getI18NText()));

				editProfileJSON.put("ALERT_TYPE", selectedProfileType);
			}

			// The three expression names read here are the same names written by
			// createOrUpdateAlertCriteriaExpressionRows; each value is stored JSON text and is
			// parsed back into an object, so bad stored text fails with JSONException.
			Row alertCriteriaExpressionRow = editDataObject.getRow("ITSAlertCriteriaExpressions", new Criteria(Column.getColumn("ITSAlertCriteriaExpressions", "EXPRESSION_NAME"), "jsonAlertText", QueryConstants.EQUAL));

			if (alertCriteriaExpressionRow != null)
			{
				JSONObject alertCriteriaTextObject = new JSONObject((String) alertCriteriaExpressionRow.get("EXPRESSION_VALUE"));

				editProfileJSON.put("ALERT_CRITERIA_TEXT", alertCriteriaTextObject);
			}

			alertCriteriaExpressionRow = editDataObject.getRow("ITSAlertCriteriaExpressions", new Criteria(Column.getColumn("ITSAlertCriteriaExpressions", "EXPRESSION_NAME"), "jsonAlertCriteria", QueryConstants.EQUAL));

			if (alertCriteriaExpressionRow != null)
			{
				String criteria = (String) alertCriteriaExpressionRow.get("EXPRESSION_VALUE");

				editProfileJSON.put("ALERT_CRITERIA", new JSONObject(criteria));
			}

			alertCriteriaExpressionRow = editDataObject.getRow("ITSAlertCriteriaExpressions", new Criteria(Column.getColumn("ITSAlertCriteriaExpressions", "EXPRESSION_NAME"), "jsonAlertCustomCriteria", QueryConstants.EQUAL));

			if (alertCriteriaExpressionRow != null)
			{
				String criteria = (String) alertCriteriaExpressionRow.get("EXPRESSION_VALUE");

				editProfileJSON.put("ALERT_CUSTOM_CRITERIA", new JSONObject(criteria));
			}

			// Each stored configuration becomes one key in this object with the value as stored.
			// Values were saved through optString, so a saved true comes back as the string
			// "true".
			JSONObject additionalConfiguration = new JSONObject();

			Iterator<Row> additionalConfigurationRowIterator = editDataObject.getRows("ITSAlertProfileAdditionalConfigurations", new Criteria(Column.getColumn("ITSAlertProfileAdditionalConfigurations", "ALERT_PROFILE_ID"), alertProfileId, QueryConstants.EQUAL));

			while (additionalConfigurationRowIterator.hasNext())
			{
				Row additionalConfigurationRow = additionalConfigurationRowIterator.next();

				additionalConfiguration.put((String) additionalConfigurationRow.get("CONFIGURATION_NAME"), additionalConfigurationRow.get("CONFIGURATION_VALUE"));
			}

			editProfileJSON.put("ADDITIONAL_CONFIGURATIONS", additionalConfiguration);

			// Each source is sent as a pair: SERVER_VALUE holds the ID and CLIENT_VALUE the name,
			// both copied from the mapping row.
			JSONArray selectedSource = new JSONArray();

			Iterator<Row> selectedSourcesRowIterator = editDataObject.getRows("ITSSourceToAlertProfileMapping", new Criteria(Column.getColumn("ITSSourceToAlertProfileMapping", "ALERT_PROFILE_ID"), alertProfileId, QueryConstants.EQUAL));

			while (selectedSourcesRowIterator.hasNext())
			{
				Row selectedSourceRow = selectedSourcesRowIterator.next();

				JSONObject selectedSourceObject = new JSONObject();

				selectedSourceObject.put("SERVER_VALUE", selectedSourceRow.get("SOURCE_ID"));

				selectedSourceObject.put("CLIENT_VALUE", selectedSourceRow.get("SOURCE_NAME"));

				selectedSource.put(selectedSourceObject);
			}

			editProfileJSON.put("SELECTED_SOURCES", selectedSource);

			JSONArray selectedSourceGroup = new JSONArray();

			Iterator<Row> selectedSourceGroupsRowIterator = editDataObject.getRows("ITSSourceGroupToAlertProfileMapping", new Criteria(Column.getColumn("ITSSourceGroupToAlertProfileMapping", "ALERT_PROFILE_ID"), alertProfileId, QueryConstants.EQUAL));

			while (selectedSourceGroupsRowIterator.hasNext())
			{
				Row selectedSourceGroupRow = selectedSourceGroupsRowIterator.next();

				JSONObject selectedSourceGroupObject = new JSONObject();

				selectedSourceGroupObject.put("SERVER_VALUE", selectedSourceGroupRow.get("SOURCE_GROUP_ID"));

				selectedSourceGroupObject.put("CLIENT_VALUE", selectedSourceGroupRow.get("SOURCE_GROUP_NAME"));

				selectedSourceGroup.put(selectedSourceGroupObject);
			}

			editProfileJSON.put("SELECTED_SOURCE_GROUPS", selectedSourceGroup);

			// Notification data is added only when the adapter returns a non-empty object;
			// otherwise the key is left out.
			JSONObject notificationData = AlertProfileDataRetriever.getAlertAdapter().getNotificationConfiguration(alertProfileId);

			if (notificationData != null && notificationData.length() > 0)
			{
				editProfileJSON.put("NOTIFICATION_DATA", AlertProfileDataRetriever.getAlertAdapter().getNotificationConfiguration(alertProfileId));
			}

			return editProfileJSON;
		}
		else
		{
			// Reached when the edit check fails; the same code 7432 is used by the update path
			// with a different message key.
			throw BaseStatusCode.getBaseStatusCode(7432, "itsf.alert.invalid_action");
		}
	}

	/**
	 * Loads the stored profile by the ID inside the AlertProfile and runs the same builders as
	 * creation with the update flag set. The creator mapping is not touched, and the name and type
	 * columns keep their stored values.
	 */
	public DataObject updateAlertProfile(AlertProfile profile, Boolean isAdmin) throws DataAccessException, BaseStatusCode, JSONException
	{
		boolean isProfileUpdateRequest = true;

		SelectQuery selectQuery = AlertUtil.getAlertTablesSelectQuery();

		// The profile is loaded with its related tables in one query, so the builders below find
		// existing rows inside updateDataObject and need no extra reads.
		selectQuery.setCriteria(new Criteria(Column.getColumn("ITSAlertProfileConfigurations", "ALERT_PROFILE_ID"), profile.getAlertProfileId(), QueryConstants.EQUAL));

		DataObject updateDataObject = DBHandler.getPersistenceObject().get(selectQuery);

		// The check compares the incoming profile with the stored rows; any failure throws 7432
		// before a single row is changed.
		if (AlertUtil.isValidUpdateAction(profile, updateDataObject, isAdmin))
		{
			// Alert Profile
			createOrUpdateAlertProfileConfigurationRow(profile, updateDataObject, isProfileUpdateRequest);

			// Additional Configuration
			createOrUpdateAdditionalConfigurationRows(profile, profile.getAlertProfileId(), updateDataObject, isProfileUpdateRequest);

			// Criteria expressions
			createOrUpdateAlertCriteriaExpressionRows(profile, profile.getAlertProfileId(), updateDataObject, isProfileUpdateRequest);

			// Selected sources and source group
			createOrUpdateSourceAndSourceGroupRow(profile, profile.getAlertProfileId(), updateDataObject, isProfileUpdateRequest);

			// Called after the profile rows are rebuilt so that the adapter sees the updated data
			// object.
			AlertProfileDataRetriever.getAlertAdapter().updateNotificationConfiguration(profile, updateDataObject);

			// No configuration row is passed on update; the hook gets the profile and the data
			// object instead.
			AlertProfileDataRetriever.getAlertAdapter().postAlertProfileCreateOrUpdateAction(profile, null, updateDataObject, isProfileUpdateRequest);

			return updateDataObject;
		}
		else
		{
			throw BaseStatusCode.getBaseStatusCode(7432, "itsf.alert.invalid_update_action");
		}
	}

	/**
	 * Accepts IDs as comma-separated text and hands them to the JSONArray overload.
	 */
	public boolean deleteAlert(String alertProfileIds, Long userId, Boolean isAdmin) throws DataAccessException, BaseStatusCode, JSONException
	{
		// Wrapping the text in brackets turns it into a JSON array literal: "12,15" becomes
		// "[12,15]", which parses to two numbers. Text that is not valid JSON after wrapping
		// throws JSONException.
		alertProfileIds = "[" + alertProfileIds + "]";

		JSONArray alertProfileIdArr = new JSONArray(alertProfileIds);

		return deleteAlert(alertProfileIdArr, userId, isAdmin);
	}

	/**
	 * Loads every listed profile with its criteria mappings and expressions, checks them all, then
	 * deletes the profile rows with their expression rows in one update. Any check that fails
	 * throws before that update, so a failing batch changes nothing.
	 */
	public boolean deleteAlert(JSONArray alertProfileIds, Long userId, Boolean isAdmin) throws DataAccessException, BaseStatusCode, JSONException
	{
		ArrayList<Long> alertProfileIdList = new ArrayList<Long>();

		// Each element goes through toString and Long.parseLong, so both 15 and "15" give 15L;
		// anything else throws NumberFormatException.
		for (int i = 0; i < alertProfileIds.length(); i++)
		{
			alertProfileIdList.add(Long.parseLong(alertProfileIds.get(i).toString()));
		}

		String[] alertProfileIdString = new String[] { "ALERT_PROFILE_ID" };

		String[] criteriaExpIdString = new String[] { "CRITERIA_EXP_ID" };

		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ITSAlertProfileConfigurations"));

		// For a non-admin, an inner join keeps only profiles that have a creator mapping row, and
		// brings in that row so the owner can be checked below.
		if (!isAdmin)
		{
			selectQuery.addJoin(new Join("ITSAlertProfileConfigurations", "ITSAlertProfileCreatedByUserMapping", alertProfileIdString, alertProfileIdString, Join.INNER_JOIN));
		}

		// Left joins keep a profile even when it has no criteria expressions, so such a profile
		// can still be deleted.
		selectQuery.addJoin(new Join("ITSAlertProfileConfigurations", "ITSAlertVsCriteriaExpressionsMapping", alertProfileIdString, alertProfileIdString, Join.LEFT_JOIN));

		Join criteriaExpressionJoin = new Join("ITSAlertVsCriteriaExpressionsMapping", "ITSAlertCriteriaExpressions", criteriaExpIdString, criteriaExpIdString, Join.LEFT_JOIN);

		selectQuery.addJoin(criteriaExpressionJoin);

		selectQuery.addSelectColumn(Column.getColumn(null, "*"));

		// The IN filter covers every ID at once; IDs that match nothing are dropped without error,
		// and only an empty result ends in 7430.
		selectQuery.setCriteria(new Criteria(Column.getColumn("ITSAlertProfileConfigurations", "ALERT_PROFILE_ID"), alertProfileIdList.toArray(new Long[0]), QueryConstants.IN));

		DataObject deleteDataObject = DBHandler.getPersistenceObject().get(selectQuery);

		// The profile table is missing when no requested ID matched, for example after the
		// non-admin inner join removed every row.
		if (deleteDataObject.containsTable("ITSAlertProfileConfigurations"))
		{
			Iterator<Row> alertProfileRowIterator = deleteDataObject.getRows("ITSAlertProfileConfigurations");

			ArrayList<Row> rowsToDelete = new ArrayList<Row>();

			// Both branches reject correlation and default-threat profiles. Only the non-admin
			// branch also requires each profile to belong to userId.
			if (isAdmin)
			{
				while (alertProfileRowIterator.hasNext())
				{
					Row alertProfileRow = alertProfileRowIterator.next();

					String alertType = (String) alertProfileRow.get("ALERT_TYPE");

					// The type is matched without regard to case, so any casing of the CORRELATION
					// or DEFAULT_THREAT value is refused with 7433.
					if (alertType.equalsIgnoreCase(AlertType.CORRELATION.getValue()) || alertType.equalsIgnoreCase(AlertType.DEFAULT_THREAT.getValue()))
					{
						throw BaseStatusCode.getBaseStatusCode(7433, "itsf.alert.cannot_delete_correlation_default_threat");
					}

					// Rows are collected and not deleted at once, so a later profile that fails
					// its check throws before anything has been removed.
					rowsToDelete.add(alertProfileRow);

					// Walks the mapping rows of this profile to find its expression rows, which
					// are matched by CRITERIA_EXP_ID and queued for deletion with the profile row.
					Iterator<Row> criteriaMappingIterator = deleteDataObject.getRows("ITSAlertVsCriteriaExpressionsMapping", new Criteria(Column.getColumn("ITSAlertVsCriteriaExpressionsMapping", "ALERT_PROFILE_ID"), alertProfileRow.get("ALERT_PROFILE_ID"), QueryConstants.EQUAL));

					while (criteriaMappingIterator.hasNext())
					{
						Row criteriaMappingRow = criteriaMappingIterator.next();

						Row criteriaRow = deleteDataObject.getRow("ITSAlertCriteriaExpressions", new Criteria(Column.getColumn("ITSAlertCriteriaExpressions", "CRITERIA_EXP_ID"), criteriaMappingRow.get("CRITERIA_EXP_ID"), QueryConstants.EQUAL));

						rowsToDelete.add(criteriaRow);
					}
				}
			}
			else
			{
				while (alertProfileRowIterator.hasNext())
				{
					Row alertProfileRow = alertProfileRowIterator.next();

					String alertType = (String) alertProfileRow.get("ALERT_TYPE");

					if (alertType.equalsIgnoreCase(AlertType.CORRELATION.getValue()) || alertType.equalsIgnoreCase(AlertType.DEFAULT_THREAT.getValue()))
					{
						throw BaseStatusCode.getBaseStatusCode(7433, "itsf.alert.cannot_delete_correlation_default_threat");
					}

					Long alertProfileId = (Long) alertProfileRow.get("ALERT_PROFILE_ID");

					// A non-admin with no creator row for a fetched profile gets 7430; the inner
					// join normally leaves only profiles that have such a row.
					Row alertCreatedUserRow = deleteDataObject.getRow("ITSAlertProfileCreatedByUserMapping", new Criteria(Column.getColumn("ITSAlertProfileCreatedByUserMapping", "ALERT_PROFILE_ID"), alertProfileId, QueryConstants.EQUAL));

					if (alertCreatedUserRow == null)
					{
						throw BaseStatusCode.getBaseStatusCode(7430, "itsf.alert.no_alert_profiles_created_by_user_to_delete");
					}

					Long createdUserId = (Long) alertCreatedUserRow.get("USER_ID");
					// Uses equals on Long, so a null userId never matches and leads to 7426.
					if (createdUserId.equals(userId))
					{
						rowsToDelete.add(alertProfileRow);

						Iterator<Row> criteriaMappingIterator = deleteDataObject.getRows("ITSAlertVsCriteriaExpressionsMapping", new Criteria(Column.getColumn("ITSAlertVsCriteriaExpressionsMapping", "ALERT_PROFILE_ID"), alertProfileRow.get("ALERT_PROFILE_ID"), QueryConstants.EQUAL));

						while (criteriaMappingIterator.hasNext())
						{
							Row criteriaMappingRow = criteriaMappingIterator.next();

							Row criteriaRow = deleteDataObject.getRow("ITSAlertCriteriaExpressions", new Criteria(Column.getColumn("ITSAlertCriteriaExpressions", "CRITERIA_EXP_ID"), criteriaMappingRow.get("CRITERIA_EXP_ID"), QueryConstants.EQUAL));

							rowsToDelete.add(criteriaRow);
						}
					}
					else
					{
						throw BaseStatusCode.getBaseStatusCode(7426, "itsf.alert.alert_profile_not_created_by_user");
					}
				}
			}

			// Every queued profile and expression row is marked deleted on the data object; the
			// update below then writes all of it in one call.
			for (Row deleteRow : rowsToDelete)
			{
				deleteDataObject.deleteRow(deleteRow);
			}

			// Runs once for the whole batch, after every profile has passed its checks.
			DBHandler.getPersistenceObject().update(deleteDataObject);
		}
		else
		{
			throw BaseStatusCode.getBaseStatusCode(7430, "itsf.alert.no_alert_profiles_to_delete");
		}

		return true;
	}

	/**
	 * Sets IS_ENABLED to enableStatus for each listed profile and saves them all in one update.
	 * Unlike deletion, correlation and default-threat profiles are skipped without error.
	 * Non-admins must own every profile that is not skipped.
	 */
	public boolean enableOrDisableAlertProfiles(JSONArray alertProfileIds, Boolean enableStatus, Long userId, Boolean isAdmin) throws DataAccessException, BaseStatusCode, JSONException
	{

		ArrayList<Long> alertProfileIdList = new ArrayList<Long>();

		for (int i = 0; i < alertProfileIds.length(); i++)
		{

			alertProfileIdList.add(Long.parseLong(alertProfileIds.get(i).toString()));
		}

		String[] alertProfileIdString = new String[] { "ALERT_PROFILE_ID" };

		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ITSAlertProfileConfigurations"));

		// As in deleteAlert, the inner join limits a non-admin's rows to profiles that have a
		// creator mapping.
		if (!isAdmin)
		{
			selectQuery.addJoin(new Join("ITSAlertProfileConfigurations", "ITSAlertProfileCreatedByUserMapping", alertProfileIdString, alertProfileIdString, Join.INNER_JOIN));
		}

		selectQuery.addSelectColumn(Column.getColumn(null, "*"));

		selectQuery.setCriteria(new Criteria(Column.getColumn("ITSAlertProfileConfigurations", "ALERT_PROFILE_ID"), alertProfileIdList.toArray(new Long[0]), QueryConstants.IN));

		DataObject enableStatusDataObject = DBHandler.getPersistenceObject().get(selectQuery);

		if (enableStatusDataObject.containsTable("ITSAlertProfileConfigurations"))
		{
			Iterator<Row> alertProfileRowIterator = enableStatusDataObject.getRows("ITSAlertProfileConfigurations");

			if (isAdmin)
			{
				while (alertProfileRowIterator.hasNext())
				{
					Row alertProfileRow = alertProfileRowIterator.next();

					String alertType = (String) alertProfileRow.get("ALERT_TYPE");

					// Protected types are left unchanged and raise no error, so a batch made only
					// of them still succeeds with nothing changed.
					if (!alertType.equalsIgnoreCase(AlertType.CORRELATION.getValue()) && !alertType.equalsIgnoreCase(AlertType.DEFAULT_THREAT.getValue()))
					{
						alertProfileRow.set("IS_ENABLED", enableStatus);

						enableStatusDataObject.updateRow(alertProfileRow);
					}
				}
			}
			else
			{
				while (alertProfileRowIterator.hasNext())
				{

					Row alertProfileRow = alertProfileRowIterator.next();

					String alertType = (String) alertProfileRow.get("ALERT_TYPE");

					if (!alertType.equalsIgnoreCase(AlertType.CORRELATION.getValue()) && !alertType.equalsIgnoreCase(AlertType.DEFAULT_THREAT.getValue()))
					{
						Long alertProfileId = (Long) alertProfileRow.get("ALERT_PROFILE_ID");

						Row alertCreatedUserRow = enableStatusDataObject.getRow("ITSAlertProfileCreatedByUserMapping", new Criteria(Column.getColumn("ITSAlertProfileCreatedByUserMapping", "ALERT_PROFILE_ID"), alertProfileId, QueryConstants.EQUAL));

						// The ownership check runs only on profiles that would change; a skipped
						// protected profile needs no creator row.
						if (alertCreatedUserRow != null)
						{
							Long createdUserId = (Long) alertCreatedUserRow.get("USER_ID");

							if (createdUserId.equals(userId))
							{
								alertProfileRow.set("IS_ENABLED", enableStatus);

								enableStatusDataObject.updateRow(alertProfileRow);
							}
							else
							{
								throw BaseStatusCode.getBaseStatusCode(7426, "itsf.alert.alert_profile_not_created_by_user");
							}
						}
						else
						{
							throw BaseStatusCode.getBaseStatusCode(7430, "itsf.alert.no_alert_profiles_created_by_user_to_update_status");
						}
					}
				}
			}

			// Runs only after the whole loop, so a 7426 or 7430 thrown for one profile leaves the
			// others unchanged as well.
			DBHandler.getPersistenceObject().update(enableStatusDataObject);
		}
		else
		{
			throw BaseStatusCode.getBaseStatusCode(7430, "itsf.alert.no_alert_profiles_to_delete");
		}

		return true;
	}

	/**
	 * On create it builds a new row with name, type, severity and enabled state; on update it
	 * changes only severity and enabled state on the profile row already loaded. The row is
	 * returned so that callers can read ALERT_PROFILE_ID for child rows.
	 */
	private Row createOrUpdateAlertProfileConfigurationRow(AlertProfile alertProfile, DataObject dataObject, boolean isProfileUpdateRequest) throws DataAccessException
	{
		Row alertProfileRow;

		// Name and type are written only here, so an update can never change them.
		if (!isProfileUpdateRequest)
		{
			alertProfileRow = new Row("ITSAlertProfileConfigurations");

			alertProfileRow.set("ALERT_PROFILE_NAME", alertProfile.getAlertProfileName());

			alertProfileRow.set("ALERT_TYPE", alertProfile.getAlertType().getValue());
		}
		else
		{
			// The loaded data was filtered to one profile ID, so getRow on the table returns that
			// profile's row.
			alertProfileRow = dataObject.getRow("ITSAlertProfileConfigurations");
		}

		// Severity and enabled state are written on both paths, so these are the two profile
		// columns an update can change.
		alertProfileRow.set("ALERT_SEVERITY", alertProfile.getAlertProfileSeverity().getValue());

		alertProfileRow.set("IS_ENABLED", alertProfile.isEnabled());

		// The row must be added on create and marked updated on update; the wrong call would leave
		// the data object holding a new row it does not track or an existing row it would insert
		// twice.
		if (isProfileUpdateRequest)
		{
			dataObject.updateRow(alertProfileRow);
		}
		else
		{
			dataObject.addRow(alertProfileRow);
		}

		return alertProfileRow;
	}

	/**
	 * Writes one row for each key of the profile's additional configuration JSON. Stored names
	 * missing from the JSON are neither changed nor removed, and an empty JSON object writes
	 * nothing.
	 */
	private void createOrUpdateAdditionalConfigurationRows(AlertProfile alertProfile, Object alertProfileId, DataObject dataObject, boolean isProfileUpdateRequest) throws DataAccessException
	{
		JSONObject additionalConfigurationJSON = alertProfile.getAdditionalConfigurations();

		Iterator<String> configurationNameIterator = additionalConfigurationJSON.keys();

		while (configurationNameIterator.hasNext())
		{
			String configurationName = configurationNameIterator.next();

			// optString gives the text form of any value, so 5 is stored as "5" and true as
			// "true".
			String configurationValue = additionalConfigurationJSON.optString(configurationName);

			Row additionalConfigurationRow;

			// Starts as "new" on create; on update it turns true only when no stored row has this
			// name, and it decides between addRow and updateRow below.
			boolean isNewRow = !isProfileUpdateRequest;

			if (!isProfileUpdateRequest)
			{
				additionalConfigurationRow = new Row("ITSAlertProfileAdditionalConfigurations");

				additionalConfigurationRow.set("CONFIGURATION_NAME", configurationName);
			}
			else
			{
				// On update, rows are looked up by CONFIGURATION_NAME only; a name not yet stored
				// for this profile gets a new row.
				additionalConfigurationRow = dataObject.getRow("ITSAlertProfileAdditionalConfigurations", new Criteria(Column.getColumn("ITSAlertProfileAdditionalConfigurations", "CONFIGURATION_NAME"), configurationName, QueryConstants.EQUAL));

				if (additionalConfigurationRow == null)
				{
					isNewRow = true;

					additionalConfigurationRow = new Row("ITSAlertProfileAdditionalConfigurations");

					additionalConfigurationRow.set("CONFIGURATION_NAME", configurationName);
				}
			}

			additionalConfigurationRow.set("CONFIGURATION_VALUE", configurationValue);

			additionalConfigurationRow.set("ALERT_PROFILE_ID", alertProfileId);

			// ALERT_PROFILE_ID is set again even on existing rows, so every row written here
			// points at the profile being saved.
			if (!isNewRow)
			{
				dataObject.updateRow(additionalConfigurationRow);
			}
			else
			{
				dataObject.addRow(additionalConfigurationRow);
			}
		}
	}

	/**
	 * Writes up to three named expressions: jsonAlertCustomCriteria, jsonAlertText and
	 * jsonAlertCriteria. The last is either built from the criteria of the reports listed in
	 * ALERT_REPORT_IDS or taken from the profile's predefined criteria, and report IDs take
	 * priority when present.
	 */
	private void createOrUpdateAlertCriteriaExpressionRows(AlertProfile alertProfile, Object alertProfileId, DataObject dataObject, boolean isProfileUpdateRequest) throws DataAccessException, JSONException, BaseStatusCode
	{
		// A null or empty custom criteria means none is wanted, which on update removes any stored
		// one.
		if (alertProfile.getCustomCriteria() != null && alertProfile.getCustomCriteria().length() > 0)
		{
			createOrUpdateCriteriaExpressionRows(dataObject, "jsonAlertCustomCriteria", alertProfile.getCustomCriteria(), alertProfileId, isProfileUpdateRequest);
		}
		else
		{
			// The delete matches on expression name alone, so it runs only when the loaded data
			// holds exactly one profile and every matching row is that profile's.
			if (isProfileUpdateRequest && (dataObject.size("ITSAlertProfileConfigurations") == 1))
			{
				dataObject.deleteRows("ITSAlertCriteriaExpressions", new Criteria(Column.getColumn("ITSAlertCriteriaExpressions", "EXPRESSION_NAME"), "jsonAlertCustomCriteria", QueryConstants.EQUAL));
			}
		}

		// With no criteria text there are no report IDs to read, so the predefined criteria, if
		// set, is saved at the end instead.
		if (alertProfile.getAlertCriteriaText() != null)
		{
			JSONObject alertCriteriaText = alertProfile.getAlertCriteriaText();

			createOrUpdateCriteriaExpressionRows(dataObject, "jsonAlertText", alertCriteriaText.toString(), alertProfileId, isProfileUpdateRequest);

			// optJSONArray returns null when the key is missing or is not an array, and that case
			// falls through to the predefined criteria.
			JSONArray alertReportIdsArray = alertCriteriaText.optJSONArray("ALERT_REPORT_IDS");

			if (alertReportIdsArray != null && alertReportIdsArray.length() > 0)
			{
				ArrayList<Long> reportIdsList = new ArrayList<Long>();

				for (int i = 0; i < alertReportIdsArray.length(); i++)
				{
					reportIdsList.add(alertReportIdsArray.getLong(i));
				}

				SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ITSAlertVsReportMapping"));

				selectQuery.addJoin(new Join("ITSAlertVsReportMapping", "FwReports", new String[] { "REPORT_ID" }, new String[] { "REPORT_ID" }, Join.INNER_JOIN));

				selectQuery.addSelectColumn(Column.getColumn(null, "*"));

				selectQuery.setCriteria(new Criteria(Column.getColumn("ITSAlertVsReportMapping", "REPORT_ID"), reportIdsList.toArray(new Long[0]), QueryConstants.IN));

				DataObject reportCriteriaDataObject = DBHandler.getPersistenceObject().get(selectQuery);

				// No joined report row for any listed ID means the IDs matched nothing, and the
				// call fails with status 1002005.
				if (reportCriteriaDataObject.containsTable("FwReports"))
				{
					Iterator<Row> reportCriteriaRows = reportCriteriaDataObject.getRows("FwReports");

					JSONArray criteriaArray = new JSONArray();

					while (reportCriteriaRows.hasNext())
					{
						Row reportCriteriaRow = reportCriteriaRows.next();

						String criteria = (String) reportCriteriaRow.get("CRITERIA");

						criteriaArray.put(new JSONObject(criteria));
					}

					JSONObject criteriaObject = new JSONObject();

					// Several criteria are wrapped together; for two reports the result is
					// {"isArr":true,"logic":100,"crit":[c1,c2]}. One report's criteria is used as
					// it stands. With none the empty object stays.
					if (criteriaArray.length() > 1)
					{
						criteriaObject.put("isArr", true);

						criteriaObject.put("logic", 100);

						criteriaObject.put("crit", criteriaArray);
					}
					else if (criteriaArray.length() == 1)
					{
						criteriaObject = criteriaArray.getJSONObject(0);
					}

					// The combined criteria also replaces the profile's predefined criteria, so
					// later code reading the profile sees what was stored.
					alertProfile.setPredefinedCriteria(criteriaObject.toString());

					createOrUpdateCriteriaExpressionRows(dataObject, "jsonAlertCriteria", criteriaObject.toString(), alertProfileId, isProfileUpdateRequest);
				}
				else
				{
					throw BaseStatusCode.getBaseStatusCode(1002005);
				}
			}
			else
			{
				// Without report IDs, a predefined criteria already on the profile is stored as
				// jsonAlertCriteria.
				if (alertProfile.getPredefinedCriteria() != null)
				{
					createOrUpdateCriteriaExpressionRows(dataObject, "jsonAlertCriteria", alertProfile.getPredefinedCriteria().toString(), alertProfileId, isProfileUpdateRequest);
				}
			}
		}
		else
		{
			// The same fallback as above for the case where the profile has no criteria text at
			// all.
			if (alertProfile.getPredefinedCriteria() != null)
			{
				createOrUpdateCriteriaExpressionRows(dataObject, "jsonAlertCriteria", alertProfile.getPredefinedCriteria().toString(), alertProfileId, isProfileUpdateRequest);
			}
		}
	}

	/**
	 * Stores expressionValue under expressionName. On update an existing row with that name is
	 * changed in place and only a missing one is created with its profile mapping, so updates
	 * never duplicate a name.
	 */
	private void createOrUpdateCriteriaExpressionRows(DataObject dataObject, String expressionName, String expressionValue, Object alertProfileId, boolean isProfileUpdateRequest) throws DataAccessException
	{
		if (!isProfileUpdateRequest)
		{
			createNewCriteriaExpressionRows(dataObject, expressionName, expressionValue, alertProfileId);
		}
		else
		{
			// Matching on name alone relies on the data object holding only the current profile's
			// expressions, as the update query ensures.
			Row alertCriteriaExpressionRow = dataObject.getRow("ITSAlertCriteriaExpressions", new Criteria(Column.getColumn("ITSAlertCriteriaExpressions", "EXPRESSION_NAME"), expressionName, QueryConstants.EQUAL));
			if (alertCriteriaExpressionRow == null)
			{
				createNewCriteriaExpressionRows(dataObject, expressionName, expressionValue, alertProfileId);
			}
			else
			{
				alertCriteriaExpressionRow.set("EXPRESSION_VALUE", expressionValue);

				dataObject.updateRow(alertCriteriaExpressionRow);
			}
		}
	}

	/**
	 * Adds a new expression row and then a mapping row that ties that expression to the profile.
	 */
	private void createNewCriteriaExpressionRows(DataObject dataObject, String expressionName, String expressionValue, Object alertProfileId) throws DataAccessException
	{
		// Criteria expression row and its mapping to the profile
		Row alertCriteriaExpressionRow = new Row("ITSAlertCriteriaExpressions");

		alertCriteriaExpressionRow.set("EXPRESSION_NAME", expressionName);

		alertCriteriaExpressionRow.set("EXPRESSION_VALUE", expressionValue);

		dataObject.addRow(alertCriteriaExpressionRow);

		Row alertCriteriaExpressionVsProfileRow = new Row("ITSAlertVsCriteriaExpressionsMapping");

		// The ID is read from the expression row just added, so the mapping holds whatever
		// CRITERIA_EXP_ID value that row carries at this point; the order of these two steps
		// matters.
		alertCriteriaExpressionVsProfileRow.set("CRITERIA_EXP_ID", alertCriteriaExpressionRow.get("CRITERIA_EXP_ID"));

		alertCriteriaExpressionVsProfileRow.set("ALERT_PROFILE_ID", alertProfileId);

		dataObject.addRow(alertCriteriaExpressionVsProfileRow);
	}

	/**
	 * Records which user created the profile. Only creation calls this, so ownership is fixed from
	 * then on and is what the delete and enable checks compare against.
	 */
	private void createProfileCreatedUserRow(AlertProfile alertProfile, Object alertProfileId, DataObject dataObject) throws DataAccessException
	{
		Row profileCreatedUserRow = new Row("ITSAlertProfileCreatedByUserMapping");

		profileCreatedUserRow.set("USER_ID", alertProfile.getProfileCreatedUserId());

		profileCreatedUserRow.set("ALERT_PROFILE_ID", alertProfileId);

		dataObject.addRow(profileCreatedUserRow);
	}

	/**
	 * Rebuilds the profile's source and source-group mappings from the sets on the profile,
	 * storing the name and ID read from the configured source tables. On update every existing
	 * mapping is removed first, so the result replaces the old selection instead of merging with
	 * it.
	 */
	private void createOrUpdateSourceAndSourceGroupRow(AlertProfile alertProfile, Object alertProfileId, DataObject dataObject, boolean isProfileUpdateRequest) throws DataAccessException
	{
		Long defaultSourceTableId = AlertUtil.getDefaultAvailableSourceTableId();

		// Clearing runs even when the profile now has no sets, so an update with empty sets leaves
		// the profile with no sources or groups.
		if (isProfileUpdateRequest)
		{
			dataObject.deleteRows("ITSSourceToAlertProfileMapping", new Criteria(Column.getColumn("ITSSourceToAlertProfileMapping", "ALERT_PROFILE_ID"), alertProfileId, QueryConstants.EQUAL));

			dataObject.deleteRows("ITSSourceGroupToAlertProfileMapping", new Criteria(Column.getColumn("ITSSourceGroupToAlertProfileMapping", "ALERT_PROFILE_ID"), alertProfileId, QueryConstants.EQUAL));
		}

		// Either a set of IDs or a set of names is enough to select sources; when both are
		// present, the name set is used.
		if ((alertProfile.getSourceSet() != null && alertProfile.getSourceSet().size() > 0) || (alertProfile.getSourceNameSet() != null && alertProfile.getSourceNameSet().size() > 0))
		{
			HashMap<String, Column> sourceTableColumnNameVsColumnMap = AlertUtil.getDefaultSourceTableColumn(false);

			Set sourceSet = null;

			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(AlertUtil.getDefaultSourceTableName()));

			selectQuery.addSelectColumn(Column.getColumn(null, "*"));

			// Both branches keep only the values found in the source table, so unknown names or
			// IDs quietly give no mapping row.
			if (alertProfile.getSourceNameSet() != null && alertProfile.getSourceNameSet().size() > 0)
			{
				sourceSet = alertProfile.getSourceNameSet();

				selectQuery.setCriteria(new Criteria(sourceTableColumnNameVsColumnMap.get("SOURCE_TABLE_NAME_COLUMN"), sourceSet.toArray(new String[0]), QueryConstants.IN));
			}
			else
			{
				sourceSet = alertProfile.getSourceSet();

				selectQuery.setCriteria(new Criteria(sourceTableColumnNameVsColumnMap.get("SOURCE_TABLE_ID_COLUMN"), sourceSet.toArray(new Long[0]), QueryConstants.IN));
			}

			DataObject sourceTableDO = DBHandler.getPersistenceObject().get(selectQuery);

			// Each matched source becomes one mapping row whose ID and name come from the table
			// row, not from the request.
			Iterator<Row> sourceTableDOIterator = sourceTableDO.getRows(AlertUtil.getDefaultSourceTableName());

			while (sourceTableDOIterator.hasNext())
			{
				Row sourceTableRow = sourceTableDOIterator.next();

				String sourceName = (String) sourceTableRow.get(sourceTableColumnNameVsColumnMap.get("SOURCE_TABLE_NAME_COLUMN").getColumnName());

				Long sourceId = (Long) sourceTableRow.get(sourceTableColumnNameVsColumnMap.get("SOURCE_TABLE_ID_COLUMN").getColumnName());

				Row sourceVsProfileRow = new Row("ITSSourceToAlertProfileMapping");

				sourceVsProfileRow.set("SOURCE_ID", sourceId);

				// Every source and group row records the same default table ID, fetched once at
				// the start of the method.
				sourceVsProfileRow.set("AVAILABLE_SOURCE_TABLE_ID", defaultSourceTableId);

				sourceVsProfileRow.set("ALERT_PROFILE_ID", alertProfileId);

				sourceVsProfileRow.set("SOURCE_NAME", sourceName);

				dataObject.addRow(sourceVsProfileRow);
			}
		}

		// The same selection rules as for sources, with the group table, the group column map and
		// the group name set taking priority over the group ID set.
		if ((alertProfile.getSourceGroupSet() != null && alertProfile.getSourceGroupSet().size() > 0) || (alertProfile.getSourceGroupNameSet() != null && alertProfile.getSourceGroupNameSet().size() > 0))
		{
			HashMap<String, Column> sourceGroupTableColumnNameVsColumnMap = AlertUtil.getDefaultSourceTableColumn(true);

			Set sourceGroupSet = null;

			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(AlertUtil.getDefaultSourceGroupTableName()));

			selectQuery.addSelectColumn(Column.getColumn(null, "*"));

			if (alertProfile.getSourceGroupNameSet() != null && alertProfile.getSourceGroupNameSet().size() > 0)
			{
				sourceGroupSet = alertProfile.getSourceGroupNameSet();

				selectQuery.setCriteria(new Criteria(sourceGroupTableColumnNameVsColumnMap.get("SOURCE_GROUP_TABLE_NAME_COLUMN"), sourceGroupSet.toArray(new String[0]), QueryConstants.IN));
			}
			else
			{
				sourceGroupSet = alertProfile.getSourceGroupSet();

				selectQuery.setCriteria(new Criteria(sourceGroupTableColumnNameVsColumnMap.get("SOURCE_GROUP_TABLE_ID_COLUMN"), sourceGroupSet.toArray(new Long[0]), QueryConstants.IN));
			}

			DataObject sourceGroupTableDO = DBHandler.getPersistenceObject().get(selectQuery);

			Iterator<Row> sourceGroupTableDOIterator = sourceGroupTableDO.getRows(AlertUtil.getDefaultSourceGroupTableName());

			while (sourceGroupTableDOIterator.hasNext())
			{
				Row sourceGroupTableRow = sourceGroupTableDOIterator.next();

				String sourceGroupName = (String) sourceGroupTableRow.get(sourceGroupTableColumnNameVsColumnMap.get("SOURCE_GROUP_TABLE_NAME_COLUMN").getColumnName());

				Long sourceGroupId = (Long) sourceGroupTableRow.get(sourceGroupTableColumnNameVsColumnMap.get("SOURCE_GROUP_TABLE_ID_COLUMN").getColumnName());

				Row sourceGroupVsProfileRow = new Row("ITSSourceGroupToAlertProfileMapping");

				sourceGroupVsProfileRow.set("SOURCE_GROUP_ID", sourceGroupId);

				sourceGroupVsProfileRow.set("AVAILABLE_SOURCE_TABLE_ID", defaultSourceTableId);

				sourceGroupVsProfileRow.set("ALERT_PROFILE_ID", alertProfileId);

				sourceGroupVsProfileRow.set("SOURCE_GROUP_NAME", sourceGroupName);

				dataObject.addRow(sourceGroupVsProfileRow);
			}
		}
	}

	/**
	 * Hands the source IDs to AlertUtil with the group flag false.
	 */
	public static void deleteAlertSources(Long[] sourceIds, String sourceTableName)
	{
		AlertUtil.deleteAlertProfileSourceOrSourceGroup(sourceIds, sourceTableName, false);
	}

	/**
	 * The same as deleteAlertSources, but with the group flag true so that group mappings are
	 * handled.
	 */
	public static void deleteAlertSourceGroups(Long[] sourceGroupIds, String sourceGroupTableName)
	{
		AlertUtil.deleteAlertProfileSourceOrSourceGroup(sourceGroupIds, sourceGroupTableName, true);
	}
}
