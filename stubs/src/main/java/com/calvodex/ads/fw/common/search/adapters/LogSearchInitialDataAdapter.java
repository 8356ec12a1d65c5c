/* Stand-in for the maker's log search: the product's part in the search page's initial data (written from its callers in this project). */
package com.calvodex.ads.fw.common.search.adapters;

import org.json.JSONObject;

public interface LogSearchInitialDataAdapter
{
	/**
	 * Data of a product component shown on the search page, or null.
	 */
	public JSONObject getCustomComponentData(String renderTo) throws Exception;

	/**
	 * The options of the search page.
	 */
	public JSONObject getDefaultValues() throws Exception;

	/**
	 * Changes the initial data ({"CUSTOM_COMPONENTS": {...}, "OPTIONS": {...}}) before it is sent.
	 */
	public void customiseInitialData(JSONObject initialData) throws Exception;
}
