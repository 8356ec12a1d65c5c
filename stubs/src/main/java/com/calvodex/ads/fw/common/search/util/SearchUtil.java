/* Stand-in for the maker's log search: its feature switches (written from its callers in this project). */
package com.calvodex.ads.fw.common.search.util;

import com.calvodex.ads.fw.common.util.ObjectFactory;

/**
 * Optional parts of the search page, switched by the features SEARCH_tags and
 * SEARCH_field_selector (setting "feature.NAME=true").
 */
public class SearchUtil
{
	/**
	 * Whether logs can carry tags.
	 */
	public static boolean isTagEnabled()
	{
		return ObjectFactory.getInstance().getFeatureAdapter().isEnabled("SEARCH_tags");
	}

	/**
	 * Whether the user can pick the fields shown for each log.
	 */
	public static boolean isSsEnabled()
	{
		return ObjectFactory.getInstance().getFeatureAdapter().isEnabled("SEARCH_field_selector");
	}
}
