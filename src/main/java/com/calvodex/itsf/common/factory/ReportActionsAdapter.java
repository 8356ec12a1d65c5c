/*
 * Contract that ReportActionsHandler forwards search results to for customization.
 */
package com.calvodex.itsf.common.factory;

import org.json.JSONArray;

public interface ReportActionsAdapter {

    public JSONArray customizeSearchResults(JSONArray searchResults);
}
