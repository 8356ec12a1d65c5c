package com.calvodex.itsf.onpremise;

import com.calvodex.itsf.common.api.handlers.APIHandler;

import java.util.Map;

/**
 * The network API handler "n3" (NETWORKAPI_IMPL_N3) of APIUtils.handlersList. No line of the
 * program calls a handler of that list, so none of its requests is known.
 */
public class APIHandlerN3Impl implements APIHandler {

	@Override
	public Object getResult(Map<String, String[]> reqMap) {
		// Every request ends in UnsupportedOperationException; no result is returned.
		throw new UnsupportedOperationException();
	}
}
