/*
 * Contract for API handlers that turn request parameter maps into results.
 */
package com.calvodex.itsf.common.api.handlers;

import java.util.Map;

public interface APIHandler {

	Object getResult(Map<String, String[]> reqMap);

}
