/* Stand-in for the maker's table engine: how a search value is matched (written from its callers in this project). */
package com.calvodex.ads.fw.common.table.constants;

public enum SearchCondition
{
	/**
	 * The value contains the search text, ignoring case.
	 */
	CONTAINS_IGNORE_CASE
}
