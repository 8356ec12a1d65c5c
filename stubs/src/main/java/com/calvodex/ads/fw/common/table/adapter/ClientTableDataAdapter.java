/* Stand-in for the maker's table engine: the data side of one table request (written from its callers in this project). */
package com.calvodex.ads.fw.common.table.adapter;

import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.table.TableUniqueIdentifier;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds what a data source needs to page and format the rows of one table for one user: the
 * table, the user's locale, time zone and date format, and the time range of the request.
 */
public abstract class ClientTableDataAdapter
{
	protected TableUniqueIdentifier tableIdentifier;
	protected Locale locale;
	protected TimeZone timeZone;
	protected String dateFormat;
	protected long startTIme;
	protected long endTime;

	public ClientTableDataAdapter(TableUniqueIdentifier tableIdentifier, Locale locale, TimeZone timeZone, String dateFormat) throws BaseStatusCode
	{
		this.tableIdentifier = tableIdentifier;
		this.locale = locale;
		this.timeZone = timeZone;
		this.dateFormat = dateFormat;
	}

	public TableUniqueIdentifier getTableIdentifier()
	{
		return tableIdentifier;
	}

	/**
	 * The number of rows the request matches, all pages together.
	 */
	public abstract long getTotalCount() throws BaseStatusCode;
}
