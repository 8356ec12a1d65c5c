/*
 * Static helpers for alert profiles. They resolve source and source-group table names from the
 * alert adapter, falling back to built-in names. They build and run queries against the alert
 * profile tables through DBHandler's persistence object. They check profiles and user permissions,
 * reporting failures by throwing BaseStatusCode with an error code and i18n key. Small string
 * helpers escape values and shorten server names. The only shared state is the request validator,
 * loaded once when the class initializes, and the immutable escape translator.
 */
package com.calvodex.itsf.common.alert.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.db.DBHandler;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.response.ResponseBuilder;
import com.calvodex.ads.fw.common.util.ObjectFactory;
import com.calvodex.itsf.common.alert.adapter.AlertAdapter;
import com.calvodex.itsf.common.alert.configuration.AlertProfile;
import com.calvodex.itsf.common.alert.constant.AlertType;
import com.calvodex.itsf.common.alert.data.provider.AlertProfileDataRetriever;
import com.calvodex.itsf.common.client.request.validator.RequestValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.text.translate.CharSequenceTranslator;
import org.apache.commons.lang3.text.translate.EntityArrays;
import org.apache.commons.lang3.text.translate.LookupTranslator;

public class AlertUtil {

    private static final Logger LOGGER = Logger.getLogger(AlertUtil.class.getName());
    /**
     * Escapes a double quote and a backslash with a backslash, then Java control characters
     * through the commons-lang table. For example a"b becomes a\"b, and a newline becomes the two
     * characters \n.
     */
    private static final CharSequenceTranslator ESCAPE_JAVA = new LookupTranslator(new String[][]{{"\"", "\\\""}, {"\\", "\\\\"}})
        .with(new CharSequenceTranslator[]{new LookupTranslator(EntityArrays.JAVA_CTRL_CHARS_ESCAPE())});
    /**
     * These three names are used only when AlertProfileDataRetriever has no adapter.
     */
    private static final String DEFAULT_SOURCE_TABLE_NAME = "Hosts";
    private static final String DEFAULT_SOURCE_GROUP_TABLE_NAME = "HostGroup";
    private static final String DEFAULT_SOURCE_VS_GROUP_MAPPING_TABLE_NAME = "HostGroupMapping";
    /**
     * May stay null when the implementation lookup fails, so callers have to check it, as
     * isValidRequest does.
     */
    private static final RequestValidator REQUEST_VALIDATOR;

    static {
        RequestValidator requestValidator = null;
        try {
            requestValidator = (RequestValidator) ObjectFactory.getInstance().getImpl("ALERT_REQUEST_VALIDATOR_IMPL_CLASS");
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception while getting alert request validator :  ", e);
        } finally {
            // Assigning in finally sets the final field exactly once on both paths. On failure it
            // keeps the null from above, and an INFO log is the only trace.
            REQUEST_VALIDATOR = requestValidator;
        }
    }

    public static RequestValidator getAlertRequestValidator() {
        return REQUEST_VALIDATOR;
    }

    /**
     * The three getters return the adapter's table name when an adapter exists, and the matching
     * built-in constant otherwise.
     */
    public static String getDefaultSourceGroupTableName() {
        AlertAdapter adapter = AlertProfileDataRetriever.getAlertAdapter();

        if (adapter != null) {
            return adapter.getDefaultSourceGroupTableName();
        }

        return DEFAULT_SOURCE_GROUP_TABLE_NAME;
    }

    public static String getDefaultSourceTableName() {
        AlertAdapter adapter = AlertProfileDataRetriever.getAlertAdapter();

        if (adapter != null) {
            return adapter.getDefaultSourceTableName();
        }

        return DEFAULT_SOURCE_TABLE_NAME;
    }

    public static String getDefaultSourceVsGroupMappingTableName() {
        AlertAdapter adapter = AlertProfileDataRetriever.getAlertAdapter();

        if (adapter != null) {
            return adapter.getDefaultSourceVsGroupMappingTableName();
        }

        return DEFAULT_SOURCE_VS_GROUP_MAPPING_TABLE_NAME;
    }

