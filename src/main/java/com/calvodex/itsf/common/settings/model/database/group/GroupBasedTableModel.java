/*
 * Supplies group-based host table behaviour. It picks a select query from the requested table name
 * or ID, scopes rows by GROUP_ID or the user's group access, and checks group delegation. It also
 * strips the Actions column for guest users. A subclass can put its own query on the adapter
 * first, since this class only fills an empty one.
 */
package com.calvodex.itsf.common.settings.model.database.group;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.calvodex.ads.fw.common.client.request.handler.ClientRequestHandler;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.response.ResponseBuilder;
import com.calvodex.ads.fw.common.table.adapter.ClientTableDBDataAdapter;
import com.calvodex.ads.fw.common.table.adapter.ClientTableDataAdapter;
import com.calvodex.ads.fw.common.table.model.ClientTableDBModel;
import com.calvodex.ads.fw.common.table.request.handler.BaseClientTableRequestHandler;
import com.calvodex.ads.fw.common.table.request.handler.ClientTableDBRequestHandler;
import com.calvodex.ads.fw.common.user.UserHandler;
import com.calvodex.itsf.common.factory.UserAccessHandler;
import com.calvodex.itsf.common.settings.request.handlers.EmberRequestValidator;
import com.calvodex.itsf.common.util.StringUtil;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupBasedTableModel extends ClientTableDBModel implements Serializable 
{
	private static final Logger LOGGER = Logger.getLogger(GroupBasedTableModel.class.getName());
	@Override
	public void selectColumnsForTable(ClientRequestHandler requestHandler, BaseClientTableRequestHandler tableRequestHandler, ClientTableDataAdapter tableDataAdapter) throws BaseStatusCode, JSONException
	{
		// The request parameter must be JSON. TABLE_NAME wins, and TABLE_ID is read only when no
		// name is given, mapping 6, 7 and 8 to the three names. Any other ID leaves the name
		// empty.
		JSONObject request =  new JSONObject(requestHandler.getRequestParameter("request"));
		String tableName = request.optString("TABLE_NAME","");
		if(request.has("TABLE_ID") && tableName.equals("")){
			int tableID = request.getInt("TABLE_ID");
			switch (tableID){
				case 6:
					tableName = "GROUP_MANAGEMENT_DETAILS"; break;
				case 7:
					tableName = "GROUP_ALL_DEVICE_LIST";     break;
				case 8:
					tableName = "GROUP_ADDED_DEVICE_LIST";   break;
			}
		}
		// This GROUP_ID-only query is kept for GROUP_MANAGEMENT_DETAILS and for any unknown or
		// empty name.
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("HostGroup"));
		selectQuery.addSelectColumn(Column.getColumn("HostGroup", "ID", "GROUP_ID"));

		switch(tableName){
			case "GROUP_MANAGEMENT_DETAILS":
				break;
			case "GROUP_ALL_DEVICE_LIST":
			case "GROUP_ADDED_DEVICE_LIST":
				// Both device lists share one query: mappings and hosts are left joined, node info
				// and details inner joined so hosts lacking either are not listed, and collectors
				// are left joined off HostDetails.
				selectQuery = new SelectQueryImpl(Table.getTable("HostGroup"));
				selectQuery.addJoin(new Join("HostGroup", "HostGroupMapping", new String[]{"ID"}, new String[]{"GROUPID"}, Join.LEFT_JOIN));
				selectQuery.addJoin(new Join("HostGroupMapping", "Hosts", new String[]{"HOSTID"}, new String[]{"HOST_ID"}, Join.LEFT_JOIN));
				selectQuery.addJoin(new Join("Hosts", "ELANetworkNodeInfo", new String[]{"NODE_INFO_ID"}, new String[]{"NODE_INFO_ID"}, Join.INNER_JOIN));
				selectQuery.addJoin(new Join("Hosts", "HostDetails", new String[]{"HOST_ID"}, new String[]{"HOST_ID"}, Join.INNER_JOIN));
				selectQuery.addJoin(new Join("HostDetails", "ELALogCollectors", new String[]{"SLID"}, new String[]{"COLLECTOR_ID"}, Join.LEFT_JOIN));
				selectQuery.addSelectColumn(Column.getColumn("ELALogCollectors", "COLLECTOR_ID", "COLLECTOR_ID"));
				selectQuery.addSelectColumn(Column.getColumn("HostGroupMapping", "GROUPID", "GROUPMAPPING_GROUP_ID"));
				selectQuery.addSelectColumn(Column.getColumn("Hosts", "HOST_ID", "DEVICE_ID"));
				selectQuery.addSelectColumn(Column.getColumn("Hosts", "HOST_NAME", "HOST_NAME"));
				selectQuery.addSelectColumn(Column.getColumn("HostDetails", "HOST_ID", "DEVICEDETAILS_ID"));
				selectQuery.addSelectColumn(Column.getColumn("ELALogCollectors", "STATUS", "COLLECTOR_STATUS"));
				break;
		}

		// Filling only an empty adapter query lets a query set earlier, such as the one from
		// FIMDeviceFilterModel, survive.
		if(((ClientTableDBDataAdapter) tableDataAdapter).getSelectQuery() == null) ((ClientTableDBDataAdapter) tableDataAdapter).setSelectQuery(selectQuery);
		super.selectColumnsForTable(requestHandler, tableRequestHandler, tableDataAdapter);
	}

	@Override
	protected Column getDefaultSearchColumn(ClientRequestHandler elarequestHandler, ClientTableDBRequestHandler requestHandler)
	{
		// Searching defaults to Hosts.HOST_NAME, whereas sorting defaults to the group name.
		return Column.getColumn("Hosts","HOST_NAME");
	}

	@Override
	protected SortColumn getDefaultSortColumn(ClientRequestHandler elarequestHandler, ClientTableDBRequestHandler requestHandler)
	{
		return new SortColumn(Column.getColumn("HostGroup", "NAME"), true);
	}


	@Override
	protected Criteria getDefaultCriteria(ClientRequestHandler requestHandler, ClientTableDBRequestHandler tableRequestHandler) throws BaseStatusCode
	{
		Criteria criteria = null;
		if (tableRequestHandler.containsParameter("GROUP_ID"))
		{
			// With GROUP_ID present, the request's values filter HostGroup.ID and the user's group
			// access criteria is not applied here.
			criteria = tableRequestHandler.getSQLCustomCriteria("GROUP_ID", "HostGroup", "ID", true);
		}
		else
		{
			criteria = UserAccessHandler.getGroupCriteria(requestHandler, tableRequestHandler);
		}
		return criteria;
	}

	@Override
	protected boolean checkISAllowedAccess(ClientRequestHandler requestHandler, BaseClientTableRequestHandler tableRequestHandler) throws BaseStatusCode
	{
		Object groupID = tableRequestHandler.getOptObject("GROUP_ID", null);
		if (groupID != null)
		{
			// GROUP_ID may be a comma-separated list: "3,7" becomes [3, 7], and access depends on
			// isGroupDelegated. Without GROUP_ID, access is allowed.
			Long[] deviceIds = StringUtil.stringToLongArray(groupID.toString(), ",");
			return EmberRequestValidator.isGroupDelegated(requestHandler, deviceIds);
		}
		return true;
	}
	@Override
	public void preAction(ClientRequestHandler clientRequestHandler, BaseClientTableRequestHandler tableRequestHandler, ResponseBuilder responseBuilder) throws BaseStatusCode {
		try {
			// Only guest users are affected. TABLE_STRUCTURE, structure and COLUMNDEFINITION must
			// each exist, or the response is left as is.
			boolean isGuest = UserHandler.isGuest(clientRequestHandler.getUserID());
			if (isGuest) {
				JSONObject responseJson = responseBuilder.getResponseJson();
				if (responseJson.has("TABLE_STRUCTURE")) {
					JSONObject tableStructure = responseJson.getJSONObject("TABLE_STRUCTURE");
					if (tableStructure.has("structure")) {
						JSONObject structure = tableStructure.getJSONObject("structure");
						if (structure.has("COLUMNDEFINITION")) {
							JSONArray columnDefinitions = structure.getJSONArray("COLUMNDEFINITION");
							// Rebuilds the array with every column except those whose DISPLAY_NAME
							// is exactly Actions, then puts it back in place.
							JSONArray columnDefs = new JSONArray();
							for (int i = 0; i < columnDefinitions.length(); i++) {
								JSONObject columnDefinition = columnDefinitions.getJSONObject(i);
								if (!columnDefinition.optString("DISPLAY_NAME").equals("Actions")) {
									columnDefs.put(columnDefinition);
								}
							}
							structure.put("COLUMNDEFINITION", columnDefs);
						}
					}
				}
			}
		} catch (Exception e) {
			// Errors are logged and swallowed, so the response goes out even if trimming fails.
			LOGGER.log(Level.SEVERE, "Exception occurred", e);
		}
	}
}
