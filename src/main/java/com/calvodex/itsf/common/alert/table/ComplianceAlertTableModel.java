/*
 * Supplies the query and hooks for a table of the alert-mapped reports of one compliance policy.
 * The default query inner-joins the policy through its acts, groups and components down to the
 * reports that have an alert mapping. It selects the distinct report id with the translation flag.
 * The framework narrows this by policy id and an optional group id, then sorts and counts by
 * report id. After the rows are fetched, their alert name and description keys are turned into
 * text in the request locale, and key-based search runs against the translation-flag column.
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
import com.calvodex.ads.fw.common.client.request.handler.ClientRequestHandler;
import com.calvodex.ads.fw.common.db.datasource.DBDataSource;
import com.calvodex.ads.fw.common.db.datasource.KeyBasedSearchResult;
import com.calvodex.ads.fw.common.i18n.ADSResourceBundle;
import com.calvodex.ads.fw.common.i18n.I18N;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.table.adapter.ClientTableDBDataAdapter;
import com.calvodex.ads.fw.common.table.constants.SearchCondition;
import com.calvodex.ads.fw.common.table.model.ClientTableDBModel;
import com.calvodex.ads.fw.common.table.request.handler.BaseClientTableRequestHandler;
import com.calvodex.ads.fw.common.table.request.handler.ClientTableDBRequestHandler;

import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for the Compliance alert modal table.
 */
public class ComplianceAlertTableModel extends ClientTableDBModel
{

	private static final Logger LOGGER = Logger.getLogger(ComplianceAlertTableModel.class.getName());
	@Override
	public SelectQuery getDefaultSelectQuery()
	{
		// One-element column arrays. In most joins the same array is both the source and the
		// target column, because the column has the same name on both sides.
		String[] policyIdArray = {"POLICY_ID"};
		String[] actIdArray = {"ACT_ID"};
		String[] componentIdArray = {"COMPONENT_ID"};
		String[] productReportNameArray = {"PRODUCT_REPORT_NAME"};
		String[] reportIdArray = {"REPORT_ID"};
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CompliancePolicy"));
		// The join chain goes from policy to act, group, component, report group, report details,
		// FwReports and then the alert mapping. Every join is an inner join, the same for all links.
		selectQuery.addJoin(new Join("CompliancePolicy","CompliancePolicyAct", policyIdArray, policyIdArray, Join.INNER_JOIN));
		selectQuery.addJoin(new Join("CompliancePolicyAct","CompliancePolicyActToGroup", actIdArray, actIdArray, Join.INNER_JOIN));
		selectQuery.addJoin(new Join("CompliancePolicyActToGroup","ADSModuleVsComponent", componentIdArray, componentIdArray, Join.INNER_JOIN));
		selectQuery.addJoin(new Join("ADSModuleVsComponent","ComplianceReportGroup", componentIdArray, componentIdArray, Join.INNER_JOIN));
		selectQuery.addJoin(new Join("ComplianceReportGroup","ComplianceReportDetails", componentIdArray, componentIdArray, Join.INNER_JOIN));
		// Here the names differ: report details link to FwReports by matching PRODUCT_REPORT_NAME
		// against REPORT_ID.
		selectQuery.addJoin(new Join("ComplianceReportDetails","FwReports", productReportNameArray, reportIdArray, Join.INNER_JOIN));
		selectQuery.addJoin(new Join("FwReports","ITSAlertVsReportMapping", reportIdArray, reportIdArray, Join.INNER_JOIN));
		
		
		// Marked distinct and aliased REPORT_ID_DISTINCT, so report ids that the joins repeat can
		// be collapsed into one.
		Column distinctColumn = Column.getColumn("ComplianceReportDetails","REPORT_ID").distinct();
		distinctColumn.setColumnAlias("REPORT_ID_DISTINCT");
		selectQuery.addSelectColumn(distinctColumn);
		
		selectQuery.addSelectColumn(Column.getColumn("ITSAlertVsReportMapping", "IS_TRANSLATION_NEEDED"));
		 
		 return selectQuery;
	}

	/**
	 * Together with the next two hooks, this makes the total the count of distinct
	 * ComplianceReportDetails.REPORT_ID values, in line with the distinct select column.
	 */
	@Override
	protected String getTableAliasNameToGetCount()
	{
		return "ComplianceReportDetails";
	}

	@Override
	protected String getColumnNameToGetCount()
	{
		return "REPORT_ID";
	}

	@Override
	protected boolean getCountFromDistinctColumn()
	{
		return true;
	}