    /**
     * Finds the ITSAvailableSourceTables row whose SOURCE_TABLE_NAME, or SOURCE_GROUP_TABLE_NAME
     * for group data, equals the default table name. Every column of that row except
     * AVAILABLE_SOURCE_TABLE_ID is then read as a String naming a column of the source table.
     * Example: a column COL holding NAME yields the entry COL -> Column(sourceTable, NAME). Only
     * the first matching row is used, and the map is empty when no row matches.
     */
    public static HashMap<String, Column> getDefaultSourceTableColumn(boolean isSourceGroupData) throws DataAccessException {
        String sourceTable = getDefaultSourceTableName();
        String criteriaColumn = "SOURCE_TABLE_NAME";

        if (isSourceGroupData) {
            sourceTable = getDefaultSourceGroupTableName();
            criteriaColumn = "SOURCE_GROUP_TABLE_NAME";
        }

        Column sourceColumn;

        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ITSAvailableSourceTables"));
        selectQuery.addSelectColumn(Column.getColumn("ITSAvailableSourceTables", "*"));
        selectQuery.setCriteria(new Criteria(Column.getColumn("ITSAvailableSourceTables", criteriaColumn), sourceTable, QueryConstants.EQUAL));

        DataObject dataObject = DBHandler.getPersistenceObject().get(selectQuery);
        HashMap<String, Column> sourceTableColumns = new HashMap<String, Column>();

        if (dataObject != null && dataObject.containsTable("ITSAvailableSourceTables")) {
            Row availableSourceTable = dataObject.getRow("ITSAvailableSourceTables");
            List<String> columnsList = availableSourceTable.getColumns();

            for (String column : columnsList) {
                if (!"AVAILABLE_SOURCE_TABLE_ID".equalsIgnoreCase(column)) {
                    String columnName = (String) availableSourceTable.get(column);
                    sourceColumn = Column.getColumn(sourceTable, columnName);
                    sourceTableColumns.put(column, sourceColumn);
                }
            }
        }

        return sourceTableColumns;
    }

    /**
     * Throws instead of returning false, so a true result means every check passed. The
     * duplicate-name check runs first and only for save requests, so a duplicate save reports code
     * 2000 even when fields are also missing. Otherwise code 7427 is thrown unless type, enabled
     * flag, name and severity are set, at least one of predefined or custom criteria is set, and
     * at least one of source set or source group set is set.
     */
    public static boolean isValidProfile(AlertProfile alertProfile, ResponseBuilder responseBuilder, boolean isSaveRequest) throws BaseStatusCode {

        if (isSaveRequest && !isValidAlertProfile(alertProfile)) {
            throw BaseStatusCode.getBaseStatusCode(2000, "itsf.alert.alert_profile_name_duplicated");
        }

        if (alertProfile.getAlertType() == null || alertProfile.isEnabled() == null || alertProfile.getAlertProfileName() == null
                    || ((alertProfile.getPredefinedCriteria() == null) && (alertProfile.getCustomCriteria() == null))
                    || alertProfile.getAlertProfileSeverity() == null
                    || ((alertProfile.getSourceSet() == null) && (alertProfile.getSourceGroupSet() == null))) {
            throw BaseStatusCode.getBaseStatusCode(7427, "itsf.alert.one_or_more_input_missing");
        }

        return true;

    }

    /**
     * The result comes straight from the adapter's isValidProfile; isValidProfile above treats
     * false as a duplicate name.
     */
    public static boolean isValidAlertProfile(AlertProfile alertProfileName) throws BaseStatusCode {
        AlertAdapter adapter = AlertProfileDataRetriever.getAlertAdapter();
        if (adapter.isValidProfile(alertProfileName)) {
            return true;
        }
        return false;
    }

    /**
     * Matches the name exactly and returns the ALERT_PROFILE_ID of the first row, or null when no
     * profile has that name.
     */
    public static Long getAlertProfileId(String alertProfileName) throws DataAccessException {
        Long profileId = null;
        Criteria criteria = new Criteria(Column.getColumn("ITSAlertProfileConfigurations", "ALERT_PROFILE_NAME"), alertProfileName, QueryConstants.EQUAL);

        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ITSAlertProfileConfigurations"));
        selectQuery.addSelectColumn(Column.getColumn("ITSAlertProfileConfigurations", "ALERT_PROFILE_ID"));
        selectQuery.setCriteria(criteria);

        DataObject dataObject = DBHandler.getPersistenceObject().get(selectQuery);
        if (dataObject != null && dataObject.containsTable("ITSAlertProfileConfigurations")) {
            profileId = (Long) dataObject.getRow("ITSAlertProfileConfigurations").get("ALERT_PROFILE_ID");
        }

        return profileId;
    }

