/*
 * Serves a device table: it builds a query over Hosts joined to HostDetails, then picks further
 * joins and columns from the table named in the request's JSON "request" parameter. Row limits
 * come from getDefaultCriteria, which restricts rows to explicitly requested device IDs or else to
 * the devices the user may access, while filter, search and sort columns come from
 * DeviceBasedFilters. After the search, rows lose a false SNMP flag and may have report IDs
 * resolved. checkISAllowedAccess gates requests that name devices, and preAction hides the Actions
 * column from guest users.
 */
package com.calvodex.itsf.common.settings.model.database.device;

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
import com.calvodex.itsf.common.factory.ReportActionsHandler;
import com.calvodex.itsf.common.factory.UserAccessHandler;
import com.calvodex.itsf.common.settings.request.handlers.EmberRequestValidator;
import com.calvodex.itsf.common.util.StringUtil;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceBasedTableModel extends ClientTableDBModel implements Serializable{

	private static final Logger LOGGER = Logger.getLogger(DeviceBasedTableModel.class.getName());

	public void selectColumnsForTable(ClientRequestHandler requestHandler,BaseClientTableRequestHandler tableRequestHandler, ClientTableDataAdapter tableDataAdapter) throws BaseStatusCode, JSONException{
		// The "request" parameter must be a JSON string. TABLE_NAME defaults to an empty string,
		// so the equals("") test below detects that it is absent.
		JSONObject request = new JSONObject(requestHandler.getRequestParameter("request"));
		String tableName =   request.optString("TABLE_NAME","");
		// TABLE_ID is read only when no TABLE_NAME was given; for example {"TABLE_ID":2} becomes
		// SYSLOG_ADDED_DEVICES. Any other ID leaves tableName empty, so none of the branches below
		// match and only the base Hosts–HostDetails join is built.
		if(request.has("TABLE_ID") && tableName.equals("")){
			int tableID = request.getInt("TABLE_ID");
			if(tableID == 1) {
				tableName = "WINDOWS_ADDED_DEVICES";
			} else if(tableID == 2) {
				tableName = "SYSLOG_ADDED_DEVICES";
			}else if(tableID == 4) {
				tableName = "LOG_COLLECTION_TABLE";
			}
		}
		// Both joins here are inner, so a host with no HostDetails row never appears in any
		// variant.
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Hosts"));
		selectQuery.addJoin(new Join("Hosts","HostDetails", new String[]{"HOST_ID"}, new String[]{"HOST_ID"}, Join.INNER_JOIN));
		// Only the Windows variant joins node info for the HOST_NAME alias. Inner joins drop hosts
		// lacking node info or a collector.
		if(tableName.equalsIgnoreCase("WINDOWS_ADDED_DEVICES")) {
			selectQuery.addJoin(new Join("Hosts","ELANetworkNodeInfo", new String[]{"NODE_INFO_ID"}, new String[]{"NODE_INFO_ID"}, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("HostDetails","ELALogCollectors", new String[]{"SLID"}, new String[]{"COLLECTOR_ID"}, Join.INNER_JOIN));
			// The left join keeps hosts that have no SNMPTrapDevices row.
			selectQuery.addJoin(new Join("Hosts","SNMPTrapDevices", new String[]{"HOST_ID"}, new String[]{"HOST_ID"}, Join.LEFT_JOIN));
			selectQuery.addSelectColumn(Column.getColumn("Hosts", "HOST_ID","DEVICE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("ELANetworkNodeInfo", "NAME","HOST_NAME"));
			selectQuery.addSelectColumn(Column.getColumn("HostDetails", "HOST_ID","DEVICEDETAILS_ID"));
			selectQuery.addSelectColumn(Column.getColumn("ELALogCollectors", "COLLECTOR_ID","COLLECTOR_ID"));
			selectQuery.addSelectColumn(Column.getColumn("ELALogCollectors", "STATUS","COLLECTOR_STATUS"));
		}else if(tableName.equalsIgnoreCase("SYSLOG_ADDED_DEVICES")) {
			selectQuery.addJoin(new Join("Hosts","ELANetworkNodeInfo", new String[]{"NODE_INFO_ID"}, new String[]{"NODE_INFO_ID"}, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("HostDetails","ELALogCollectors", new String[]{"SLID"}, new String[]{"COLLECTOR_ID"}, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("Hosts","SNMPTrapDevices", new String[]{"HOST_ID"}, new String[]{"HOST_ID"}, Join.LEFT_JOIN));
			selectQuery.addSelectColumn(Column.getColumn("Hosts", "HOST_ID","DEVICE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("HostDetails", "HOST_ID","DEVICEDETAILS_ID"));
			selectQuery.addSelectColumn(Column.getColumn("ELALogCollectors", "COLLECTOR_ID","COLLECTOR_ID"));
			selectQuery.addSelectColumn(Column.getColumn("ELALogCollectors", "STATUS","COLLECTOR_STATUS"));
		} else if(tableName.equalsIgnoreCase("LOG_COLLECTION_TABLE")) {
			selectQuery.addJoin(new Join("HostDetails","ELALogCollectors", new String[]{"SLID"}, new String[]{"COLLECTOR_ID"}, Join.LEFT_JOIN));
			selectQuery.addSelectColumn(Column.getColumn("ELALogCollectors", "COLLECTOR_ID","COLLECTOR_ID"));
			selectQuery.addSelectColumn(Column.getColumn("ELALogCollectors", "STATUS","COLLECTOR_STATUS"));
			selectQuery.addJoin(new Join("Hosts","SNMPTrapDevices", new String[]{"HOST_ID"}, new String[]{"HOST_ID"}, Join.LEFT_JOIN));
			selectQuery.addSelectColumn(Column.getColumn("Hosts", "HOST_ID","DEVICE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("HostDetails", "HOST_ID","DEVICEDETAILS_ID"));
		}
		((ClientTableDBDataAdapter) tableDataAdapter).setSelectQuery(selectQuery);
		super.selectColumnsForTable(requestHandler,tableRequestHandler,tableDataAdapter);
	}

	@Override
	protected Criteria getFilterCriteria(ClientRequestHandler elarequestHandler, ClientTableDBRequestHandler requestHandler) {
		return DeviceBasedFilters.getDeviceFilterCriteria(elarequestHandler,requestHandler);
	}

	@Override
	protected Column getDefaultSearchColumn(ClientRequestHandler elarequestHandler, ClientTableDBRequestHandler requestHandler) {
		return DeviceBasedFilters.getDefaultSearchColumn();
	}

	@Override
	protected SortColumn getDefaultSortColumn(ClientRequestHandler elarequestHandler, ClientTableDBRequestHandler requestHandler) {
		return DeviceBasedFilters.getDefaultSortColumn();
	}

	@Override
	protected void postSearchAction(ClientRequestHandler requestHandler,ClientTableDBRequestHandler tableRequestHandler, ClientTableDBDataAdapter tableDataAdapter, ResponseBuilder responseBuilder) {
		try{
			// Runs only for DEVICE_ID requests. The offset is reset to 0, and the total count is
			// sent only when GET_TOTAL_COUNT's string reads "true" in any case. Exceptions are
			// printed, not rethrown.
			if(tableRequestHandler.containsParameter("DEVICE_ID")){
				tableRequestHandler.setOffset(0);
				Object opt = tableRequestHandler.getOptObject("GET_TOTAL_COUNT", null);
				if(opt != null && Boolean.valueOf(opt.toString())){
					responseBuilder.setCustomTotalCount(tableDataAdapter.getTotalCount());
				}
			}
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	@Override
	protected Criteria getDefaultCriteria(ClientRequestHandler requestHandler, ClientTableDBRequestHandler tableRequestHandler) throws BaseStatusCode {
		Criteria criteria =null ;
		try {
			// Requested IDs go into a HashSet, so duplicates collapse, and are resolved by
			// EmberRequestValidator into an IN match on HostDetails.HOST_ID. Without DEVICE_ID,
			// UserAccessHandler supplies the criteria. If an exception occurs before assignment,
			// the method returns null.
			if(tableRequestHandler.containsParameter("DEVICE_ID")){
				HashSet set = new HashSet(tableRequestHandler.getCustomValues("DEVICE_ID", "HostDetails", "HOST_ID", true));
				Set<Object> resolved = EmberRequestValidator.getResolvedDeviceList(set, requestHandler);
				criteria = new Criteria(Column.getColumn("HostDetails", "HOST_ID"), resolved.toArray(new Object[resolved.size()]), SelectQuery.IN);
			}
			else{
				criteria =  UserAccessHandler.getDeviceCriteria(requestHandler,tableRequestHandler);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return criteria;
	}

	@Override
	public JSONArray customizeSearchResults(ClientRequestHandler requestHandler, BaseClientTableRequestHandler tableRequestHandler,JSONArray resultJsonArray) throws BaseStatusCode {
		try {
			// A false SNMPTrapDevices_IS_ENABLED key is removed, so only true values reach the
			// client. A non-Boolean value throws, and the catch below stops processing the
			// remaining rows.
			for(int i=0; i < resultJsonArray.length(); i++) {
				JSONObject currentObj = resultJsonArray.getJSONObject(i);
				if(currentObj.has("SNMPTrapDevices_IS_ENABLED")) {
					boolean isSNMPDevice = (boolean)currentObj.get("SNMPTrapDevices_IS_ENABLED");
					if(!isSNMPDevice) {
						currentObj.remove("SNMPTrapDevices_IS_ENABLED");
					}
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		// RESOLVE_REPORT_ID must be present and true for the rows to pass through
		// ReportActionsHandler.
		if(tableRequestHandler.containsParameter("RESOLVE_REPORT_ID") && (Boolean) tableRequestHandler.getBoolean("RESOLVE_REPORT_ID")){
			return ReportActionsHandler.customizeSearchResults(resultJsonArray);
		}
		return resultJsonArray;
	}

	@Override
	protected boolean checkISAllowedAccess(ClientRequestHandler requestHandler,BaseClientTableRequestHandler tableRequestHandler) throws BaseStatusCode {
		try{
			// A request without DEVICE_ID is allowed. Otherwise the value is converted by
			// StringUtil.stringToLongArray with a comma separator and checked for delegation. Any
			// exception yields false.
			Object deviceID= tableRequestHandler.getOptObject("DEVICE_ID", null);
			if(deviceID == null){
				return true;
			}
			Long[] deviceIds = StringUtil.stringToLongArray(deviceID.toString(), ",");
			return EmberRequestValidator.isDeviceDelegated(requestHandler, deviceIds);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public void preAction(ClientRequestHandler clientRequestHandler,BaseClientTableRequestHandler tableRequestHandler,ResponseBuilder responseBuilder) throws BaseStatusCode
    {
		try
		{
			// For guests, COLUMNDEFINITION is rebuilt without entries whose DISPLAY_NAME is
			// exactly "Actions", matched case-sensitively. If TABLE_STRUCTURE, structure or
			// COLUMNDEFINITION is missing, the response stays unchanged. optString gives "" for a
			// missing DISPLAY_NAME, so such entries are kept.
			boolean isGuest = UserHandler.isGuest(clientRequestHandler.getUserID());
			if(isGuest)
			{
				JSONObject responseJson = responseBuilder.getResponseJson();
				if(responseJson.has("TABLE_STRUCTURE"))
				{
					JSONObject tableStructure = responseJson.getJSONObject("TABLE_STRUCTURE");
					if(tableStructure.has("structure"))
					{
						JSONObject structure = tableStructure.getJSONObject("structure");
						if(structure.has("COLUMNDEFINITION"))
						{
							JSONArray columnDefinitions = structure.getJSONArray("COLUMNDEFINITION");
							JSONArray columnDefs = new JSONArray();
							for(int i=0; i<columnDefinitions.length(); i++)
							{
								JSONObject columnDefinition = columnDefinitions.getJSONObject(i);
								if(!columnDefinition.optString("DISPLAY_NAME").equals("Actions"))
								{
									columnDefs.put(columnDefinition);
								}								
							}
							structure.put("COLUMNDEFINITION", columnDefs);
						}						
					}
				}				
			}		
		}
		catch(Exception e)
		{
			// Failures are logged at SEVERE and the response is returned as built so far.
			LOGGER.log(Level.SEVERE, "Exception occurred", e);
		}		
    }

}
