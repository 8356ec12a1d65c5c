/*
 * Static entry points that turn alert-profile requests into ResponseBuilder results, each reading
 * the request's ALERT_DETAILS and handing storage and lookup work to AlertProfileDBHandler and
 * AlertProfileDataRetriever. Success is reported as status code 0, and failure either as a thrown
 * BaseStatusCode or as a status code set on the builder. The new and edit paths build the same two
 * option arrays, ALERT_SEVERITY and ALERT_TYPE, from every constant of the two enums, pairing each
 * stored value with its localized label. Edit, update, delete and enable/disable first ask the
 * alert adapter whether the user is an alert admin and pass that flag to the DB handler.
 */
package com.calvodex.itsf.common.alert.handler;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.calvodex.ads.fw.common.db.DBHandler;
import com.calvodex.ads.fw.common.i18n.ADSResourceBundle;
import com.calvodex.ads.fw.common.i18n.I18N;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.response.ResponseBuilder;
import com.calvodex.itsf.common.alert.configuration.AlertProfile;
import com.calvodex.itsf.common.alert.constant.AlertProfileSeverity;
import com.calvodex.itsf.common.alert.constant.AlertType;
import com.calvodex.itsf.common.alert.data.provider.AlertProfileDataRetriever;
import com.calvodex.itsf.common.alert.util.AlertUtil;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AlertProfileActionHandler handles the actions on alert profiles.
 */
public class AlertProfileActionHandler {

