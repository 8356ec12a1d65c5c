/*
 * Declares the access checks and query criteria that UserAccessHandler obtains from the
 * implementation ObjectFactory supplies: two yes-or-no permission tests per client request, and
 * Criteria builders for devices and groups that may signal failure with BaseStatusCode.
 */
package com.calvodex.itsf.common.factory;

import com.adventnet.ds.query.Criteria;
import com.calvodex.ads.fw.common.client.request.handler.ClientRequestHandler;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.table.request.handler.ClientTableDBRequestHandler;

public interface UserAccessAdapter {
	public boolean isActionAllowed(ClientRequestHandler clientRequestHandler);
	public boolean isUserAllowedForAdminAction(ClientRequestHandler clientRequestHandler);
	/**
	 * Unlike the two-argument form, this one also receives a qualified name, join key and column
	 * name.
	 */
	public Criteria getDeviceCriteria(ClientRequestHandler clientRequestHandler, ClientTableDBRequestHandler tableRequestHandler, String qualifiedName, String joinKey, String columnName) throws BaseStatusCode;
	public Criteria getDeviceCriteria(ClientRequestHandler clientRequestHandler, ClientTableDBRequestHandler tableRequestHandler) throws BaseStatusCode;
	public Criteria getGroupCriteria(ClientRequestHandler clientRequestHandler, ClientTableDBRequestHandler tableRequestHandler) throws BaseStatusCode;
}