    /**
     * Returns the metadata row ID for the current default source table name, or null when that
     * table is not registered.
     */
    public static Long getDefaultAvailableSourceTableId() throws DataAccessException {
        Long availableSourceTableId = null;

        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ITSAvailableSourceTables"));
        selectQuery.addSelectColumn(Column.getColumn("ITSAvailableSourceTables", "AVAILABLE_SOURCE_TABLE_ID"));
        selectQuery.setCriteria(new Criteria(Column.getColumn("ITSAvailableSourceTables", "SOURCE_TABLE_NAME"),
                getDefaultSourceTableName(), QueryConstants.EQUAL));

        DataObject dataObject = DBHandler.getPersistenceObject().get(selectQuery);

        if (dataObject != null && dataObject.containsTable("ITSAvailableSourceTables")) {
            Row availableSourceTable = dataObject.getRow("ITSAvailableSourceTables");
            availableSourceTableId = (Long) availableSourceTable.get("AVAILABLE_SOURCE_TABLE_ID");
        }

        return availableSourceTableId;
    }

    /**
     * Base query over a profile and all its related rows. It reaches criteria expressions through
     * the criteria mapping and notification values through the notification mapping. Every join is
     * a left join, so profiles lacking any related rows are still returned. Because the mappings
     * can hold several rows per profile, one profile may span many result rows. The caller adds
     * criteria.
     */
    public static SelectQuery getAlertTablesSelectQuery(Column... selectColumns) {
        String[] alertProfileIdArray = {"ALERT_PROFILE_ID"};
        String[] alertCriteriaExpressionIdArray = {"CRITERIA_EXP_ID"};
        String[] notificationMappingIdArray = {"ALERT_NOTIFICATION_MAPPING_ID"};

        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ITSAlertProfileConfigurations"));
        selectQuery.addJoin(new Join("ITSAlertProfileConfigurations", "ITSAlertProfileAdditionalConfigurations", alertProfileIdArray,
                alertProfileIdArray, Join.LEFT_JOIN));
        selectQuery.addJoin(new Join("ITSAlertProfileConfigurations", "ITSAlertVsCriteriaExpressionsMapping", alertProfileIdArray,
                alertProfileIdArray, Join.LEFT_JOIN));
        selectQuery.addJoin(new Join("ITSAlertVsCriteriaExpressionsMapping", "ITSAlertCriteriaExpressions", alertCriteriaExpressionIdArray,
                alertCriteriaExpressionIdArray, Join.LEFT_JOIN));
        selectQuery.addJoin(new Join("ITSAlertProfileConfigurations", "ITSAlertProfileCreatedByUserMapping", alertProfileIdArray,
                alertProfileIdArray, Join.LEFT_JOIN));
        selectQuery.addJoin(new Join("ITSAlertProfileConfigurations", "ITSSourceToAlertProfileMapping", alertProfileIdArray, alertProfileIdArray,
                Join.LEFT_JOIN));
        selectQuery.addJoin(new Join("ITSAlertProfileConfigurations", "ITSSourceGroupToAlertProfileMapping", alertProfileIdArray,
                alertProfileIdArray, Join.LEFT_JOIN));
        selectQuery.addJoin(new Join("ITSAlertProfileConfigurations", "ITSAlertToAvailableNotificationMapping", alertProfileIdArray,
                alertProfileIdArray, Join.LEFT_JOIN));
        selectQuery.addJoin(new Join("ITSAlertToAvailableNotificationMapping", "ITSAlertNotificationConfigurationValues",
                notificationMappingIdArray, notificationMappingIdArray, Join.LEFT_JOIN));

        if (selectColumns != null && selectColumns.length > 0) {
            for (Column selectColumn : selectColumns) {
                selectQuery.addSelectColumn(selectColumn);
            }
        } else {
            // With no columns given, null or empty alike, a null table with "*" selects every
            // column of every joined table.
            selectQuery.addSelectColumn(Column.getColumn(null, "*"));
        }

        return selectQuery;
    }

