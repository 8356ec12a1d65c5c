/*
 * Supplies the query hooks for a client table of predefined alerts, where each alert is tied to a
 * report through ITSAlertVsReportMapping. The default query inner-joins report categories, groups,
 * reports and that mapping. The default criteria keep only the predefined alert type, optionally
 * narrowed to one category and group. customizeSearchResults translates alert names and
 * descriptions for the request locale and attaches each report's field list from a second query.
 * getKeyBasedSearchResult runs key-based search with a case-insensitive contains match.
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
import com.calvodex.ads.fw.common.db.datasource.DBDataSource;
import com.calvodex.ads.fw.common.db.datasource.KeyBasedSearchResult;
import com.calvodex.ads.fw.common.i18n.ADSResourceBundle;
import com.calvodex.ads.fw.common.i18n.I18N;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.table.adapter.ClientTableDBDataAdapter;
import com.calvodex.ads.fw.common.table.adapter.ClientTableDataAdapter;
import com.calvodex.ads.fw.common.table.constants.SearchCondition;
import com.calvodex.ads.fw.common.table.model.ClientTableDBModel;
import com.calvodex.ads.fw.common.table.request.handler.BaseClientTableRequestHandler;
import com.calvodex.ads.fw.common.table.request.handler.ClientTableDBRequestHandler;
import com.calvodex.itsf.common.alert.constant.AlertType;

import java.util.Iterator;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PredefinedAlertTableModel extends ClientTableDBModel {
    private static final Logger LOGGER = Logger.getLogger(PredefinedAlertTableModel.class.getName());
   
   @Override
   public  SelectQuery getDefaultSelectQuery() {
        // Each join passes the same column name for both sides, so ids are matched to ids of the
        // same name.
        String[] categoryIdArray = {"CATEGORY_ID"};
        String[] reportGroupIdArray = {"GROUP_ID"};
        String[] reportIdArray = {"REPORT_ID"};
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("FwReportsCategories"));
        // Because every join is an inner join, a category without groups, a group without reports,
        // or a report without an alert mapping drops out of the table.
        selectQuery.addJoin(new Join("FwReportsCategories", "FwReportsGroups", categoryIdArray, categoryIdArray, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("FwReportsGroups", "FwReports", reportGroupIdArray, reportGroupIdArray, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("FwReports","ITSAlertVsReportMapping" ,reportIdArray,reportIdArray,Join.INNER_JOIN));
        // The report columns are selected here, while the mapping columns are added later in
        // selectColumnsForTable.
        selectQuery.addSelectColumn(Column.getColumn("FwReportsCategories","CATEGORY_ID"));
        selectQuery.addSelectColumn(Column.getColumn("FwReportsCategories","CATEGORY_NAME"));
        selectQuery.addSelectColumn(Column.getColumn("FwReportsGroups", "GROUP_ID"));
        selectQuery.addSelectColumn(Column.getColumn("FwReportsGroups", "PRIORITY"));
        selectQuery.addSelectColumn(Column.getColumn("FwReports", "REPORT_ID"));
        selectQuery.addSelectColumn(Column.getColumn("FwReports", "CRITERIA"));
        return selectQuery;
    }

    /**
     * This method is used to add the ITSAlertVsReportMapping columns to the select query of the table
     */
    @Override
    public void selectColumnsForTable(ClientRequestHandler requestHandler, BaseClientTableRequestHandler tableRequestHandler, ClientTableDataAdapter tableDataAdapter) throws BaseStatusCode, JSONException {
        // The cast requires the adapter to be a ClientTableDBDataAdapter; any other adapter type
        // throws ClassCastException.
        ClientTableDBDataAdapter clientTableDBDataAdapter = (ClientTableDBDataAdapter) tableDataAdapter;
        clientTableDBDataAdapter.addSelectColumn(Column.getColumn("ITSAlertVsReportMapping","REPORT_ID"));
        clientTableDBDataAdapter.addSelectColumn(Column.getColumn("ITSAlertVsReportMapping","REPORT_TYPE"));
        clientTableDBDataAdapter.addSelectColumn(Column.getColumn("ITSAlertVsReportMapping","ALERT_NAME"));
        clientTableDBDataAdapter.addSelectColumn(Column.getColumn("ITSAlertVsReportMapping","ALERT_DESCRIPTION"));
        // The mapping columns are added before the base selection runs. customizeSearchResults
        // reads them back under keys such as ITSAlertVsReportMapping_ALERT_NAME and
        // ITSAlertVsReportMapping_REPORT_ID.
        super.selectColumnsForTable(requestHandler, tableRequestHandler, tableDataAdapter);
        
    }

    /**
     * This method is used to set the add Default Criteria  
     */
    @Override
    protected Criteria getDefaultCriteria(ClientRequestHandler requestHandler, ClientTableDBRequestHandler tableRequestHandler) throws BaseStatusCode {
        // logType is used as the category id. When it is absent, no category or group filter is
        // applied and every predefined alert is listed.
        Long categoryId = tableRequestHandler.getLong("logType");
        Criteria criteria = new Criteria(Column.getColumn("ITSAlertVsReportMapping", "REPORT_TYPE"),AlertType.PRE_DEFINED.getValue(),QueryConstants.EQUAL);
        if (categoryId != null){
            criteria = criteria.and(Column.getColumn("FwReportsCategories","CATEGORY_ID"),categoryId,QueryConstants.EQUAL);
                // repType is only read when a category is given, and -1 means all groups. For
                // example, logType 3 with repType -1 lists every predefined alert in category 3.
                Long groupId = tableRequestHandler.getLong("repType");
                if(groupId!=null && groupId != -1){
                    criteria = criteria.and(Column.getColumn("FwReportsGroups","GROUP_ID"),groupId,QueryConstants.EQUAL);
               }
        }
        return criteria;
    }
    
    /**
     * This method is used to set the add the default sort on priority in FwReportsGroups
     */
    @Override
    protected SortColumn getDefaultSortColumn(ClientRequestHandler requestHandler, ClientTableDBRequestHandler tableRequestHandler) throws BaseStatusCode {
       // Rows are ordered by the report group's PRIORITY column by default.
       SortColumn sortColumn = new SortColumn(Column.getColumn("FwReportsGroups","PRIORITY"),true);
       return sortColumn;
    }

    /**
     * This method returns the column that tells whether a value needs translation for key based search
     */
    @Override
    protected Column getKeyBasedSearchConditionColumn(ClientRequestHandler requestHandler, ClientTableDBRequestHandler tableRequestHandler) throws BaseStatusCode {
       Column column = Column.getColumn("ITSAlertVsReportMapping", "IS_TRANSLATION_NEEDED");
       return column;
    }
    
    /**
     * This method is used to prepare the field before send response to the client
     */
    @Override
    public JSONArray customizeSearchResults(ClientRequestHandler requestHandler, BaseClientTableRequestHandler tableRequestHandler, JSONArray resultJsonArray) throws BaseStatusCode {
        ADSResourceBundle adsResourceBundle;
        try {
            // Any failure while loading the bundle fails the whole response with status 1001000.
            adsResourceBundle = I18N.getInstance().getBundle(requestHandler.getLocale());
        } catch (Exception ex) {
            throw BaseStatusCode.getBaseStatusCode(1001000);
        }
        
        // All fields linked to any report are loaded once per call, sorted by the mapping
        // PRIORITY. Each result row then picks its own fields in memory.
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ADSFields"));
        selectQuery.addSelectColumn(Column.getColumn(null, "*"));
        selectQuery.addJoin(new Join("ADSFields","FwReportsVsADSFields",new String[] {"FIELD_ID"},new String[] {"FIELD_ID"},Join.INNER_JOIN));
        selectQuery.addSortColumn(new SortColumn(Column.getColumn("FwReportsVsADSFields", "PRIORITY"),true));
        DataObject dataObject;
        try {
            dataObject = DBHandler.getPersistenceObject().get(selectQuery);
        } catch (DataAccessException e) {
            throw BaseStatusCode.getBaseStatusCode(7429,"itsf.alert.error_while_getting_report_fields");
        }
        for(int i=0;i<resultJsonArray.length();i++){        
            try {
                JSONObject reportRow = resultJsonArray.getJSONObject(i); // taking the Json object from result row
                // getString throws when the key is missing. That is mapped to status 7427 below
                // and aborts the whole response rather than skipping the row.
                String reportName = reportRow.getString("ITSAlertVsReportMapping_ALERT_NAME"); // taking the report name
                // The stored name and description are resource keys, and they are replaced by
                // their translations for the request locale.
                reportRow.put("ITSAlertVsReportMapping_ALERT_NAME",adsResourceBundle.getString(reportName));
                String alertDesc = reportRow.getString("ITSAlertVsReportMapping_ALERT_DESCRIPTION");
                reportRow.put("ITSAlertVsReportMapping_ALERT_DESCRIPTION",adsResourceBundle.getString(alertDesc));
                JSONArray reportFieldsArray = new JSONArray();
                Long reportId = reportRow.getLong("ITSAlertVsReportMapping_REPORT_ID");
                // Only the field mappings of this row's report are taken.
                Iterator<Row> reportVsFieldIterator = dataObject.getRows("FwReportsVsADSFields", new Criteria(Column.getColumn("FwReportsVsADSFields", "REPORT_ID"),reportId,QueryConstants.EQUAL));
                while(reportVsFieldIterator.hasNext()) {
                    Row reportVsFieldRow = reportVsFieldIterator.next();
                    Long fieldId = (Long)reportVsFieldRow.get("FIELD_ID");
                    // A mapping whose ADSFields row is not found is skipped, so the field array
                    // can be shorter than the mapping list.
                    Row adsFieldRow = dataObject.getRow("ADSFields",new Criteria(Column.getColumn("ADSFields","FIELD_ID"),fieldId,QueryConstants.EQUAL));
                    if(adsFieldRow != null) {
                        JSONObject reportField = new JSONObject();
                        // The label is the translated DISPLAY_NAME from the mapping row, while KEY
                        // is the untranslated NAME from ADSFields.
                        reportField.put("DISPLAY_NAME",adsResourceBundle.getString((String)reportVsFieldRow.get("DISPLAY_NAME")));
                        reportField.put("KEY",adsFieldRow.get("NAME"));
                        reportFieldsArray.put(reportField);
                    }
                }
                // A report with no mapped fields gets an empty array, never a missing key.
                reportRow.put("ITSAlertVsReportMapping_ALERT_FIELDS", reportFieldsArray);
            } catch (JSONException ex) {
                throw BaseStatusCode.getBaseStatusCode(7427,"itsf.alert.error_while_fetching_report_rows");
            } catch(Exception e) {
                // Any other failure, for example a missing translation key, is mapped to status
                // 65535.
                throw BaseStatusCode.getBaseStatusCode(65535,"itsf.alert.error_while_fetching_report_rows");
            }
        }
        return resultJsonArray;
    }
    
    
     /**
     * This method runs the key based search with a case-insensitive contains match and transforms the result for the client
     */
    @Override
    public KeyBasedSearchResult getKeyBasedSearchResult(ClientTableDBDataAdapter emberTableAdapter,Column column, String condnString,Column conditionColumn,Locale locale, int offset, int limit) {
        KeyBasedSearchResult mapLinkedListFromDb=null;
        try {
            // The search reuses the adapter's select query. The matched rows are then transformed
            // for the client using the table's unique id.
            mapLinkedListFromDb = DBDataSource.getKeyBasedSearchResult(column,condnString, emberTableAdapter.getSelectQuery(), conditionColumn, locale, offset, limit,SearchCondition.CONTAINS_IGNORE_CASE, true);
            mapLinkedListFromDb.setResultArrayForClient(emberTableAdapter.getTransformedResult(mapLinkedListFromDb.getResultList(), emberTableAdapter.getTableIdentifier().getUniqueId()));
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception while getting key based result : ", e);
        }
        return mapLinkedListFromDb;
    }
}
