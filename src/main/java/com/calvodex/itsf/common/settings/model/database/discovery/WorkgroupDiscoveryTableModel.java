/*
 * Defines the base workgroup discovery table: rows come from ELAWorkgroupComputerDetails, limited
 * to the request's WORKGROUP_ID and searched and sorted on NAME. selectColumnsForTable installs
 * its own query only when the adapter has none, so a subclass that sets a query first keeps it.
 * preAction puts the workgroup's discovery status into the response, and customizeSearchResults
 * checks listed names for conflicts with Windows network nodes of the same workgroup or of none.
 * preAction, customizeSearchResults and getFilterCriteria each read WORKGROUP_ID from their
 * request handler.
 */
package com.calvodex.itsf.common.settings.model.database.discovery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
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
import com.calvodex.itsf.common.discovery.DiscoveryUtilHandler;
import com.calvodex.itsf.common.util.ITSFCommonUtil;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

public class WorkgroupDiscoveryTableModel extends ClientTableDBModel implements Serializable
{
		public void selectColumnsForTable(ClientRequestHandler requestHandler, BaseClientTableRequestHandler tableRequestHandler, ClientTableDataAdapter tableDataAdapter) throws BaseStatusCode, JSONException
		{
				// This fallback query selects only WORKGROUP_ID, aliased to the same name.
				SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ELAWorkgroupComputerDetails"));
				selectQuery.addSelectColumn(Column.getColumn("ELAWorkgroupComputerDetails", "WORKGROUP_ID","WORKGROUP_ID"));	
				// The null check lets a query set before the parent call win, such as the
				// agent-install query set by the log-collector subclass.
				if(((ClientTableDBDataAdapter) tableDataAdapter).getSelectQuery()==null)
				{
						((ClientTableDBDataAdapter) tableDataAdapter).setSelectQuery(selectQuery);
				}
				super.selectColumnsForTable(requestHandler,tableRequestHandler,tableDataAdapter);
		}

		@Override
		public void preAction(ClientRequestHandler requestHandler, BaseClientTableRequestHandler tableRequestHandler, ResponseBuilder responseBuilder) throws BaseStatusCode 
		{
				Long workgroupId = (Long) tableRequestHandler.getLong("WORKGROUP_ID");
				// The status comes from DiscoveryUtilHandler with the fixed arguments 2 and 8, the
				// workgroup id and the caller's locale; nothing else is written to the response
				// here.
				responseBuilder.setStatus(DiscoveryUtilHandler.getObjectsDiscoveryStatus(2, 8, workgroupId, requestHandler.getLocale()));
		}

		@Override
		public JSONArray customizeSearchResults(ClientRequestHandler requestHandler, BaseClientTableRequestHandler tableRequestHandler,JSONArray resultJsonArray) throws BaseStatusCode
		{
				// Node info is joined to its hosts and their details; the inner joins drop nodes
				// that lack a host or a details row.
				SelectQueryImpl query = new SelectQueryImpl(Table.getTable("ELANetworkNodeInfo"));
				query.addSelectColumn(Column.getColumn("ELANetworkNodeInfo", "*"));
				query.addSelectColumn(Column.getColumn("Hosts", "*"));
				query.addSelectColumn(Column.getColumn("HostDetails", "*"));
				query.addJoin(new Join("ELANetworkNodeInfo", "Hosts", new String[]{"NODE_INFO_ID"}, new String[]{"NODE_INFO_ID"}, Join.INNER_JOIN));
				query.addJoin(new Join("Hosts", "HostDetails", new String[]{"HOST_ID"}, new String[]{"HOST_ID"}, Join.INNER_JOIN));
				Long workgroupId = tableRequestHandler.getLong("WORKGROUP_ID");
				// Nodes of this workgroup or of no workgroup.
				Criteria defaultCriteria =   new Criteria(Column.getColumn("ELANetworkNodeInfo", "WORKGROUP_ID"), workgroupId, QueryConstants.EQUAL);
				defaultCriteria = (defaultCriteria.or(new Criteria(Column.getColumn("ELANetworkNodeInfo", "WORKGROUP_ID"), null, QueryConstants.EQUAL)));
				// The AND wraps the whole OR above, giving (workgroup match or null workgroup) and
				// TYPE = Windows, so non-Windows hosts never take part in the conflict check.
				defaultCriteria = (defaultCriteria.and(new Criteria(Column.getColumn("HostDetails", "TYPE"), "Windows", QueryConstants.EQUAL)));
				query.setCriteria(defaultCriteria);				
				Column condnColum = Column.getColumn("ELANetworkNodeInfo","NAME");
				// Listed names under ELAWorkgroupComputerDetails_NAME are compared with
				// ELANetworkNodeInfo.NAME, and the helper's result is returned as the table data.
				return ITSFCommonUtil.findConflictOverDiscoveryObject(resultJsonArray,"ELAWorkgroupComputerDetails_NAME","NAME",condnColum,query);
		}

		@Override
		protected Criteria getFilterCriteria(ClientRequestHandler elarequestHandler, ClientTableDBRequestHandler requestHandler) throws BaseStatusCode 
		{
				Long workgroupId = requestHandler.getLong("WORKGROUP_ID");
				// This criteria limits the table rows to the requested workgroup.
				return new Criteria(Column.getColumn("ELAWorkgroupComputerDetails", "WORKGROUP_ID"), workgroupId, QueryConstants.EQUAL);
		}

		@Override
		protected Column getDefaultSearchColumn(ClientRequestHandler elarequestHandler, ClientTableDBRequestHandler requestHandler) throws BaseStatusCode 
		{
				// Free-text search runs on the computer NAME column, which is also the default
				// sort key below.
				return Column.getColumn("ELAWorkgroupComputerDetails", "NAME");
		}

		@Override
		protected SortColumn getDefaultSortColumn(ClientRequestHandler elarequestHandler, ClientTableDBRequestHandler requestHandler) throws BaseStatusCode 
		{
				return new SortColumn(Column.getColumn("ELAWorkgroupComputerDetails", "NAME"),true);
		}
}
