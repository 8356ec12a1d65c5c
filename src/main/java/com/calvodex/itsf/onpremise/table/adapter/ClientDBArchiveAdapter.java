/*
 * Contract for paging rows out of a database archive by select query, with a total row count for
 * the same query.
 */
package com.calvodex.itsf.onpremise.table.adapter;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.calvodex.ads.fw.util.CommonUtil;

import java.util.HashMap;
import java.util.LinkedList;

public interface ClientDBArchiveAdapter {
	/**
	 * Read once when the interface initializes, defaulting to 500; a non-numeric parameter value
	 * makes initialization fail with NumberFormatException.
	 */
	public static final int MAX_LIMIT = Integer.parseInt(CommonUtil.getProductParamValue("DB_ARCHIVE_MAX_LIMIT", "500"));
	public LinkedList<HashMap<Column, Object>> page(SelectQuery selectQuery, int start, int length) throws Exception;
	public long getTotalCount(SelectQuery selectQuery);
}
