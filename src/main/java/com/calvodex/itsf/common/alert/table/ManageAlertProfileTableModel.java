/*
 * Supplies the query hooks and result reshaping for a client table of alert profiles stored in
 * ITSAlertProfileConfigurations, with the framework base class deciding when each hook runs. The
 * default query left-joins the creator mapping. The default and filter criteria narrow rows by
 * visibility, owner, enabled state and alert type. After rows are fetched, customizeSearchResults
 * flags disabled rows for the client. postProcessResult runs a second, wider query and writes
 * comma-joined source and notification names into each row.
 */
package com.calvodex.itsf.common.alert.table;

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
import com.calvodex.ads.fw.common.client.request.handler.ClientRequestHandler;
import com.calvodex.ads.fw.common.db.DBHandler;
import com.calvodex.ads.fw.common.i18n.ADSResourceBundle;
import com.calvodex.ads.fw.common.i18n.I18N;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.response.ResponseBuilder;
import com.calvodex.ads.fw.common.table.adapter.ClientTableDataAdapter;
import com.calvodex.ads.fw.common.table.model.ClientTableDBModel;
import com.calvodex.ads.fw.common.table.request.handler.BaseClientTableRequestHandler;
import com.calvodex.ads.fw.common.table.request.handler.ClientTableDBRequestHandler;
import com.calvodex.itsf.common.alert.constant.AlertType;
import com.calvodex.itsf.common.alert.data.provider.AlertProfileDataRetriever;

