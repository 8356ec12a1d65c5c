/*
 * Exposes the UserAccessAdapter methods as static calls, each forwarding its arguments to one
 * implementation that ObjectFactory supplies under the key USER_ACCESS_IMPL when the class first
 * loads. Permission answers and Criteria come straight from that shared instance, and a
 * BaseStatusCode it throws passes to the caller unchanged.
 */
package com.calvodex.itsf.common.factory;

import com.adventnet.ds.query.Criteria;
import com.calvodex.ads.fw.common.client.request.handler.ClientRequestHandler;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.table.request.handler.ClientTableDBRequestHandler;
import com.calvodex.ads.fw.common.util.ObjectFactory;

public class UserAccessHandler {

	public static final UserAccessAdapter USER_ACCESS_ADAPTER;
	static {
		UserAccessAdapter userAccess = null;
		try {
			userAccess = (UserAccessAdapter) ObjectFactory.getInstance().getImpl("USER_ACCESS_IMPL");
		} catch (Exception e) {
			e.printStackTrace();
		} 
		finally{
			// Set in finally so the final field is assigned once on every path; a failed lookup or
			// cast leaves it null after printing the trace, and each call below then throws
			// NullPointerException.
			USER_ACCESS_ADAPTER = userAccess;
		}
	}

	public static boolean isActionAllowed(ClientRequestHandler clientRequestHandler) {
		return USER_ACCESS_ADAPTER.isActionAllowed(clientRequestHandler);
	}

	public static boolean isUserAllowedForAdminAction(ClientRequestHandler clientRequestHandler) {
		return USER_ACCESS_ADAPTER.isUserAllowedForAdminAction(clientRequestHandler);
	}
	
	public static Criteria getDeviceCriteria(ClientRequestHandler clientRequestHandler, ClientTableDBRequestHandler tableRequestHandler, String qualifiedName, String joinKey, String columnName) throws BaseStatusCode {
		return USER_ACCESS_ADAPTER.getDeviceCriteria(clientRequestHandler, tableRequestHandler, qualifiedName, joinKey, columnName);
	}
	
	public static Criteria getDeviceCriteria(ClientRequestHandler clientRequestHandler, ClientTableDBRequestHandler tableRequestHandler) throws BaseStatusCode {
		return USER_ACCESS_ADAPTER.getDeviceCriteria(clientRequestHandler, tableRequestHandler);
	}
	
	public static Criteria getGroupCriteria(ClientRequestHandler clientRequestHandler, ClientTableDBRequestHandler tableRequestHandler) throws BaseStatusCode {
		return USER_ACCESS_ADAPTER.getGroupCriteria(clientRequestHandler, tableRequestHandler);
	}
}
