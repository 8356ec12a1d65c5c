/* Stand-in for the maker's log search: the settings of one search request (written from its callers in this project). */
package com.calvodex.ads.fw.common.search;

import java.util.TimeZone;

/**
 * How the hits of one search are shown: the user's date format and time zone, and the most logs
 * the search may count (limit, 0 for no limit) with whether the hits went past it.
 */
public class SearchRequest
{
	private final String dateTimeFormat;
	private final TimeZone timeZone;
	private final long limit;
	private boolean isLimitRestricted = false;

	public SearchRequest(String dateTimeFormat, TimeZone timeZone, long limit)
	{
		this.dateTimeFormat = dateTimeFormat;
		this.timeZone = timeZone;
		this.limit = limit;
	}

	public String getDateTimeFormat()
	{
		return dateTimeFormat;
	}

	public TimeZone getTimeZone()
	{
		return timeZone;
	}

	public long getLimit()
	{
		return limit;
	}

	/**
	 * True when more logs matched than the limit allows.
	 */
	public boolean getIsLimitRestricted()
	{
		return isLimitRestricted;
	}

	public void setIsLimitRestricted(boolean isLimitRestricted)
	{
		this.isLimitRestricted = isLimitRestricted;
	}
}
