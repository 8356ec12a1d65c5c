/*
 * Maintains the per-user choice and order of fields shown for alerts. saveViewFields replaces a
 * user's rows in ITSAlertViewFieldsVsUserMapping with a new ordered list. getViewFields reads them
 * back through the joined DataObject built by getADSFieldsDataObj, falls back to the configured
 * default columns when the user has saved none, and appends every remaining field through
 * getAllFields. Titles come from the locale's resource bundle keyed by the upper-case field name,
 * and JSON errors are turned into BaseStatusCode errors.
 */
package com.calvodex.itsf.common.alert.handler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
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
import com.calvodex.ads.fw.common.i18n.ADSResourceBundle;
import com.calvodex.ads.fw.common.i18n.I18N;
import com.calvodex.ads.fw.common.response.BaseStatusCode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertFieldHandler
{

    private static final Logger LOGGER = Logger.getLogger(AlertFieldHandler.class.getName());
    
    /**
     * Saves selected view fields in DB
     * @param userId
     * @param fieldsList
     * @param locale
     * @return true if saved successfully
     */
    public static boolean saveViewFields(Long userId, JSONArray fieldsList, Locale locale) {

        try {
            // Remove old view fields
            DeleteQuery deleteQuery = new DeleteQueryImpl("ITSAlertViewFieldsVsUserMapping");
            // Matches every mapping row of this user, so the old selection is removed completely
            // before the new one is written.
            deleteQuery.setCriteria(new Criteria(Column.getColumn("ITSAlertViewFieldsVsUserMapping", "USER_ID"), userId, QueryConstants.EQUAL));
            // The delete runs as a separate call before the insert, so if a later step throws, the
            // user is left with no saved fields and false is returned.
            DBHandler.getPersistenceObject().delete(deleteQuery);

            // Insert new View fields
            DataObject addFieldObj = DBHandler.getPersistenceObject().constructDataObject();
            // Loaded after the delete, so it carries no mapping rows for this user and is used
            // here only to look up field ids by name.
            DataObject adsFieldsObj = getADSFieldsDataObj(userId);

            for(int i = 0; i < fieldsList.length(); i++) {
                JSONObject fieldObj = fieldsList.getJSONObject(i);
                Long fieldId = fieldObj.getLong("id");
                String fieldName = fieldObj.getString("field").toUpperCase();
                // For these two names the id sent by the client is replaced by the FIELD_ID of the
                // ADSFields row whose NAME is the lower-case form, e.g. HOSTNAME → hostname.
                if(fieldName.equalsIgnoreCase("NF_NAME") || fieldName.equalsIgnoreCase("HOSTNAME")) {
                    Object fieldIdObj = adsFieldsObj.getRow("ADSFields", new Criteria(Column.getColumn("ADSFields", "NAME"), fieldName.toLowerCase(), QueryConstants.EQUAL)).get("FIELD_ID");
                    fieldId = (Long) fieldIdObj;
                }
                Row row = new Row("ITSAlertViewFieldsVsUserMapping");
                row.set("VIEW_FIELD_ID", fieldId);
                row.set("USER_ID", userId);
                // Order is 1-based and follows array position: the first element is stored with
                // FIELD_ORDER 1.
                row.set("FIELD_ORDER", i + 1);
                addFieldObj.addRow(row);
            }
            // All new rows are written in one update call.
            DBHandler.getPersistenceObject().update(addFieldObj);
        } catch(Exception e) {
            // Any failure, including a missing field id or JSON key, is logged and reported as
            // false.
            LOGGER.log(Level.INFO, "unable to save view fields : ", e);
            return false;
        }
        
        return true;
    }
    
    
    
    /**
     * Gets all fields and selected fields
     *
     * @param userId
     * @param locale
     * @return json of selected and available fields
     */
    public static JSONObject getViewFields(Long userId, Locale locale) throws DataAccessException, BaseStatusCode {
        ADSResourceBundle adsResourceBundle;
        try {
            // A bundle lookup failure becomes the status code 1001000 instead of the original
            // exception.
            adsResourceBundle = I18N.getInstance().getBundle(locale);
        } catch(Exception e) {
            throw BaseStatusCode.getBaseStatusCode(1001000);
        }
        JSONObject resultObj = new JSONObject();
        JSONArray allFields = new JSONArray();
        try {
            // Get selected view fields from db
            DataObject adsFieldsObj = getADSFieldsDataObj(userId);
            Criteria criteria = new Criteria(Column.getColumn("ITSAlertViewFieldsVsUserMapping", "USER_ID"), userId, QueryConstants.EQUAL);
            // The criteria is on the joined mapping table, so only ADSFields rows mapped to this
            // user are returned, in the FIELD_ORDER then NAME order set by the query sort.
            Iterator selIt = adsFieldsObj.getRows("ADSFields", criteria);
            JSONArray selectedFields = new JSONArray();
            ArrayList<String> selectedFieldsList = new ArrayList<>();

            while(selIt.hasNext()) {
                JSONObject tempObj = new JSONObject();
                Row row = (Row) selIt.next();
                String key = row.get("NAME").toString().toUpperCase();
                tempObj.put("id", row.get("FIELD_ID"));
                // Titles are looked up by the upper-case field name, the same key used for the
                // "field" value.
                tempObj.put("title", adsResourceBundle.getString(key.toUpperCase()));
                tempObj.put("field", key);
                tempObj.put("selected", true);
                selectedFields.put(tempObj);
                // The same object goes into both arrays, so selected fields head AVAILABLE_FIELDS
                // with "selected" set to true.
                allFields.put(tempObj);
                selectedFieldsList.add(row.get("NAME").toString().toUpperCase());
            }

            // Get default fields from DB
            JSONArray defaultFields = getDefaultViewFields(locale);
            // Defaults apply only when the user has no saved fields, and they also head the
            // available list.
            if(selectedFields.length() < 1) {
                for(int i = 0; i < defaultFields.length(); i++) {
                    JSONObject temp = defaultFields.getJSONObject(i);
                    selectedFields.put(temp);
                    allFields.put(temp);
                    selectedFieldsList.add(temp.getString("field"));
                }
            }
            resultObj.put("SELECTED_FIELDS", selectedFields);

            // Appends the remaining fields after the selected ones, skipping names already in
            // selectedFieldsList.
            getAllFields(allFields, selectedFieldsList, adsFieldsObj, locale);
            resultObj.put("AVAILABLE_FIELDS", allFields);

        } catch (JSONException e) {
            LOGGER.log(Level.INFO, "Exception while getting view fields ", e);
            // JSON errors are logged and rethrown as status 65535 with the report-fields message
            // key.
            throw BaseStatusCode.getBaseStatusCode(65535, "itsf.alert.error_while_getting_report_fields");
        }
        return resultObj;
    }

    /**
     * Appends available fields, except already selected and ignored ones
     *
     * @param allFields - Json array to append fields
     * @param selectedFields - already selected fields needs to ignore
     * @param adsFieldsObj - DataObject of ADSFields
     * @param locale - Locale object
     */
    public static void getAllFields(JSONArray allFields, ArrayList<String> selectedFields, DataObject adsFieldsObj, Locale locale) throws DataAccessException, BaseStatusCode {
        // Lower-case names compared against ADSFields.NAME as stored.
        String[] ignoreFields = {"message","time","msgfield"};
        ADSResourceBundle adsResourceBundle;
        try {
            adsResourceBundle = I18N.getInstance().getBundle(locale);
        } catch(Exception e) {
            throw BaseStatusCode.getBaseStatusCode(1001000);
        }
        // NOT_IN is applied to the ignore list; the loop relies on it to drop those names.
        Criteria criteria = new Criteria(Column.getColumn("ADSFields", "NAME"),ignoreFields, QueryConstants.NOT_IN);
        Iterator allFieldsIt = adsFieldsObj.getRows("ADSFields", criteria);
        try {
            while(allFieldsIt.hasNext()) {
                Row row = (Row) allFieldsIt.next();
                String key = row.get("NAME").toString().toUpperCase();
                // Comparison is against upper-case names, which matches how both getViewFields
                // paths fill the list; a null list skips nothing.
                if(selectedFields!= null && selectedFields.contains(key)) {
                    continue;
                }
                // Entries added here carry no "selected" key, unlike the selected ones.
                String title = adsResourceBundle.getString(key);
                JSONObject tempObj = new JSONObject();
                tempObj.put("id", row.get("FIELD_ID"));
                tempObj.put("title", title);
                tempObj.put("field", key);
                allFields.put(tempObj);
            }
        } catch (JSONException e) {
            LOGGER.log(Level.INFO, "Exception while getting all fields from adsfields ", e);
            throw BaseStatusCode.getBaseStatusCode(65535, "itsf.alert.error_while_getting_report_fields");
        }
    }

    /**
     * gets default selected fields
     * @param locale
     * @return Json Array of default fields
     */
    public static JSONArray getDefaultViewFields(Locale locale) throws DataAccessException, BaseStatusCode {
        ADSResourceBundle adsResourceBundle;
        try {
            adsResourceBundle = I18N.getInstance().getBundle(locale);
        } catch(Exception e) {
            throw BaseStatusCode.getBaseStatusCode(1001000);
        }
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ADSUIColumnConfigurations"));
        selectQuery.addSelectColumn(Column.getColumn("ADSUIColumnConfigurations", "*"));
        // Inner join: only configuration rows whose table exists in ADSUITableDetails are read.
        selectQuery.addJoin(new Join(Table.getTable("ADSUIColumnConfigurations"), Table.getTable("ADSUITableDetails"), new String[]{"TABLEID"}, new String[]{"TABLEID"}, Join.INNER_JOIN));
        Criteria criteria = new Criteria(Column.getColumn("ADSUITableDetails", "NAME"), "ALERTS_DATA", QueryConstants.EQUAL);
        // Default columns are those of the ALERTS_DATA table with WEIGHT equal to 1.
        criteria = criteria.and(new Criteria(Column.getColumn("ADSUIColumnConfigurations", "WEIGHT"), 1L, QueryConstants.EQUAL));
        selectQuery.setCriteria(criteria);
        Iterator it = DBHandler.getPersistenceObject().get(selectQuery).getRows("ADSUIColumnConfigurations");
        JSONArray resultArr = new JSONArray();
        try {
            while(it.hasNext()) {
                Row row = (Row) it.next();
                String key = row.get("COLUMNNAME").toString().toUpperCase();
                JSONObject tempObj = new JSONObject();
                // The id here is CONFIG_ID from the column configuration, not an ADSFields
                // FIELD_ID.
                tempObj.put("id", row.get("CONFIG_ID"));
                tempObj.put("title", adsResourceBundle.getString(key));
                tempObj.put("field", key);
                tempObj.put("selected", true);
                resultArr.put(tempObj);
            }
        } catch (JSONException e) {
            LOGGER.log(Level.INFO, "Exception while getting default fields ", e);
            throw BaseStatusCode.getBaseStatusCode(65535, "itsf.alert.error_while_getting_report_fields");
        }
        return resultArr;
    }
    
    /**
     * Get data object for ADSFields with criteria
     *
     * @return ADSFields DataObject with criteria
     * @throws DataAccessException
     */
    public static DataObject getADSFieldsDataObj() throws DataAccessException {
        // Passing null uses the plain join, which brings in mapping rows of every user.
        return getADSFieldsDataObj(null);
    }

    private static DataObject getADSFieldsDataObj(Long userId) throws DataAccessException {
        // A field qualifies if it is linked to any report, or if it is named nf_name, which is
        // included even without a report link.
        Criteria fieldIdCriteria = new Criteria(Column.getColumn("FwReportsVsADSFields", "FIELD_ID"), null, QueryConstants.NOT_EQUAL);
        Criteria includeAlertCriteria = new Criteria(Column.getColumn("ADSFields", "NAME"), "nf_name", QueryConstants.EQUAL);
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ADSFields"));
        selectQuery.addSelectColumn(Column.getColumn("ADSFields", "*"));
        selectQuery.addSelectColumn(Column.getColumn("ITSAlertViewFieldsVsUserMapping", "*"));
        // The user mapping is joined so selected fields and their order can be read from the same
        // object; the joins are left joins, while the query above uses an inner join.
        if(userId == null) {
            selectQuery.addJoin(new Join(Table.getTable("ADSFields"), Table.getTable("ITSAlertViewFieldsVsUserMapping"), new String[]{"FIELD_ID"}, new String[]{"VIEW_FIELD_ID"}, Join.LEFT_JOIN));
        } else {
            // The user filter sits in the join condition rather than the WHERE criteria, so fields
            // the user has not selected still come back with no mapping row.
            Criteria mappingJoinCriteria = new Criteria(Column.getColumn("ADSFields", "FIELD_ID"), Column.getColumn("ITSAlertViewFieldsVsUserMapping", "VIEW_FIELD_ID"), QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("ITSAlertViewFieldsVsUserMapping", "USER_ID"), userId, QueryConstants.EQUAL));
            selectQuery.addJoin(new Join(Table.getTable("ADSFields"), Table.getTable("ITSAlertViewFieldsVsUserMapping"), mappingJoinCriteria, Join.LEFT_JOIN));
        }
        selectQuery.addJoin(new Join(Table.getTable("ADSFields"), Table.getTable("FwReportsVsADSFields"), new String[]{"FIELD_ID"}, new String[]{"FIELD_ID"}, Join.LEFT_JOIN));
        selectQuery.addJoin(new Join(Table.getTable("FwReportsVsADSFields"), Table.getTable("FwReports"), new String[]{"REPORT_ID"}, new String[]{"REPORT_ID"}, Join.LEFT_JOIN));
        selectQuery.addJoin(new Join(Table.getTable("FwReports"), Table.getTable("FwReportsGroups"), new String[]{"GROUP_ID"}, new String[]{"GROUP_ID"}, Join.LEFT_JOIN));
        selectQuery.addJoin(new Join(Table.getTable("FwReportsGroups"), Table.getTable("FwReportsCategories"), new String[]{"CATEGORY_ID"}, new String[]{"CATEGORY_ID"}, Join.LEFT_JOIN));
        // Ascending FIELD_ORDER gives the user's saved order, with NAME breaking ties and ordering
        // unmapped fields.
        selectQuery.addSortColumn(new SortColumn(Column.getColumn("ITSAlertViewFieldsVsUserMapping", "FIELD_ORDER"), true));
        selectQuery.addSortColumn(new SortColumn(Column.getColumn("ADSFields", "NAME"), true));
        // The report-link check or the nf_name exception is applied after all left joins have been
        // added.
        selectQuery.setCriteria(fieldIdCriteria.or(includeAlertCriteria));
        DataObject adsFieldsDataObj = DBHandler.getPersistenceObject().get(selectQuery);
        return adsFieldsDataObj;
    }
}