    /**
     * Admins pass straight through. Anyone else must own the profile: the DataObject has to
     * contain a creator-mapping row for the profile's ID, otherwise code 7430 is thrown. That
     * row's USER_ID must equal getProfileCreatedUserId, otherwise code 7426 is thrown. The method
     * returns true or throws; it never returns false.
     */
    public static boolean isValidUpdateAction(AlertProfile alertProfile, DataObject dataObject, Boolean isAdmin) throws BaseStatusCode, DataAccessException {
        boolean isValidAction = isAdmin;

        if (!isAdmin) {
            Long useridfromrequest = alertProfile.getProfileCreatedUserId();

            if (!dataObject.containsTable("ITSAlertProfileCreatedByUserMapping")) {
                throw BaseStatusCode.getBaseStatusCode(7430, "itsf.alert.not_a_valid_profile_to_update");
            }

            Row createdUserRow = dataObject.getRow("ITSAlertProfileCreatedByUserMapping", new Criteria(Column.getColumn("ITSAlertProfileCreatedByUserMapping", "ALERT_PROFILE_ID"), alertProfile.getAlertProfileId(), QueryConstants.EQUAL));

            if (createdUserRow == null) {
                throw BaseStatusCode.getBaseStatusCode(7430, "itsf.alert.not_a_valid_profile_to_update");
            }

            Long userIdFromDB = (Long) createdUserRow.get("USER_ID");

            // equals compares the boxed Long values; == would compare object identity and could
            // fail for equal IDs outside the small cached range.
            if (!userIdFromDB.equals(useridfromrequest)) {
                throw BaseStatusCode.getBaseStatusCode(7426, "itsf.alert.alert_profile_not_created_by_user");
            }

            isValidAction = true;
        }

        return isValidAction;
    }

    /**
     * The editable check comes first and applies to admins too: a missing configuration row or
     * IS_EDITABLE false throws 7432. Non-admins must then match the first creator-mapping row's
     * USER_ID, otherwise 7426 is thrown. Every path that returns gives true.
     */
    public static boolean isValidEditAction(Long userId, DataObject dataObject, Boolean isAdmin) throws DataAccessException, BaseStatusCode {
        Row alertProfileConfigurationRow = dataObject.getRow("ITSAlertProfileConfigurations");

        if (alertProfileConfigurationRow == null || !((Boolean) alertProfileConfigurationRow.get("IS_EDITABLE"))) {
            throw BaseStatusCode.getBaseStatusCode(7432, "itsf.alert.not_editable");
        }

        boolean isValid;

        if (!isAdmin) {
            Row alertProfileCreatedUser = dataObject.getRow("ITSAlertProfileCreatedByUserMapping");
            Long profileCreatedUserId = (Long) alertProfileCreatedUser.get("USER_ID");

            if (!profileCreatedUserId.equals(userId)) {
                throw BaseStatusCode.getBaseStatusCode(7426);
            }

            isValid = true;
        } else {
            isValid = true;
        }

        return isValid;
    }

    /**
     * This check and the two below each run one query through getAlertType and compare the result
     * with a single AlertType constant.
     */
    public static boolean isCorrelationProfile(Long noifid) throws DataAccessException {

        AlertType type = AlertUtil.getAlertType(noifid);

        return type.equals(AlertType.CORRELATION);

    }

    public static boolean isDefaultThreat(Long notifid) throws DataAccessException {

        AlertType type = AlertUtil.getAlertType(notifid);

        return type.equals(AlertType.DEFAULT_THREAT);

    }

    public static boolean isDefaultAlertProfile(Long notifid) throws DataAccessException {

        AlertType type = AlertUtil.getAlertType(notifid);

        return type.equals(AlertType.DEFAULT_ALERT);

    }

    /**
     * Reads ALERT_TYPE from the first row with this profile ID as a string. When no row matches,
     * the lookup receives the initial empty string.
     */
    public static AlertType getAlertType(Long notifid) throws DataAccessException {
        Row row;
        String type = "";

        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ITSAlertProfileConfigurations"));
        selectQuery.addSelectColumn(Column.getColumn("ITSAlertProfileConfigurations", "*"));
        selectQuery.setCriteria(new Criteria(Column.getColumn("ITSAlertProfileConfigurations", "ALERT_PROFILE_ID"), notifid, QueryConstants.EQUAL));

        DataObject dataObject = DBHandler.getPersistenceObject().get(selectQuery);

        Iterator it = dataObject.getRows("ITSAlertProfileConfigurations");
        if (it.hasNext()) {
            row = (Row) it.next();
            type = row.get("ALERT_TYPE").toString();
        }

        return AlertType.getAlertType(type);

    }

    /**
     * Returns null for null input; otherwise applies ESCAPE_JAVA.
     */
    public static String getEscapedString(String value) {
        String result = null;

        if (value != null) {
            result = ESCAPE_JAVA.translate(value);
        }

        return result;
    }

