/*
 * Gives static access to a single SelectQueryAdapter that is looked up once when the class is
 * initialized. Each static method forwards its arguments unchanged and returns the adapter's
 * result. It adds no caching, checks or error handling of its own.
 */
package com.calvodex.itsf.common.query;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.calvodex.ads.fw.common.client.request.handler.ClientRequestHandler;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.table.request.handler.BaseClientTableRequestHandler;
import com.calvodex.ads.fw.common.table.request.handler.ClientTableDBRequestHandler;
import com.calvodex.ads.fw.common.util.ObjectFactory;

import org.json.JSONArray;

public class SelectQueryHandler {

	/**
	 * Public, so the adapter methods without a wrapper here are called on this field directly.
	 */
	public static final SelectQueryAdapter QUERY_ADAPTER;
	
	static {
		
		SelectQueryAdapter queryAdapter = null;
		
		try {
			
			// A failed lookup or a failed cast to SelectQueryAdapter both throw an Exception
			// subclass, so both land in the catch below.
			queryAdapter = (SelectQueryAdapter) ObjectFactory.getInstance().getImpl("QUERY_IMPL", new boolean[0]);
			
		} catch(Exception e) {
			
			e.printStackTrace();
			
		} finally {
			
			// Assigning in finally gives the final field exactly one value on both paths: the
			// adapter on success, null after a caught failure. The methods below therefore rely on
			// the lookup having succeeded.
			QUERY_ADAPTER = queryAdapter;
			
		}
	}
	
	public static SelectQuery agentInstallDevicesQuery() {
		
		return QUERY_ADAPTER.agentInstallDevicesQuery();
	}
	
	public static Criteria getDefaultCriteriaDomain(ClientRequestHandler elarequestHandler, ClientTableDBRequestHandler requestHandler) throws BaseStatusCode {
		
		return QUERY_ADAPTER.getDefaultCriteriaDomain(elarequestHandler, requestHandler);
	}
	
	public static JSONArray convertResult(ClientRequestHandler elarequestHandler, ClientTableDBRequestHandler requestHandler, JSONArray resultJsonArray, String dns_name, Long amsId) throws BaseStatusCode {
		
		return QUERY_ADAPTER.convertResult(elarequestHandler, requestHandler, resultJsonArray, dns_name, amsId);
	}
	
	public static SelectQuery agentInstallDevicesWorkgroupQuery() {
		
		return QUERY_ADAPTER.agentInstallDevicesWorkgroupQuery();
	}
	
	public static Criteria getDefaultCriteriaWorkgroup(ClientRequestHandler elarequestHandler, ClientTableDBRequestHandler requestHandler) throws BaseStatusCode {
		
		return QUERY_ADAPTER.getDefaultCriteriaWorkgroup(elarequestHandler, requestHandler);
	}
	
	public static Criteria removeDisallowedDevices(Criteria cdefault) {
		
		return QUERY_ADAPTER.removeDisallowedDevices(cdefault);
	}
	
	public static JSONArray customizeSearchResultFIM(BaseClientTableRequestHandler basehandler,JSONArray resultJSONArray) {
		
		return QUERY_ADAPTER.customizeSearchResultFIM(basehandler,resultJSONArray);
	}
	
	public static Criteria getDefaultCriteriaAssociatedDevices(ClientRequestHandler clientHandler, ClientTableDBRequestHandler requestHandler) throws BaseStatusCode {
		
		return QUERY_ADAPTER.getDefaultCriteriaAssociatedDevices(clientHandler, requestHandler);
	}

}
