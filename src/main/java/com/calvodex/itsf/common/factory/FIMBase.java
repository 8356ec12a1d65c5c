/*
 * Contract that FIMHandler forwards to, returning JSONObject details for given ids.
 */
package com.calvodex.itsf.common.factory;

import org.json.JSONObject;

public interface FIMBase {
    JSONObject getFIMDetail(Long resID, Long dataType);
    JSONObject getCollectorAuthDetails(Long collectorID);
}