    /**
     * Scans every ITSIncidentToProfileMapping row. NOTIFY_ALL becomes true if any row sets it, and
     * non-null ALERT_PROFILE_IDs are collected in row order with duplicates kept. Example: rows
     * (false, 5) and (true, null) give {NOTIFY_ALL=true, ALERT_PROFILE_ID=[5]}. An empty table
     * gives false and an empty list. Any exception, including a null NOTIFY_ALL failing to unbox,
     * returns null instead of a map.
     */
    public static Map getIncidentConfiguredForAlert() {

        Map<String, Object> result = null;
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ITSIncidentToProfileMapping"));
        selectQuery.addSelectColumn(Column.getColumn("ITSIncidentToProfileMapping", "*"));
        // No criteria, so the whole table is read.
        selectQuery.setCriteria(null);
        try {
            DataObject dataObject = DBHandler.getPersistenceObject().get(selectQuery);
            Row row = null;
            Iterator it = dataObject.getRows("ITSIncidentToProfileMapping");
            Boolean notifyAll = false;
            ArrayList<Long> profileList = new ArrayList<Long>();
            while (it.hasNext()) {
                row = (Row) it.next();
                if ((Boolean) row.get("NOTIFY_ALL")) {
                    notifyAll = true;
                }
                Long profileId = (Long) row.get("ALERT_PROFILE_ID");
                if (profileId != null) {
                    profileList.add(profileId);
                }

            }
            result = new HashMap<String, Object>();
            result.put("NOTIFY_ALL", notifyAll);
            result.put("ALERT_PROFILE_ID", profileList);

            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getIncidentServerName(String serverName) {
        String server = serverName;
        // Keeps only the part before the first dot of a ".com" server name
        String regex = "(.*?)\\..*?\\.?com";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(server);
        // Example: "host.example.com" and "abc.com" both give group(1) up to the first dot, "host"
        // and "abc". A name without a dot followed by "com" is returned unchanged. find() is not
        // anchored, so any later "com" counts: "a.b.company.net" gives "a".
        if (matcher.find()) {
            server = matcher.group(1);
        }
        return server;
    }

    /**
     * Returns false when no validator was loaded; otherwise the result is the validator's
     * isValidAction for this user and operation.
     */
    public static boolean isValidRequest(Long userId, String operation) throws BaseStatusCode {
        boolean result = false;

        RequestValidator requestValidator = AlertUtil.getAlertRequestValidator();

        if (requestValidator != null) {
            result = requestValidator.isValidAction(userId, operation);
        }

        return result;
    }

    /**
     * Deletes the alert-profile mapping rows for the given source or group IDs. The inner join to
     * ITSAvailableSourceTables limits the delete to rows whose source table name equals
     * sourceOrGroupTableName, so matching IDs from other source tables are kept. Example:
     * isSourceGroup true, IDs {3, 4} and "HostGroup" delete group mappings with SOURCE_GROUP_ID 3
     * or 4 whose registered SOURCE_GROUP_TABLE_NAME is "HostGroup".
     */
    public static void deleteAlertProfileSourceOrSourceGroup(Long[] sourceOrGroupIds, String sourceOrGroupTableName, boolean isSourceGroup) {
        String[] availableSourceTableId = {"AVAILABLE_SOURCE_TABLE_ID"};

        String deleteTableName = null;
        String deleteColumnName = null;
        String availableColumnName = null;

        if (isSourceGroup) {
            deleteTableName = "ITSSourceGroupToAlertProfileMapping";
            deleteColumnName = "SOURCE_GROUP_ID";
            availableColumnName = "SOURCE_GROUP_TABLE_NAME";
        } else {
            deleteTableName = "ITSSourceToAlertProfileMapping";
            deleteColumnName = "SOURCE_ID";
            availableColumnName = "SOURCE_TABLE_NAME";
        }

        DeleteQuery deleteQuery = new DeleteQueryImpl(deleteTableName);
        deleteQuery.addJoin(new Join(deleteTableName, "ITSAvailableSourceTables", availableSourceTableId, availableSourceTableId, Join.INNER_JOIN));

        Criteria criteria = new Criteria(Column.getColumn("ITSAvailableSourceTables", availableColumnName), sourceOrGroupTableName, QueryConstants.EQUAL);
        criteria = criteria.and(Column.getColumn(deleteTableName, deleteColumnName), sourceOrGroupIds, QueryConstants.IN);
        deleteQuery.setCriteria(criteria);

        try {
            Persistence persistence = DBHandler.getPersistenceObject();
            persistence.delete(deleteQuery);
        } catch (DataAccessException e) {
            // Failures are only logged at WARNING; the caller is not told whether anything was
            // deleted.
            LOGGER.log(Level.WARNING, "Exception while deleting group from alert source groups : ", e);
        }
    }
}
