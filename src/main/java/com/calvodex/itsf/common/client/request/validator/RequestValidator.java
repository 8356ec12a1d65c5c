/*
 * Contract for deciding whether a user may perform an action on a parameter.
 */
package com.calvodex.itsf.common.client.request.validator;

import com.calvodex.ads.fw.common.response.BaseStatusCode;

public interface RequestValidator 
{
	abstract boolean isValidAction(Long userId,Object param)throws BaseStatusCode;
}