    /**
     * To get the new alert profile data.
     * 
     * @param responseBuilder
     *            - ResponseBuilder
     * @param locale
     *            - Locale
     * @throws Exception
     *             - thrown if any general exception occurs
     */
    public static void getNewAlertProfileData(ResponseBuilder responseBuilder, Locale locale) throws Exception {
        // The bundle resolves each constant's i18n key, so CLIENT_VALUE is the label for this
        // locale while SERVER_VALUE keeps the enum's own value.
        ADSResourceBundle adsResourceBundle = I18N.getInstance().getBundle(locale);
        JSONObject newJSONObject = new JSONObject();
        JSONArray severityArray = new JSONArray();
        // getEnumConstants returns the constants in declaration order, so the option list follows
        // the enum and picks up any constant added to it.
        AlertProfileSeverity[] availableProfileSeverities = AlertProfileSeverity.class.getEnumConstants();
        for (AlertProfileSeverity alertProfileSeverity : availableProfileSeverities) {
            JSONObject alertSeverityObject = new JSONObject();
            alertSeverityObject.put("SERVER_VALUE", alertProfileSeverity.getValue());
            alertSeverityObject.put("CLIENT_VALUE", adsResourceBundle.getString(alertProfileSeverity.getI18NText()));
            severityArray.put(alertSeverityObject);
        }
        newJSONObject.put("ALERT_SEVERITY", severityArray);
        JSONArray alertTypeArray = new JSONArray();
        AlertType[] availableProfileTypes = AlertType.class.getEnumConstants();
        for (AlertType alertProfileType : availableProfileTypes) {
            JSONObject alertTypeObject = new JSONObject();
            alertTypeObject.put("SERVER_VALUE", alertProfileType.getValue());
            alertTypeObject.put("CLIENT_VALUE", adsResourceBundle.getString(alertProfileType.getI18NText()));
            alertTypeArray.put(alertTypeObject);
        }
        newJSONObject.put("ALERT_TYPE", alertTypeArray);

        // Default notification settings, since a new profile has none stored.
        JSONObject notificationData = AlertProfileDataRetriever.getDefaultNotificationData(locale);

        newJSONObject.put("NOTIFICATION_DATA", notificationData);
        responseBuilder.setResponse(newJSONObject);
        // Status 0 is the success code used throughout this class.
        responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(0));
    }

    /**
     * To save the alert profile.
     * 
     * @param requestJSON
     *            - {@link JSONObject}
     * @param responseBuilder
     *            - {@link ResponseBuilder}
     * @param userId
     *            - {@link Long}
     * @throws BaseStatusCode
     *             - thrown if any error occurs
     * @throws JSONException
     *             - thrown if any JSON related error occurs
     */
    public static void saveAlert(JSONObject requestJSON, ResponseBuilder responseBuilder, Long userId) throws BaseStatusCode, JSONException {
        // optJSONObject yields null when ALERT_DETAILS is absent or not an object, and that null
        // goes to the AlertProfile constructor as is.
        JSONObject alertDetails = requestJSON.optJSONObject("ALERT_DETAILS");
        AlertProfile alertProfile = new AlertProfile(alertDetails, userId);
        // The third argument is true here and false in updateAlert. When validation fails, nothing
        // is written and this method sets no status, leaving the builder as isValidProfile left
        // it.
        if (AlertUtil.isValidProfile(alertProfile, responseBuilder, true)) {
            try {
                // The handler fills an empty DataObject with the profile's rows, and the whole
                // object is then added in one persistence call. A DataAccessException from either
                // step becomes code 7431, thrown to the caller rather than set on the builder.
                DataObject newDataObject = DBHandler.getPersistenceObject().constructDataObject();
                AlertProfileDBHandler.getInstance().createNewAlertProfile(alertProfile, newDataObject);
                DBHandler.getPersistenceObject().add(newDataObject);
            } catch (DataAccessException dae) {
                throw BaseStatusCode.getBaseStatusCode(7431, "itsf.alert.error_while_saving_profile");
            }
            responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(0));
        }
    }

    /**
     * To edit the alert profile.
     * 
     * @param requestJSON
     *            - {@link JSONObject}
     * @param responseBuilder
     *            - {@link ResponseBuilder}
     * @param userId
     *            - {@link Long}
     * @param locale
     *            - {@link Locale}
     * @throws Exception
     *             - thrown if any error occurs
     */
    public static void editAlert(JSONObject requestJSON, ResponseBuilder responseBuilder, Long userId, Locale locale) throws Exception {
        boolean isAdmin = AlertProfileDataRetriever.getAlertAdapter().isAlertAdmin(userId);
        // ALERT_DETAILS is read as text and parsed again, so it works whether the value arrives as
        // a JSON object (optString returns its text) or as a JSON-encoded string.
        String alertDetails = requestJSON.optString("ALERT_DETAILS");
        JSONObject alertDetailsObj = new JSONObject(alertDetails);
        // optLong returns 0 when the id is absent or not numeric, so the handler is asked for
        // profile 0 rather than given null.
        Long alertProfileId = alertDetailsObj.optLong("ALERT_PROFILE_ID");
        ADSResourceBundle adsResourceBundle = I18N.getInstance().getBundle(locale);

        JSONObject editJSONObject = new JSONObject();
        // The returned data may hold the profile's stored NOTIFICATION_DATA. The branch below
        // moves it to the top level, or falls back to defaults when none is stored.
        JSONObject editData = AlertProfileDBHandler.getInstance().editAlertProfile(alertProfileId, userId, isAdmin, adsResourceBundle);
        if (!editData.has("NOTIFICATION_DATA")) {
            JSONObject notificationData = AlertProfileDataRetriever.getDefaultNotificationData(locale);

            editJSONObject.put("NOTIFICATION_DATA", notificationData);
        } else {
            // remove both returns the value and drops it from editData, so EDIT_DATA does not
            // carry a second copy.
            editJSONObject.put("NOTIFICATION_DATA", editData.remove("NOTIFICATION_DATA"));
        }
        editJSONObject.put("EDIT_DATA", editData);

        // Same option arrays as in getNewAlertProfileData, so the edit form offers the same
        // severities and types as the create form.
        JSONArray severityArray = new JSONArray();
        AlertProfileSeverity[] availableProfileSeverities = AlertProfileSeverity.class.getEnumConstants();
        for (AlertProfileSeverity alertProfileSeverity : availableProfileSeverities) {
            JSONObject alertSeverityObject = new JSONObject();
            alertSeverityObject.put("SERVER_VALUE", alertProfileSeverity.getValue());
            alertSeverityObject.put("CLIENT_VALUE", adsResourceBundle.getString(alertProfileSeverity.getI18NText()));
            severityArray.put(alertSeverityObject);
        }
        editJSONObject.put("ALERT_SEVERITY", severityArray);
        JSONArray alertTypeArray = new JSONArray();
        AlertType[] availableProfileTypes = AlertType.class.getEnumConstants();
        for (AlertType alertProfileType : availableProfileTypes) {
            JSONObject alertTypeObject = new JSONObject();
            alertTypeObject.put("SERVER_VALUE", alertProfileType.getValue());
            alertTypeObject.put("CLIENT_VALUE", adsResourceBundle.getString(alertProfileType.getI18NText()));
            alertTypeArray.put(alertTypeObject);
        }
        editJSONObject.put("ALERT_TYPE", alertTypeArray);
        responseBuilder.setResponse(editJSONObject);
        responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(0));
    }

    /**
     * To update the alert profile.
     * 
     * @param requestJSON
     *            - {@link JSONObject}
     * @param responseBuilder
     *            - {@link ResponseBuilder}
     * @param userId
     *            - {@link Long}
     * @throws Exception
     *             - thrown if any error occurs
     */
    public static void updateAlert(JSONObject requestJSON, ResponseBuilder responseBuilder, Long userId) throws Exception {
        boolean isAdmin = AlertProfileDataRetriever.getAlertAdapter().isAlertAdmin(userId);
        JSONObject alertDetails = requestJSON.optJSONObject("ALERT_DETAILS");
        AlertProfile alertProfile = new AlertProfile(alertDetails, userId);
        // A profile with no id fails here too, and the method returns without writing or setting a
        // status. saveAlert has no such id check.
        if (AlertUtil.isValidProfile(alertProfile, responseBuilder, false) && alertProfile.getAlertProfileId() != null) {
            try {
                // The handler returns a prepared DataObject, and the update call writes it. A
                // DataAccessException becomes code 7432, thrown to the caller.
                DataObject updateDataObject = AlertProfileDBHandler.getInstance().updateAlertProfile(alertProfile, isAdmin);
                DBHandler.getPersistenceObject().update(updateDataObject);
            } catch (DataAccessException dae) {
                throw BaseStatusCode.getBaseStatusCode(7432, "itsf.alert.error_while_updating_profile");
            }
            responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(0));
        }
    }

    /**
     * To delete the alert profile.
     * 
     * @param requestJSON
     *            - {@link JSONObject}
     * @param responseBuilder
     *            - {@link ResponseBuilder}
     * @param userId
     *            - {@link Long}
     * @throws Exception
     *             - thrown if any error occurs
     */
    public static void deleteAlert(JSONObject requestJSON, ResponseBuilder responseBuilder, Long userId) throws Exception {
        boolean isAdmin = AlertProfileDataRetriever.getAlertAdapter().isAlertAdmin(userId);
        JSONObject alertDetails = requestJSON.optJSONObject("ALERT_DETAILS");
        // ALERT_PROFILE_IDS can list several profiles handled in one call. The handler reports a
        // single boolean for the batch, and false maps to status 7433.
        JSONArray alertProfileIds = alertDetails.optJSONArray("ALERT_PROFILE_IDS");
        if (!AlertProfileDBHandler.getInstance().deleteAlert(alertProfileIds, userId, isAdmin)) {
            responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(7433));
        } else {
            responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(0));
        }
    }

    /**
     * To enable or disable the alert profiles.
     * 
     * @param requestJSON
     *            - {@link JSONObject}
     * @param responseBuilder
     *            - {@link ResponseBuilder}
     * @param userId
     *            - {@link Long}
     * @throws Exception
     *             - thrown if any error occurs
     */
    public static void enableOrDisableAlert(JSONObject requestJSON, ResponseBuilder responseBuilder, Long userId) throws Exception {
        boolean isAdmin = AlertProfileDataRetriever.getAlertAdapter().isAlertAdmin(userId);
        JSONObject alertDetails = requestJSON.optJSONObject("ALERT_DETAILS");
        JSONArray alertProfileIds = alertDetails.optJSONArray("ALERT_PROFILE_IDS");
        // optBoolean yields false when IS_ENABLED is absent or not a boolean, so a request without
        // the flag asks the handler to disable the listed profiles.
        Boolean enableStatus = alertDetails.optBoolean("IS_ENABLED");
        if (!AlertProfileDBHandler.getInstance().enableOrDisableAlertProfiles(alertProfileIds, enableStatus, userId, isAdmin)) {
            // Failure reuses code 7432, the update failure code, but with its own message key.
            // This path sets the status on the builder instead of throwing.
            responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(7432, "itsf.alert.error_while_enable_disable"));
        } else {
            responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(0));
        }
    }

}
