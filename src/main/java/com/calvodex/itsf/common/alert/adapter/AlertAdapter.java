/*
 * Contract a module implements so shared alert code can get its source tables, localized report,
 * field and log-type lists, notification settings and import input, plus hooks run after profile
 * saves and alert actions. Only isValidProfile has a body: it counts stored
 * ITSAlertProfileConfigurations rows with the same ALERT_PROFILE_NAME and treats the profile as
 * valid only when that count is zero.
 */
package com.calvodex.itsf.common.alert.adapter;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.db.util.DBUtilHandler;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.alert.configuration.AlertProfile;

import java.io.InputStream;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public interface AlertAdapter{

    public String getDefaultSourceTableName();

    public String getDefaultSourceGroupTableName();

    public String getDefaultSourceVsGroupMappingTableName();

    public JSONArray getPredefinedReportCategories(Locale locale) throws Exception;

    public JSONArray getPredefinedReportGroups(Long categoryId, Locale locale) throws Exception;

    public JSONArray getComplianceAlertPolicies(Locale locale) throws Exception;

    public JSONArray getAllAlertFields(Locale locale) throws BaseStatusCode;

    public JSONArray getCategorisedAlertFields(Locale locale, Long categoryId) throws BaseStatusCode;

    public JSONArray getCustomFields(Locale locale) throws Exception;

    public JSONArray getLogTypeList(Locale locale) throws Exception;

    public JSONObject getDefaultNotificationData(Locale locale) throws Exception;

    public JSONObject getNotificationConfiguration(Long alertProfileId) throws Exception;

    /**
     * Receives the profile, a configuration row and the DataObject being assembled, and may throw
     * BaseStatusCode or DataAccessException.
     */
    public void createNewNotificationConfiguration(AlertProfile alertProfile, Row configurationRow, DataObject dataObject) throws BaseStatusCode, DataAccessException;

    /**
     * Unlike creation, this takes no configuration row, only the profile and the DataObject.
     */
    public void updateNotificationConfiguration(AlertProfile alertProfile, DataObject dataObject) throws DataAccessException, BaseStatusCode;

    public boolean isAlertAdmin(Long userId) throws Exception;

    /**
     * isNewProfile lets one hook serve both creating and updating a profile, with the additional
     * configuration row and DataObject passed alongside.
     */
    public void postAlertProfileCreateOrUpdateAction(AlertProfile alertProfile, Row addtnlConfigrow, DataObject dataObject, boolean isNewProfile) throws DataAccessException;

    public void postAlertAction(Long alertId, String action) throws BaseStatusCode;

    /**
     * Takes the module name, the ids of the alert and operator, and locale and time zone so the
     * returned alert can be localized.
     */
    public JSONObject getAlert(String moduleName, Long alertId, Long operatorId, Locale locale, TimeZone tZone, String userName) throws Exception;

    public JSONArray getMoreDetails(String moduleName, Long alertId, Long operatorId, Locale locale, TimeZone timezone, String userName) throws Exception;

    public JSONArray getCategoryBasedCount(String moduleName, Long adminAccount, Long aaaactId, TimeZone timeZone, Long userId) throws Exception;

    /**
     * Reads the uploaded import content straight from the servlet request.
     */
    public InputStream getInputStreamFromImportFile(HttpServletRequest request) throws Exception;
    
    /**
     * The match is on name only, not on ALERT_PROFILE_ID, so a profile already stored under its
     * own name also counts as taken.
     */
    default boolean isValidProfile(AlertProfile alertProfile) throws BaseStatusCode {
		Criteria criteria = new Criteria(Column.getColumn("ITSAlertProfileConfigurations", "ALERT_PROFILE_NAME"), alertProfile.getAlertProfileName(), QueryConstants.EQUAL);
		// A count of 1 or more gives false, e.g. one row named like the profile makes it invalid,
		// while 0 gives true.
		if(DBUtilHandler.getTotalCount("ITSAlertProfileConfigurations", criteria) > 0) {
			return false;
		}
		return true;
	}
}
