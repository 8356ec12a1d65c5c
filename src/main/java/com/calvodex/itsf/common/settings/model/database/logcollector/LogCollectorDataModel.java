/*
 * Serves the table of remote native log collectors along with their node info, and reports which
 * listed collectors are in a scheduled or running action. selectColumnsForTable attaches the
 * joined query to the adapter. getDefaultCriteria narrows rows by collector type, status and the
 * requested platform, and getFilterCriteria can further restrict them to given collector IDs.
 * After the response is built, postAction scans its rows and adds a LIVE_LIST of the IDs whose
 * status matches one of fourteen action states.
 */
package com.calvodex.itsf.common.settings.model.database.logcollector;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.calvodex.ads.fw.common.client.request.handler.ClientRequestHandler;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.response.ResponseBuilder;
import com.calvodex.ads.fw.common.table.adapter.ClientTableDBDataAdapter;
import com.calvodex.ads.fw.common.table.adapter.ClientTableDataAdapter;
import com.calvodex.ads.fw.common.table.request.handler.BaseClientTableRequestHandler;
import com.calvodex.ads.fw.common.table.request.handler.ClientTableDBRequestHandler;
import com.calvodex.itsf.common.logcollection.logcollector.LCCommonDataProvider;
import com.calvodex.itsf.common.logcollection.logcollector.constants.LCPlatforms;
import com.calvodex.itsf.common.logcollection.logcollector.constants.LogCollectorStatus;
import com.calvodex.itsf.common.util.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogCollectorDataModel extends NodeListDataModel implements Serializable {

	/**
	 * These are keys of the response rows, formed as table name, underscore, column name.
	 */
	private static final String ELA_LOGCOLLECTOR_STATUS = "ELALogCollectors_STATUS";//No I18N
	private static final String ELA_LOGCOLLECTOR_ID = "ELALogCollectors_COLLECTOR_ID";//No I18N
	
	@Override
	public void selectColumnsForTable(ClientRequestHandler requestHandler, BaseClientTableRequestHandler tableRequestHandler, ClientTableDataAdapter tableDataAdapter) throws BaseStatusCode, JSONException {
		
		// Defining select query to retrieve collector & node info.
		SelectQuery selectQuery=new SelectQueryImpl(Table.getTable("ELALogCollectors"));//No I18N
        // Both joins are inner, so a collector appears only when its MACHINE_IDENTITY matches a
        // node info row and it also has an extended info row.
        selectQuery.addJoin(new Join("ELALogCollectors", "ELANetworkNodeInfo",  new String[]{"MACHINE_IDENTITY"},  new String[]{"NODE_INFO_ID"}, Join.INNER_JOIN)) ;//No I18N
        selectQuery.addJoin(new Join("ELALogCollectors", "ELALogCollectorExtndInfo", new String[]{"COLLECTOR_ID"}, new String[]{"COLLECTOR_ID"}, Join.INNER_JOIN)); //No I18N
        
        selectQuery.addSelectColumn(Column.getColumn("ELALogCollectors", "MACHINE_IDENTITY")); //No I18N
        selectQuery.addSelectColumn(Column.getColumn("ELALogCollectors", "TYPE_ID")); //No I18N
        selectQuery.addSelectColumn(Column.getColumn("ELANetworkNodeInfo", "NODE_INFO_ID")); //No I18N
        selectQuery.addSelectColumn(Column.getColumn("ELALogCollectors", "ERROR_CODE")); //No I18N
        selectQuery.addSelectColumn(Column.getColumn("ELALogCollectors", "STATUS")); //No I18N
        
        // To select the column to perform search & Sorting.
		((ClientTableDBDataAdapter) tableDataAdapter).setSelectQuery(selectQuery);
		super.selectColumnsForTable(requestHandler, tableRequestHandler, tableDataAdapter);
		return;
	}
	
	@Override
	protected Criteria getDefaultCriteria(ClientRequestHandler elarequestHandler, ClientTableDBRequestHandler requestHandler) throws BaseStatusCode {

		// Get the criteria which filters the log collectors based on collector type.
		Criteria criteria = new Criteria(Column.getColumn("ELALogCollectors","TYPE_ID"), LCCommonDataProvider.getRemoteNativeCollectorTypeID(), QueryConstants.EQUAL);//No I18N
		// Get the criteria which filters the log collectors based on status.
		criteria = criteria.and(new Criteria(Column.getColumn("ELALogCollectors","STATUS"), new int[]{LogCollectorStatus.WAITINGFORAPPROVAL.getStatus(), LogCollectorStatus.REJECTED.getStatus()}, QueryConstants.NOT_IN));
		
		// Get the criteria which filters the log collectors based on platform.
		LCPlatforms platform = LCPlatforms.getPlatform(requestHandler.getString("PLATFORM"));
		// PLATFORM is read as a string from the table request and mapped through LCPlatforms. Its
		// platform ID must equal the collector's PLATFORM_ID, on top of the type match and the
		// exclusion of collectors that are waiting for approval or rejected.
		criteria = criteria.and(new Criteria(Column.getColumn("ELALogCollectors","PLATFORM_ID"), platform.getPlatformId(), QueryConstants.EQUAL));
		return criteria;
	}
	
	@Override
	protected Criteria getFilterCriteria(ClientRequestHandler elarequestHandler, ClientTableDBRequestHandler requestHandler) throws BaseStatusCode {

		// If the requestHandler has the fields related to Log Collector
		// used to filter the result based on the fields.
		Criteria criteria = null;
		try {
			// When COLLECTOR_ID is present it must be a JSONArray, because a value of another type
			// throws ClassCastException, which is not caught here. When it is absent the method
			// returns null and no ID filter is built.
			JSONArray colID = (JSONArray)requestHandler.getOptObject("COLLECTOR_ID", null);//No I18N
			if(colID!=null){
				// For example, [3, 7] becomes COLLECTOR_ID IN (3, 7); a JSONException here is
				// printed and leaves the criteria null.
				criteria = new Criteria(Column.getColumn("ELALogCollectors", "COLLECTOR_ID"), JSONUtil.toLongArray(colID), QueryConstants.IN);//No I18N
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return criteria;
	}
	
	@Override
	public void postAction(ClientRequestHandler requestHandler, BaseClientTableRequestHandler tableRequestHandler, ResponseBuilder responseBuilder) throws BaseStatusCode {
		try {
			ArrayList<Long> liveCollectors = new ArrayList<>();
			JSONObject responseJson = responseBuilder.getResponseJson();
			// isNull is true both for a missing key and for a JSON null, so either case returns
			// without adding LIVE_LIST.
			if(responseJson.isNull("response")){
				return ;
			}
			JSONArray rows = responseJson.getJSONArray("response");
			for(int index = 0;index < rows.length();index++){
				JSONObject row = rows.getJSONObject(index);
				// A row whose status entry is not a JSON object, or that lacks STATUS_CODE, is
				// skipped.
				JSONObject colStatus = row.optJSONObject(ELA_LOGCOLLECTOR_STATUS);
				if(colStatus != null &&  colStatus.has("STATUS_CODE")){//No I18N
					LogCollectorStatus status = LogCollectorStatus.getLogCollectorStatus(colStatus.optInt("STATUS_CODE"));//No I18N
					// The fourteen states cover scheduled, requested or started install,
					// uninstall, upgrade, restart, start and stop actions, plus STARTING; every
					// other status leaves the collector out.
					if(status == LogCollectorStatus.FORCEUPGRADESCHEDULED || status == LogCollectorStatus.INSTALLACTIONSTARTED || status == LogCollectorStatus.INSTALLSCHEDULED
							|| status == LogCollectorStatus.RESTARTACTIONSCHEDULED || status == LogCollectorStatus.RESTARTACTIONSTARTED || status == LogCollectorStatus.UPGRADEACTIONSTARTED
							|| status == LogCollectorStatus.UPGRADEREQUESTRAISED || status == LogCollectorStatus.UPGRADESCHEDULED || status == LogCollectorStatus.STARTACTIONSCHEDULED
							|| status == LogCollectorStatus.STOPSCHEDULED || status == LogCollectorStatus.STARTING || status == LogCollectorStatus.STOPACTIONSTARTED
							|| status == LogCollectorStatus.UNINSTALLACTIONSTARTED || status == LogCollectorStatus.UNINSTALLSCHEDULED){
						// The ID comes from ELALogCollectors_COLLECTOR_ID; for example, a STARTING
						// row with ID 12 adds 12. If a matching row lacks the ID, getLong throws
						// and the action ends with status 7427.
						liveCollectors.add(row.getLong(ELA_LOGCOLLECTOR_ID));
					}
				}
			}
			// The list is added even when it is empty, so a response with a non-null response
			// array always carries LIVE_LIST.
			responseBuilder.addKeyPair("LIVE_LIST", liveCollectors);//No I18N
		} catch (JSONException e) {
			e.printStackTrace();
			throw BaseStatusCode.getBaseStatusCode(7427);
		}
	}

}