import java.util.Iterator;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageAlertProfileTableModel extends ClientTableDBModel {
   private static final Logger LOGGER = Logger.getLogger(ManageAlertProfileTableModel.class.getName());

    
    @Override
    public SelectQuery getDefaultSelectQuery() {
        // The same single column name is passed for both sides of each join, so ALERT_PROFILE_ID
        // is matched to ALERT_PROFILE_ID.
        String[] profileId = {"ALERT_PROFILE_ID"};
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ITSAlertProfileConfigurations"));
        // The left join keeps profiles with no creator mapping row. getDefaultCriteria filters
        // non-admins on USER_ID from this joined table, so that filter depends on this join being
        // present.
        selectQuery.addJoin(new Join("ITSAlertProfileConfigurations", "ITSAlertProfileCreatedByUserMapping",profileId, profileId, Join.LEFT_JOIN));
        return selectQuery;
    }
    
    @Override
    protected SortColumn getDefaultSortColumn(ClientRequestHandler requestHandler, ClientTableDBRequestHandler tableRequestHandler) throws BaseStatusCode {
        // Orders rows by profile id when the request supplies no sort of its own.
        return new SortColumn(Column.getColumn("ITSAlertProfileConfigurations","ALERT_PROFILE_ID"),true);
    }
    
    @Override
    protected Criteria getDefaultCriteria(ClientRequestHandler requestHandler, ClientTableDBRequestHandler tableRequestHandler) throws BaseStatusCode {
        Long userId = requestHandler.getUserID();
        boolean isAdmin = false;
        // Any failure in the admin check aborts the request with a status code, instead of
        // continuing with isAdmin left false.
        try {
            isAdmin = AlertProfileDataRetriever.getAlertAdapter().isAlertAdmin(userId);
        } catch(Exception e) {
            throw BaseStatusCode.getBaseStatusCode(65535,"itsf.alert.error_while_checking_user_access");
        }
        
        // Only profiles with IS_VISIBLE equal to 1 are listed, for admins and non-admins alike.
        Criteria criteria = new Criteria( Column.getColumn("ITSAlertProfileConfigurations","IS_VISIBLE"),1L,QueryConstants.EQUAL);
        // Non-admins are further limited to profiles whose creator mapping USER_ID equals their
        // own id. A profile with no mapping row has a null USER_ID and fails this equality. Admins
        // see every visible profile.
        if(!isAdmin) {
            criteria = criteria.and(Column.getColumn("ITSAlertProfileCreatedByUserMapping","USER_ID"),userId,QueryConstants.EQUAL);
        }
        // PROFILE_VIEW defaults to "all", which adds no enabled filter. "enabled" matches
        // IS_ENABLED equal to 1 and any other value uses NOT_EQUAL, matching rows where
        // IS_ENABLED differs from 1.
        String profileView = tableRequestHandler.getOptString("PROFILE_VIEW","all");
        // The comparison ignores case, so "Enabled" selects the same rows as "enabled".
        if(!profileView.equalsIgnoreCase("all")) {
            criteria = criteria.and(Column.getColumn("ITSAlertProfileConfigurations","IS_ENABLED"),1L,profileView.equalsIgnoreCase("enabled") ? QueryConstants.EQUAL : QueryConstants.NOT_EQUAL);
        }
        return criteria;
    }
    
    @Override
    protected Criteria getFilterCriteria(ClientRequestHandler requestHandler, ClientTableDBRequestHandler tableRequestHandler) throws BaseStatusCode {
        Criteria criteria;
        // ALERT_TYPE is read from the raw request parameters, while PROFILE_VIEW is read from the
        // table request handler.
        String alertType = requestHandler.getRequestParameter("ALERT_TYPE");
        // A null or empty value both take the else branch.
        if(alertType != null && !alertType.isEmpty()) {
            criteria = new Criteria(Column.getColumn("ITSAlertProfileConfigurations", "ALERT_TYPE"), alertType, QueryConstants.EQUAL);
        } else {
            // without an explicit type, exclude the non-default alert types
            String[] nonDefaultAlertTypes = {AlertType.CORRELATION.getValue()};
            // NOT_IN is applied to the list of excluded types, so the correlation type is
            // left out unless requested by name.
            criteria = new Criteria(Column.getColumn("ITSAlertProfileConfigurations", "ALERT_TYPE"),nonDefaultAlertTypes, QueryConstants.NOT_IN);
        }
        
        // Boolean.parseBoolean yields true only for "true" in any case. Any other non-empty value,
        // such as "1" or "yes", filters on false. This can stack with the IS_ENABLED filter from
        // PROFILE_VIEW in getDefaultCriteria.
        String isEnabled = requestHandler.getRequestParameter("IS_ENABLED");
        if(isEnabled != null && !isEnabled.isEmpty()) {
            Boolean isEnabledObj = Boolean.parseBoolean(isEnabled);
            criteria =criteria.and(Column.getColumn("ITSAlertProfileConfigurations", "IS_ENABLED"), isEnabledObj, QueryConstants.EQUAL);
        }
        return criteria;
    }

    /**
     * This method returns the column that tells whether a profile value needs translation for key based search
     */
    @Override
    protected Column getKeyBasedSearchConditionColumn(ClientRequestHandler requestHandler, ClientTableDBRequestHandler tableRequestHandler) throws BaseStatusCode {
        return Column.getColumn("ITSAlertProfileConfigurations", "IS_TRANSLATION_NEEDED");
    }
    
    @Override
    public JSONArray customizeSearchResults(ClientRequestHandler requestHandler, BaseClientTableRequestHandler tableRequestHandler, JSONArray resultJsonArray) throws BaseStatusCode {
        // A new array is built, but the same row objects are put into it, so the flag is added
        // onto the original JSON objects.
        JSONArray resultArr = new JSONArray();
        for(int i=0;i<resultJsonArray.length();i++){
            JSONObject resultObj = null;
            try {
                resultObj = resultJsonArray.getJSONObject(i); // taking the result object from result Json array
                // The default of true means a row without this key, or with a value that does not
                // read as a boolean, is left unflagged. Only a false value marks the row.
                if(!resultObj.optBoolean("ITSAlertProfileConfigurations_IS_ENABLED",true)){ // checking the enabled condition
                    resultObj.put("disabledRow", true); // updating the disableRow value as true for disabled row for frontend to handle these scenario to enable and disable rows.
                }
            } catch (JSONException e) {
                // A failure on one row is logged and the loop goes on to the next row.
                LOGGER.log(Level.INFO, "Exception while setting disabled row in result array ",e);
            }
            resultArr.put(resultObj); // adding customized results to the resultArr to map it with response builder
        }
        return resultArr;
    }

    @Override
    public JSONArray postProcessResult(ClientRequestHandler requestHandler, BaseClientTableRequestHandler tableRequestHandler, ClientTableDataAdapter tableDataAdapter, ResponseBuilder responseBuilder, JSONArray resultJSONArray) throws BaseStatusCode, JSONException {
        String[] profileId = {"ALERT_PROFILE_ID"};
        String[] notificationId = {"NOTIFICATION_TYPE_ID"};
        // No criteria is added, so this loads every profile together with all of its source,
        // source group and notification mappings. Rows of the result array are then matched
        // against it in memory.
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ITSAlertProfileConfigurations"));
        selectQuery.addSelectColumn(Column.getColumn(null, "*"));
        selectQuery.addJoin(new Join("ITSAlertProfileConfigurations", "ITSSourceToAlertProfileMapping", profileId, profileId, Join.LEFT_JOIN));
        selectQuery.addJoin(new Join("ITSAlertProfileConfigurations", "ITSSourceGroupToAlertProfileMapping", profileId, profileId, Join.LEFT_JOIN));
        selectQuery.addJoin(new Join("ITSAlertProfileConfigurations", "ITSAlertToAvailableNotificationMapping", profileId, profileId, Join.LEFT_JOIN));
        // Joining the notification mapping to the notification types table by NOTIFICATION_TYPE_ID
        // brings in the display name keys that are translated below.
        selectQuery.addJoin(new Join("ITSAlertToAvailableNotificationMapping", "ITSAvailableNotificationTypes", notificationId, notificationId, Join.LEFT_JOIN));

        DataObject dataObject = null;
        Locale locale = requestHandler.getLocale();

        ADSResourceBundle adsResourceBundle = null;
        try {
            // The bundle is resolved once per call, before the query runs, and is used only to
            // translate notification display keys.
            adsResourceBundle = I18N.getInstance().getBundle(locale);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception while getting resource bundle : ",e);
            throw BaseStatusCode.getBaseStatusCode(65535,"itsf.alert.error_while_getting_language_resource");
        }
        try {
            dataObject = DBHandler.getPersistenceObject().get(selectQuery);
            for(int i=0;i<resultJSONArray.length();i++){
                 JSONObject rowJSON = resultJSONArray.getJSONObject(i);
                 // optLong gives 0 for a missing or non-numeric id, and 0 is then looked up like
                 // any other id.
                 Long alertProfileId = rowJSON.optLong("ITSAlertProfileConfigurations_ALERT_PROFILE_ID");
                Row alertProfileConfigurationRow = dataObject.getRow("ITSAlertProfileConfigurations",new Criteria(Column.getColumn("ITSAlertProfileConfigurations","ALERT_PROFILE_ID"),alertProfileId,QueryConstants.EQUAL));
                // A row whose profile is not found in the query result is returned without the
                // sources and notification keys.
                if(alertProfileConfigurationRow != null) {
                    
                    // Extracting the sub-object for this one profile row keeps only the mapping
                    // rows linked to it. The sizes and iterators below are therefore per profile.
                    DataObject subDataObject = dataObject.getDataObject(dataObject.getTableNames(), alertProfileConfigurationRow);
                    StringBuffer sourceNames = new StringBuffer();
                    // When neither mapping table has rows, sourceNames stays empty and
                    // ALERT_SOURCES is written as an empty string.
                    if(subDataObject.size("ITSSourceGroupToAlertProfileMapping") > 0 || subDataObject.size("ITSSourceToAlertProfileMapping") > 0) {
                        Iterator<Row> sourceGroupsIterator = subDataObject.getRows("ITSSourceGroupToAlertProfileMapping");
                        while(sourceGroupsIterator.hasNext()) {
                            Row sourceGroupRow = sourceGroupsIterator.next();
                            String groupName = (String)sourceGroupRow.get("SOURCE_GROUP_NAME");
                            sourceNames.append(groupName).append(", "); 
                        }
                         Iterator<Row> sourcesIterator = subDataObject.getRows("ITSSourceToAlertProfileMapping");
                        while(sourcesIterator.hasNext()) {
                            Row sourceRow = sourcesIterator.next();
                            String sourceName = (String)sourceRow.get("SOURCE_NAME");
                            sourceNames.append(sourceName).append(", "); 
                        }
                    }
                    // Group names come first, then source names. For example, group "G1" and
                    // source "S1" build "G1, S1, ", and dropping the last two characters gives
                    // "G1, S1".
                    if(sourceNames.toString().endsWith(", ")) {
                        rowJSON.put("ITSAlertProfileConfigurations_ALERT_SOURCES", sourceNames.substring(0, sourceNames.length() - 2));
                    } else {
                        rowJSON.put("ITSAlertProfileConfigurations_ALERT_SOURCES", sourceNames.toString());
                    }
                    StringBuffer notificationType = new StringBuffer();
                    // The presence check is made on the mapping table, but the names are read from
                    // the joined notification types rows.
                    if(subDataObject.size("ITSAlertToAvailableNotificationMapping") > 0) {
                         Iterator<Row> availableNotificationTypesIterator = subDataObject.getRows("ITSAvailableNotificationTypes");
                         while(availableNotificationTypesIterator.hasNext()) {
                            Row availableNotificationRow = availableNotificationTypesIterator.next();
                            String displayKey = (String) availableNotificationRow.get("NOTIFICATION_TYPE_DISPLAY_NAME");
                            // Each display key is replaced by its translation for the request
                            // locale before joining.
                            notificationType.append(adsResourceBundle.getString(displayKey));
                            notificationType.append(", ");
                         }
                    } else {
                        // Unlike ALERT_SOURCES, an empty notification list is shown as "-". It
                        // does not end with ", ", so it is written unchanged.
                        notificationType.append("-");
                    }
                    if(notificationType.toString().endsWith(", ")) {
                        rowJSON.put("ITSAlertProfileConfigurations_ALERT_NOTIFICATION", notificationType.substring(0, notificationType.length() - 2));
                    } else {
                        rowJSON.put("ITSAlertProfileConfigurations_ALERT_NOTIFICATION", notificationType.toString());
                    }
                } 
            } 
            return resultJSONArray;
        } catch(DataAccessException e) {
            LOGGER.log(Level.INFO, "Exception while getting notification and source entries for alert profiles : ", e);
            throw BaseStatusCode.getBaseStatusCode(7429,"itsf.alert.error_while_getting_alert_profile_configuration");
        }
    }
}
