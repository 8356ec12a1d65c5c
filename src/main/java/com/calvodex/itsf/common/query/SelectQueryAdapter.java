/*
 * Declares the query-building contract used by SelectQueryHandler, which loads an implementation
 * under the key "QUERY_IMPL". Its methods fall into three kinds. Some build a SelectQuery with no
 * arguments. Some derive a Criteria from the two request handlers and may throw BaseStatusCode.
 * Others post-process a JSONArray of results. Only some of these methods have static wrappers in
 * SelectQueryHandler. The rest are reached through its public QUERY_ADAPTER field.
 */
package com.calvodex.itsf.common.query;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.calvodex.ads.fw.common.client.request.handler.ClientRequestHandler;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.table.request.handler.BaseClientTableRequestHandler;
import com.calvodex.ads.fw.common.table.request.handler.ClientTableDBRequestHandler;

import org.json.JSONArray;

public interface SelectQueryAdapter {
	
	public SelectQuery agentInstallDevicesQuery();
	
	public Criteria getDefaultCriteriaDomain(ClientRequestHandler elarequestHandler, ClientTableDBRequestHandler requestHandler) throws BaseStatusCode;
	
	/**
	 * Takes the raw result array plus a DNS name and an id alongside both handlers, and returns
	 * the array that callers pass on.
	 */
	public JSONArray convertResult(ClientRequestHandler elarequestHandler, ClientTableDBRequestHandler requestHandler, JSONArray resultJsonArray, String dns_name, Long amsId) throws BaseStatusCode;

	public SelectQuery agentInstallDevicesWorkgroupQuery();
	
	public Criteria getDefaultCriteriaWorkgroup(ClientRequestHandler elarequestHandler, ClientTableDBRequestHandler requestHandler) throws BaseStatusCode;
	
	/**
	 * Takes an existing Criteria and returns a Criteria, so callers should use the returned value.
	 */
	public Criteria removeDisallowedDevices(Criteria cdefault);

	public JSONArray customizeSearchResultFIM(BaseClientTableRequestHandler basehandler,JSONArray resultJSONArray);
	
	public Criteria getDefaultCriteriaAssociatedDevices(ClientRequestHandler clientHandler, ClientTableDBRequestHandler requestHandler) throws BaseStatusCode ;
	
	public SelectQuery defaultTechnicianTableQuery();
	
	public SelectQuery importedTechniciansTableQuery();
	
	public SelectQuery DomainUserDiscoveryTableQuery();

	public SelectQuery technicianLoginActivityTableQuery();

	public SelectQuery adUserSchedulesTableQuery();
	
	public SelectQuery corrScheduledReportsQuery();
	
	public SelectQuery defaultIISTableQuery();
	
	public SelectQuery scheduledReportsTableQuery();
	
	public SelectQuery complianceScheduleQuery();

	public SelectQuery otherApplicationServersQuery();
}
