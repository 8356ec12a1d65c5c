/*
 * Serves a table of hosts with their groups and log collectors. It swaps in a wider host query,
 * narrows rows by request flags, marks or names rows by collector, and echoes the chosen host IDs
 * back. The parent group model still runs after this class sets its query and criteria. It keeps
 * this query because it only fills an empty one.
 */
package com.calvodex.itsf.common.settings.model.database.fim;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.client.request.handler.ClientRequestHandler;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.response.ResponseBuilder;
import com.calvodex.ads.fw.common.table.adapter.ClientTableDBDataAdapter;
import com.calvodex.ads.fw.common.table.adapter.ClientTableDataAdapter;
import com.calvodex.ads.fw.common.table.request.handler.BaseClientTableRequestHandler;
import com.calvodex.ads.fw.common.table.request.handler.ClientTableDBRequestHandler;
import com.calvodex.itsf.common.factory.UserAccessHandler;
import com.calvodex.itsf.common.logcollection.logcollector.ITSFLogCollectorUtil;
import com.calvodex.itsf.common.logcollection.logcollector.LCCommonDataProvider;
import com.calvodex.itsf.common.logcollection.logcollector.LogCollectorDetails;
import com.calvodex.itsf.common.query.SelectQueryHandler;
import com.calvodex.itsf.common.settings.model.database.group.GroupBasedTableModel;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FIMDeviceFilterModel extends GroupBasedTableModel implements Serializable
{
	@Override
	public void selectColumnsForTable(ClientRequestHandler requestHandler, BaseClientTableRequestHandler tableRequestHandler, ClientTableDataAdapter tableDataAdapter) throws BaseStatusCode, JSONException{
		// The query must be on the adapter before the parent call, because the parent builds its
		// own query only when the adapter has none; this order makes the host and collector query
		// the one used.
		SelectQuery selectQuery = getDefaultSelectQuery();
		((ClientTableDBDataAdapter) tableDataAdapter).setSelectQuery(selectQuery);

		super.selectColumnsForTable(requestHandler, tableRequestHandler, tableDataAdapter);
	}

	/**
	 * Builds a new query on each call, so a caller may change it without touching other requests.
	 */
	public SelectQuery getDefaultSelectQuery()
	{
		// Groups and mappings use left joins and details and node info use inner joins, so a host
		// without details or node info is left out. Collector rows hang off HostDetails through a
		// left join.
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("HostGroup"));

		selectQuery.addJoin(new Join("HostGroup", "HostGroupMapping", new String[] {"ID"}, new String[] {"GROUPID"}, Join.LEFT_JOIN));
		selectQuery.addJoin(new Join("HostGroupMapping", "Hosts", new String[] {"HOSTID"}, new String[] {"HOST_ID"}, Join.LEFT_JOIN));
		selectQuery.addJoin(new Join("Hosts", "HostDetails", new String[] { "HOST_ID" }, new String[] { "HOST_ID" }, Join.INNER_JOIN));
		selectQuery.addJoin(new Join("Hosts", "ELANetworkNodeInfo", new String[] { "NODE_INFO_ID" }, new String[] { "NODE_INFO_ID" }, Join.INNER_JOIN));
		selectQuery.addJoin(new Join("HostDetails", "ELALogCollectors", new String[] { "SLID" }, new String[] { "COLLECTOR_ID" },   Join.LEFT_JOIN));

		selectQuery.addSelectColumn(Column.getColumn("ELANetworkNodeInfo", "NODE_INFO_ID", "NODE_INFO_ID"));
		selectQuery.addSelectColumn(Column.getColumn("HostGroup", "ID", "GROUP_ID"));
		selectQuery.addSelectColumn(Column.getColumn("HostGroupMapping", "GROUPID", "GROUPMAPPING_GROUP_ID"));
		selectQuery.addSelectColumn(Column.getColumn("Hosts", "HOST_ID", "DEVICE_ID"));
		selectQuery.addSelectColumn(Column.getColumn("Hosts", "HOST_NAME", "HOST_NAME"));
		selectQuery.addSelectColumn(Column.getColumn("HostDetails", "HOST_ID", "DEVICEDETAILS_ID"));
		selectQuery.addSelectColumn(Column.getColumn("HostDetails", "SLID", "SLID_1"));
		selectQuery.addSelectColumn(Column.getColumn("ELALogCollectors", "COLLECTOR_ID", "COLLECTOR_ID"));
		selectQuery.addSelectColumn(Column.getColumn("ELALogCollectors", "STATUS", "COLLECTOR_STATUS"));
		return selectQuery;
	}


	@Override
	protected Criteria getDefaultCriteria(ClientRequestHandler requestHandler, ClientTableDBRequestHandler tableRequestHandler) throws BaseStatusCode
	{
		// Starts from the user's device access criteria, which may be null. Each later filter
		// stands alone when nothing came before and is ANDed on otherwise, so no filter replaces
		// an earlier one.
		Criteria criteria = UserAccessHandler.getDeviceCriteria(requestHandler, tableRequestHandler);

		boolean isSkipAlreadyAssociated = tableRequestHandler.getOptBoolean("SKIP_ALREADY_ASSOCIATED");
		if (isSkipAlreadyAssociated == true)
		{
			// With SKIP_ALREADY_ASSOCIATED set, only hosts whose HostDetails.SLID equals the
			// default native collector ID are listed.
			criteria = (criteria == null) ? new Criteria(Column.getColumn("HostDetails", "SLID"), LCCommonDataProvider.getDefaultnativeCollectorID(), QueryConstants.EQUAL) : criteria.and(new Criteria(Column.getColumn("HostDetails", "SLID"), LCCommonDataProvider.getDefaultnativeCollectorID(), QueryConstants.EQUAL));
		}

		// A COLLECTOR_ID in the request hides hosts already on that collector: for COLLECTOR_ID 5,
		// rows with SLID 5 drop out.
		Long collectorID = tableRequestHandler.getOptLong("COLLECTOR_ID", null);
		if (collectorID != null)
		{
			criteria = (criteria == null) ? new Criteria(Column.getColumn("HostDetails", "SLID"), collectorID, QueryConstants.NOT_EQUAL) : criteria.and(new Criteria(Column.getColumn("HostDetails", "SLID"), collectorID, QueryConstants.NOT_EQUAL));
		}
		// SHOW_AGENTS limits rows to the configured Windows collector host IDs. If reading that
		// list throws DataAccessException, the trace is printed and only this filter is skipped.
		if (tableRequestHandler.getOptBoolean("SHOW_AGENTS")) {
			try {
				criteria = (criteria == null) ? new Criteria(Column.getColumn("HostDetails", "HOST_ID"), ITSFLogCollectorUtil.getConfiguredWinCollectorHostIds(), QueryConstants.IN) : criteria.and(new Criteria(Column.getColumn("HostDetails", "HOST_ID"), ITSFLogCollectorUtil.getConfiguredWinCollectorHostIds(), QueryConstants.IN));
			} catch (DataAccessException e) {
				e.printStackTrace();
			}
			
		}
		// Disallowed devices are stripped once all request filters are in place. The parent's
		// group criteria, from GROUP_ID or the user's group access, is ANDed last.
		criteria = SelectQueryHandler.removeDisallowedDevices(criteria);

		criteria = (criteria == null) ? super.getDefaultCriteria(requestHandler, tableRequestHandler) : criteria.and(super.getDefaultCriteria(requestHandler, tableRequestHandler));
		return criteria;
	}

	@Override
	public JSONArray customizeSearchResults(ClientRequestHandler requestHandler, BaseClientTableRequestHandler tableRequestHandler, JSONArray resultJsonArray) throws BaseStatusCode
	{
		try 
		{
			// Collector requests take their own path and return early, so customizeSearchResultFIM
			// never runs for them.
			boolean isCollectorReq = tableRequestHandler.getOptBoolean("IS_COLLECTOR_REQ");
			if(isCollectorReq) {

				List<LogCollectorDetails> logCollectorDetailsList = ITSFLogCollectorUtil.getAllConfiguredCollectors();
				// Holds the serial ID of each configured collector's device. A row whose node info
				// ID is in this set is flagged isCheckedDisabled.
				Set<Long> nodeIds = new HashSet<Long>();				
				logCollectorDetailsList.forEach(details -> nodeIds.add(details.getDeviceInfo().getSerialID()));				
				for(int i=0; i< resultJsonArray.length();i++){
					JSONObject temp = resultJsonArray.getJSONObject(i);
					
					// getLong throws when the key is missing; the outer catch then ends the loop,
					// leaving earlier rows already changed.
					Long nodeId = temp.getLong("ELANetworkNodeInfo_NODE_INFO_ID");
					if(nodeIds.contains(nodeId)) {
						temp.put("isCheckedDisabled",true);
					}
					// When HostDetails_SLID reads as boolean true, the name comes from the host's
					// associated agent. Otherwise, if the key is present, the name is that of the
					// configured collector whose ID equals the SLID, and no match leaves the name
					// unchanged.
					if(temp.optBoolean("HostDetails_SLID")) {
						temp.put("ELANetworkNodeInfo_NAME",ITSFLogCollectorUtil.getAssociatedAgentName(temp.getLong("HostDetails_HOST_ID")));
					} else if(temp.has("HostDetails_SLID")){
						logCollectorDetailsList.forEach(details -> {
							if(details.getCollector_id().equals(temp.optLong("HostDetails_SLID"))) { 
								try {
									temp.put("ELANetworkNodeInfo_NAME",details.getDeviceInfo().getName());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
				return resultJsonArray;
			}
			resultJsonArray = SelectQueryHandler.customizeSearchResultFIM(tableRequestHandler, resultJsonArray);	
		}
		catch (Exception exp)
		{
			// Any failure is printed and the array is returned as it stands, possibly partly
			// customized.
			exp.printStackTrace();
		}
		return resultJsonArray;
	}
	/**
	 * Keeps the selected host IDs that have HostDetails and whose SLID is the default native
	 * collector ID or null. An empty input comes back as the same array, and on error the IDs
	 * gathered so far are returned.
	 */
	private JSONArray filterSelectedRows(JSONArray selectedRows)
	{
		if(selectedRows.length() < 1) {
			return selectedRows;
		}
	
		JSONArray filteredRows = new JSONArray();

		try
		{
			String[] selectedRowsStr = new String[selectedRows.length()];
			for(int i=0;i<selectedRows.length();i++) {
				selectedRowsStr[i] = selectedRows.getString(i);
			}
			SelectQueryImpl query = new SelectQueryImpl(Table.getTable("Hosts"));
			query.addSelectColumn(Column.getColumn("HostDetails", "*"));
			query.addSelectColumn(Column.getColumn("Hosts", "*"));
			query.addJoin(new Join("Hosts", "HostDetails", new String[]{"HOST_ID"}, new String[]{"HOST_ID"}, Join.INNER_JOIN));

			Criteria criteria = new Criteria(Column.getColumn("Hosts", "HOST_ID"), selectedRowsStr, QueryConstants.IN);
			// The OR is grouped inside the AND, giving HOST_ID IN selection AND (SLID = default OR
			// SLID IS NULL). For ["4","9"], where host 9 is on another collector, only 4 is kept.
			criteria = criteria.and(new Criteria(Column.getColumn("HostDetails", "SLID"), LCCommonDataProvider.getDefaultnativeCollectorID(), QueryConstants.EQUAL).or(new Criteria(Column.getColumn("HostDetails", "SLID"), null, QueryConstants.EQUAL)));

			query.setCriteria(criteria);

			DataObject doo = PersistenceHandler.getPersistence().get(query);
			Iterator it = doo.getRows("Hosts");

			while (it.hasNext()) {
				Row r = (Row) it.next();
				filteredRows.put(r.get("HOST_ID"));
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return filteredRows;
	}

	@Override
	public void postAction(ClientRequestHandler requestHandler, BaseClientTableRequestHandler tableRequestHandler, ResponseBuilder responseBuilder) throws BaseStatusCode
	{
		boolean isSkipAlreadyAssociated = tableRequestHandler.getOptBoolean("SKIP_ALREADY_ASSOCIATED");
		try
		{
			// A failure reading or parsing SELECTED ends in status 65535; an empty selection
			// appends nothing.
			JSONArray selectedRows =  new JSONArray(tableRequestHandler.getString("SELECTED"));
			if (selectedRows.length() > 0)
			{
				if (isSkipAlreadyAssociated == true)
				{
					// Fails if COLLECTOR_ID is missing from the request
					tableRequestHandler.getLong("COLLECTOR_ID");
					responseBuilder.appendValue("CHECKED", filterSelectedRows(selectedRows));
				}
				else
				{
					responseBuilder.appendValue("CHECKED", selectedRows);
				}
			}
		}
		catch (JSONException | BaseStatusCode exception)
		{
			exception.printStackTrace();
			// JSON and status errors alike are rethrown as status 65535 after the trace prints.
			throw BaseStatusCode.getBaseStatusCode(65535);
		}
	}
}