	@Override
	protected SortColumn getDefaultSortColumn(ClientRequestHandler requestHandler, ClientTableDBRequestHandler tableRequestHandler)
			throws BaseStatusCode
	{
		SortColumn sortColumn = new SortColumn(
				Column.getColumn("ComplianceReportDetails", "REPORT_ID"), true);
		return sortColumn;
	}

	@Override
	protected Criteria getDefaultCriteria(ClientRequestHandler requestHandler, ClientTableDBRequestHandler tableRequestHandler)
			throws BaseStatusCode
	{
		// The policy id is required and is always part of the criteria.
		Long policyId = tableRequestHandler.getLong("complianceID");
		Criteria criteria = new Criteria(Column.getColumn("CompliancePolicy", "POLICY_ID"), policyId, QueryConstants.EQUAL);
		
		String reportGroupId = requestHandler.getRequestParameter("GROUP_ID");
		// GROUP_ID is optional, and when present it must parse as a long, otherwise
		// NumberFormatException leaves this method. Example: GROUP_ID=5 adds
		// ComplianceReportGroup.COMPONENT_ID = 5 to the policy match.
		if(reportGroupId!=null){
			criteria = criteria.and(Column.getColumn("ComplianceReportGroup", "COMPONENT_ID"), Long.parseLong(reportGroupId), QueryConstants.EQUAL);
		}
		
		return criteria;
	}
	
	@Override
	protected Column getKeyBasedSearchConditionColumn(ClientRequestHandler requestHandler, ClientTableDBRequestHandler tableRequestHandler) throws BaseStatusCode  {
		Column column = Column.getColumn("ITSAlertVsReportMapping", "IS_TRANSLATION_NEEDED");
		return column;
	}
	
	@Override
	public JSONArray customizeSearchResults(ClientRequestHandler requestHandler, BaseClientTableRequestHandler tableRequestHandler, JSONArray resultJsonArray)
			throws BaseStatusCode
	{
		ADSResourceBundle adsResourceBundle;
		try {
			// Without a bundle no row can be translated, so a lookup failure becomes status
			// 1001000 before any row is touched.
			adsResourceBundle = I18N.getInstance().getBundle(requestHandler.getLocale());
		} catch (Exception ex) {
			throw BaseStatusCode.getBaseStatusCode(1001000);
		}

		for (int i = 0; i < resultJsonArray.length(); i++){
			try {
				JSONObject reportRow = resultJsonArray.getJSONObject(i);
				// Rows are changed in place. A missing alert name throws JSONException, which ends
				// the loop as status 7427, while optString on the description does not throw when
				// the key is absent.
				String reportName = reportRow.getString("ITSAlertVsReportMapping_ALERT_NAME");
				reportRow.put("ITSAlertVsReportMapping_ALERT_NAME",adsResourceBundle.getString(reportName));
				String alertDesc = reportRow.optString("ITSAlertVsReportMapping_ALERT_DESCRIPTION");
				reportRow.put("ITSAlertVsReportMapping_ALERT_DESCRIPTION",adsResourceBundle.getString(alertDesc));
			} catch (JSONException ex) {
				LOGGER.log(Level.INFO, "Exception while getting customised results : ",ex);
				throw BaseStatusCode.getBaseStatusCode(7427,"itsf.alert.error_while_fetching_report_rows");
			}
		}
		return resultJsonArray;
	}
	
	@Override
	public KeyBasedSearchResult getKeyBasedSearchResult(ClientTableDBDataAdapter emberTableAdapter,Column primaryKeyCol,String condnString,Column conditionColumn,Locale locale,int offset,int limit){
		KeyBasedSearchResult mapLinkedListFromDb=null;
        try {
        	// Matches condnString as a case-insensitive contains against conditionColumn. It uses
        	// the table's own select query with the given offset and limit, then stores the
        	// client-ready rows on the result.
        	mapLinkedListFromDb = DBDataSource.getKeyBasedSearchResult(primaryKeyCol,condnString,emberTableAdapter.getSelectQuery(),conditionColumn,locale,offset,limit,SearchCondition.CONTAINS_IGNORE_CASE, true);
        	mapLinkedListFromDb.setResultArrayForClient(emberTableAdapter.getTransformedResult(mapLinkedListFromDb.getResultList(),emberTableAdapter.getTableIdentifier().getUniqueId()));
		} catch (Exception e) {
			// A failure in the search itself returns null. A failure after the search returned
			// gives back the result without its client rows.
			LOGGER.log(Level.INFO,"Exception while getting key based result : ", e);
		}

	    return mapLinkedListFromDb;
	}
}
