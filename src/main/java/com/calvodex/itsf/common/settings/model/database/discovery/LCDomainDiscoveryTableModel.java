/*
 * Serves the log-collector view of domain discovery: a table of domain computers built on the
 * agent-install devices query, whose fetched rows are then checked for conflicts with
 * log-collector hosts of the same domain or of no domain. selectColumnsForTable installs that
 * query, getDefaultCriteria supplies the row filter, and customizeSearchResults post-processes the
 * rows. In postAction, the SELECTED host names are echoed back as CHECKED, optionally after
 * filterSelectedRows drops hosts already tied to another collector. The class holds no fields, so
 * each call works only from its request handlers.
 */
package com.calvodex.itsf.common.settings.model.database.discovery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.client.request.handler.ClientRequestHandler;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.response.ResponseBuilder;
import com.calvodex.ads.fw.common.table.adapter.ClientTableDBDataAdapter;
import com.calvodex.ads.fw.common.table.adapter.ClientTableDataAdapter;
import com.calvodex.ads.fw.common.table.request.handler.BaseClientTableRequestHandler;
import com.calvodex.ads.fw.common.table.request.handler.ClientTableDBRequestHandler;
import com.calvodex.itsf.common.logcollection.logcollector.LCCommonDataProvider;
import com.calvodex.itsf.common.query.SelectQueryHandler;
import com.calvodex.itsf.common.util.ITSFCommonUtil;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LCDomainDiscoveryTableModel extends DomainDiscoveryTableModel implements Serializable
{
		@Override
		public void selectColumnsForTable(ClientRequestHandler requestHandler, BaseClientTableRequestHandler tableRequestHandler, ClientTableDataAdapter tableDataAdapter) throws BaseStatusCode, JSONException
		{
				// The query is set on the adapter before the parent call so the parent works with
				// it; the cast requires a ClientTableDBDataAdapter, otherwise a ClassCastException
				// is thrown.
				SelectQuery selectQuery = SelectQueryHandler.agentInstallDevicesQuery();
				((ClientTableDBDataAdapter) tableDataAdapter).setSelectQuery(selectQuery);
				super.selectColumnsForTable(requestHandler,tableRequestHandler,tableDataAdapter);
		}

		@Override
		protected Criteria getDefaultCriteria(ClientRequestHandler elarequestHandler, ClientTableDBRequestHandler requestHandler) throws BaseStatusCode
		{
				// Row filtering is handed entirely to SelectQueryHandler's domain criteria, which
				// receives both handlers.
				return SelectQueryHandler.getDefaultCriteriaDomain(elarequestHandler,requestHandler);
		}

		@Override
		public JSONArray customizeSearchResults(ClientRequestHandler requestHandler, BaseClientTableRequestHandler tableRequestHandler,JSONArray resultJsonArray) throws BaseStatusCode
		{
				// The same DOMAIN_ID drives both the result conversion and the collector query
				// below, so the table rows and the conflict lookup refer to one domain.
				Long domainID = tableRequestHandler.getLong("DOMAIN_ID");
				resultJsonArray = (JSONArray) SelectQueryHandler.convertResult(requestHandler,(ClientTableDBRequestHandler) tableRequestHandler, resultJsonArray,
		                                                         "ELADomainComputerDetails_NAME",domainID);
				// Each log collector is joined to its host by MACHINE_IDENTITY = NODE_INFO_ID,
				// then to that host's node info and details; the inner joins drop collectors
				// missing any of these rows.
				SelectQueryImpl query = new SelectQueryImpl(Table.getTable("ELALogCollectors"));
				query.addSelectColumn(Column.getColumn("ELALogCollectors", "*"));
				query.addSelectColumn(Column.getColumn("HostDetails", "*"));
				query.addSelectColumn(Column.getColumn("Hosts", "*"));
				query.addSelectColumn(Column.getColumn("ELANetworkNodeInfo", "*"));
				query.addJoin(new Join("ELALogCollectors", "Hosts", new String[]{"MACHINE_IDENTITY"}, new String[]{"NODE_INFO_ID"}, Join.INNER_JOIN));
				query.addJoin(new Join("Hosts", "ELANetworkNodeInfo", new String[]{"NODE_INFO_ID"}, new String[]{"NODE_INFO_ID"}, Join.INNER_JOIN));
				query.addJoin(new Join("Hosts", "HostDetails", new String[]{"HOST_ID"}, new String[]{"HOST_ID"}, Join.INNER_JOIN));
				try
				{	
					// A node whose DOMAIN_ID is null also matches, so hosts not yet placed in any
					// domain still count. If building the criteria throws, the error is only
					// printed and the query runs with no criteria, over every joined collector.
					Criteria defaultCriteria =   new Criteria(Column.getColumn("ELANetworkNodeInfo", "DOMAIN_ID"), domainID, QueryConstants.EQUAL);
					defaultCriteria = defaultCriteria.or(new Criteria(Column.getColumn("ELANetworkNodeInfo", "DOMAIN_ID"), null, QueryConstants.EQUAL));
					query.setCriteria(defaultCriteria);
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				Column condnColum = Column.getColumn("Hosts","DNS_NAME");
				// Computer names under ELADomainComputerDetails_NAME are matched against
				// Hosts.DNS_NAME of the collector rows; the helper's return value is not used
				// here.
				ITSFCommonUtil.findConflictOverDiscoveryObject(resultJsonArray,"ELADomainComputerDetails_NAME","DNS_NAME",condnColum,query);
				try
				{
						for(int i=0;i<resultJsonArray.length();i++)
						{
								JSONObject temp = resultJsonArray.getJSONObject(i);
								// optLong falls back to the native type when the row has no usable
								// ELALogCollectors_TYPE_ID, so a row without collector data counts
								// as native; for example, a row lacking that key loses
								// ELANetworkNodeInfo_NAME, while a row with a non-native type
								// keeps it.
								Long type = (Long)temp.optLong("ELALogCollectors_TYPE_ID", LCCommonDataProvider.getNativeCollectorTypeID());
								if(type.equals(LCCommonDataProvider.getNativeCollectorTypeID()))
								{
										temp.remove("ELANetworkNodeInfo_NAME");
								}
						}
				}
				catch (Exception e)
				{
						// A failure part-way through is only printed, which leaves earlier rows
						// already stripped and later rows untouched, and the array is still
						// returned.
						e.printStackTrace();
				}
				return resultJsonArray;
		}
		// Drops the selected hosts that are already associated with a non-native collector
		private JSONArray filterSelectedRows(JSONArray selectedRowsArray) 
		{
				// An empty selection is returned as the same array instance, without running a
				// query.
				if(selectedRowsArray.length()<1)
				{
						return selectedRowsArray;
				}
				JSONArray filteredRows = new JSONArray();
				try 
				{
						String[] selectedRowsStr = new String[selectedRowsArray.length()];
						// The set merges duplicate names and does not keep the incoming order, so
						// the result lists each kept name once, in HashSet order.
						Set<String> selectedRows = new HashSet();
						Set<String> associatedRows = new HashSet();
						
						for(int i = 0;i <selectedRowsArray.length();i++)
						{
								selectedRowsStr[i] = selectedRowsArray.getString(i);
								selectedRows.add(selectedRowsArray.getString(i));
						}

			      SelectQueryImpl query = new SelectQueryImpl(Table.getTable("Hosts"));
			      query.addSelectColumn(Column.getColumn("HostDetails", "*"));
			      query.addSelectColumn(Column.getColumn("Hosts", "*"));
			      query.addJoin(new Join("Hosts", "HostDetails", new String[]{"HOST_ID"}, new String[]{"HOST_ID"},Join.INNER_JOIN));
			      // The IN list holds every selected name, and the criteria keep only hosts whose
			      // SLID is not the default native collector ID and not null; these are the hosts
			      // treated as associated.
			      Criteria criteria = new Criteria(Column.getColumn("Hosts", "HOST_NAME"),selectedRowsStr, QueryConstants.IN);
			      criteria =  criteria.and(new Criteria(Column.getColumn("HostDetails", "SLID"),LCCommonDataProvider.getDefaultnativeCollectorID(), QueryConstants.NOT_EQUAL)
				                                       .and(new Criteria(Column.getColumn("HostDetails","SLID"), null,QueryConstants.NOT_EQUAL)));
				    query.setCriteria(criteria);			    
				    DataObject doo = PersistenceHandler.getPersistence().get(query);
				    Iterator it = doo.getRows("Hosts");
				    while(it.hasNext())
				    {
				    		Row r = (Row)it.next();
				    		associatedRows.add((String)r.get("HOST_NAME"));
				    }
				    // This is a set difference: for example, selected {a, b, c} with b found
				    // associated leaves {a, c}.
				    selectedRows.removeAll(associatedRows);
				    for(String row :selectedRows)
				    {
				    		filteredRows.put(row);
				    }
				}
				catch (Exception e)
				{
						// On failure the error is only printed and whatever filteredRows holds is
						// returned, which is empty unless the failure came during the final put
						// loop.
						e.printStackTrace();
				}
				
				return filteredRows;
		}
		@Override
		public void postAction(ClientRequestHandler requestHandler, BaseClientTableRequestHandler tableRequestHandler, ResponseBuilder responseBuilder) throws BaseStatusCode 
		{
				boolean skipAlreadyAssociated = tableRequestHandler.getOptBoolean("SKIP_ALREADY_ASSOCIATED");
				JSONArray selectedRows = null;
				try
				{
						// SELECTED must be a JSON array string; a parse failure is printed and
						// rethrown as status code 65535.
						selectedRows = new JSONArray(tableRequestHandler.getString("SELECTED"));
						// With an empty selection nothing is appended, so the response carries no
						// CHECKED value.
						if(selectedRows.length()>0)
						{	
								if(skipAlreadyAssociated)
								{	
										responseBuilder.appendValue("CHECKED", filterSelectedRows(selectedRows));
								}
								else
								{
										responseBuilder.appendValue("CHECKED", selectedRows);
								}
						}
				} 
				catch (JSONException exception) 
				{
						exception.printStackTrace();
						throw BaseStatusCode.getBaseStatusCode(65535);
				}
		}
}
