/*
 * Lists the hosts reached from log collectors through their configured collections and formats,
 * and flags which listed host is the collector's own node. selectColumnsForTable attaches the
 * joined query to the table adapter before the inherited setup runs. getDefaultCriteria takes its
 * row filter from SelectQueryHandler. customizeSearchResults then walks the rows the framework
 * returns and adds a LOCAL_DEVICE boolean to each row in place.
 */
package com.calvodex.itsf.common.settings.model.database.logcollector;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.calvodex.ads.fw.common.client.request.handler.ClientRequestHandler;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.table.adapter.ClientTableDBDataAdapter;
import com.calvodex.ads.fw.common.table.adapter.ClientTableDataAdapter;
import com.calvodex.ads.fw.common.table.request.handler.BaseClientTableRequestHandler;
import com.calvodex.ads.fw.common.table.request.handler.ClientTableDBRequestHandler;
import com.calvodex.itsf.common.logcollection.logcollector.ITSFLogCollectorUtil;
import com.calvodex.itsf.common.logcollection.logcollector.LogCollectorDetails;
import com.calvodex.itsf.common.query.SelectQueryHandler;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LCAssociatedDeviceDataModel  extends NodeListDataModel implements Serializable {
	
	private static final Logger LOGGER = Logger.getLogger(LCAssociatedDeviceDataModel.class.getName());
	@Override
	public void selectColumnsForTable(ClientRequestHandler requestHandler, BaseClientTableRequestHandler tableRequestHandler, ClientTableDataAdapter tableDataAdapter) throws BaseStatusCode, JSONException {
		
		SelectQuery selectQuery=new SelectQueryImpl(Table.getTable("ELALogCollectors"));//No I18N
		selectQuery.addJoin(new Join("ELALogCollectors", "ELAConfiguredLogCollection",  new String[]{"COLLECTOR_ID"},  new String[]{"COLLECTOR_ID"},    Join.LEFT_JOIN)) ;//No I18N
		// Each inner join from here on drops rows that lack a match, so a host needs a node info
		// row, a host details row and at least one group mapping to appear.
		selectQuery.addJoin(new Join("ELAConfiguredLogCollection", "ELAConfiguredLogFormats", new String[]{"FORMAT_CONFIG_ID"}, new String[]{"FORMAT_CONFIG_ID"}, Join.INNER_JOIN)); //No I18N
		selectQuery.addJoin(new Join("ELAConfiguredLogFormats", "Hosts", new String[]{"DEVICE_ID"}, new String[]{"HOST_ID"}, Join.INNER_JOIN)); //No I18N
		selectQuery.addJoin(new Join("Hosts", "ELANetworkNodeInfo", new String[]{"NODE_INFO_ID"}, new String[]{"NODE_INFO_ID"}, Join.INNER_JOIN)); //No I18N
		selectQuery.addJoin(new Join("Hosts", "HostDetails", new String[]{"HOST_ID"}, new String[]{"HOST_ID"}, Join.INNER_JOIN)); //No I18N
		// A host mapped to several groups yields one row per group.
		selectQuery.addJoin(new Join("Hosts", "HostGroupMapping", new String[]{"HOST_ID"}, new String[]{"HOSTID"}, Join.INNER_JOIN)); //No I18N
		selectQuery.addJoin(new Join("HostGroupMapping" , "HostGroup", new String[]{"GROUPID"}, new String[]{"ID"}, Join.INNER_JOIN)); //No I18N

		
		// Columns with the same name in different tables get aliases such as COLLECTORID_1 and
		// COLLECTORID_2, so they stay distinct in the result.
		selectQuery.addSelectColumn(Column.getColumn("ELALogCollectors", "COLLECTOR_ID", "COLLECTORID_1")); //No I18N
		selectQuery.addSelectColumn(Column.getColumn("ELAConfiguredLogCollection", "COLLECTOR_ID", "COLLECTORID_2")); //No I18N
		selectQuery.addSelectColumn(Column.getColumn("ELAConfiguredLogCollection", "FORMAT_CONFIG_ID", "FORMAT_CONFIG_ID_1")); //No I18N
		selectQuery.addSelectColumn(Column.getColumn("ELAConfiguredLogCollection", "COLLECTION_CONFIG_ID")); //No I18N
		selectQuery.addSelectColumn(Column.getColumn("ELAConfiguredLogFormats", "FORMAT_CONFIG_ID", "FORMAT_CONFIG_ID_2")); //No I18N
		selectQuery.addSelectColumn(Column.getColumn("ELAConfiguredLogFormats", "DEVICE_ID")); //No I18N
		selectQuery.addSelectColumn(Column.getColumn("ELAConfiguredLogFormats", "FORMAT_ID")); //No I18N
		selectQuery.addSelectColumn(Column.getColumn("Hosts", "HOST_ID", "HOST_ID_1")); //No I18N
		selectQuery.addSelectColumn(Column.getColumn("Hosts", "NODE_INFO_ID", "NODE_INFO_ID_1")); //No I18N
		selectQuery.addSelectColumn(Column.getColumn("HostDetails", "HOST_ID", "HOST_ID_2")); //No I18N
		selectQuery.addSelectColumn(Column.getColumn("HostGroupMapping", "HOSTID")); //No I18N
		selectQuery.addSelectColumn(Column.getColumn("HostGroupMapping", "GROUPID")); //No I18N
		selectQuery.addSelectColumn(Column.getColumn("HostGroup", "ID", "GROUP_ID")); //No I18N

		
		
		// To select the column to perform search & Sorting.
		((ClientTableDBDataAdapter) tableDataAdapter).setSelectQuery(selectQuery);
		// The adapter must be a ClientTableDBDataAdapter or the cast above throws, and the query
		// is set on it before the inherited selectColumnsForTable runs.
		super.selectColumnsForTable(requestHandler, tableRequestHandler, tableDataAdapter);
		return;
	}
	
	@Override
	protected Criteria getDefaultCriteria(ClientRequestHandler elarequestHandler, ClientTableDBRequestHandler requestHandler) throws BaseStatusCode {

		// The filter comes entirely from SelectQueryHandler, and this class adds no condition of
		// its own.
		Criteria criteria=SelectQueryHandler.getDefaultCriteriaAssociatedDevices(elarequestHandler, requestHandler);
		
		return criteria;
	}
	
	@Override
	public JSONArray customizeSearchResults(ClientRequestHandler requestHandler, BaseClientTableRequestHandler tableRequestHandler, JSONArray resultJsonArray) throws BaseStatusCode {
		try {
			// The table request must carry COLLECTOR_ID, whose string form is parsed as a Long; a
			// missing or non-numeric value ends up in the catch below.
			Long colId = Long.valueOf(tableRequestHandler.getObject("COLLECTOR_ID").toString());//No I18N
			LogCollectorDetails lcDetails = ITSFLogCollectorUtil.getCollectorDetails(colId);
			for(int i = 0 ; i < resultJsonArray.length() ; i++) {
				JSONObject row = resultJsonArray.getJSONObject(i);
				// Flag the row that is the collector's own device
				Long nodeId = row.optLong("ELANetworkNodeInfo"+"_"+"NODE_INFO_ID", -1);
				// A node ID of zero or below is never treated as local; any other ID is compared
				// with the collector's serial ID using equals.
				if ( nodeId > 0 && lcDetails.getDeviceInfo().getSerialID().equals(nodeId)) {
					row.put("LOCAL_DEVICE", true);
				}else {
					row.put("LOCAL_DEVICE", false);
				}
			}
		} catch (Exception e) {
			// Any failure, including a null result from getCollectorDetails, is logged at INFO and
			// turned into status 65535; rows flagged before the failure keep their new key.
			LOGGER.log(Level.INFO, "Exception occurred while finalizing search response for table 574 with message {0}", e.getMessage());//No I18N
			throw BaseStatusCode.getBaseStatusCode(65535);
		}
		return resultJsonArray;
	}
}
