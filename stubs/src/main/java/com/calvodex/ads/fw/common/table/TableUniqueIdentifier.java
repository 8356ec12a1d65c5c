/* Stand-in for the maker's table engine: the identity of one table request (written from its callers in this project). */
package com.calvodex.ads.fw.common.table;

import org.json.JSONObject;

/**
 * The table id of a request together with the request JSON it came with.
 */
public class TableUniqueIdentifier
{
	private final String uniqueId;
	private final JSONObject request;

	public TableUniqueIdentifier(String uniqueId, JSONObject request)
	{
		this.uniqueId = uniqueId;
		this.request = request;
	}

	public String getUniqueId()
	{
		return uniqueId;
	}

	public JSONObject getRequest()
	{
		return request;
	}
}
