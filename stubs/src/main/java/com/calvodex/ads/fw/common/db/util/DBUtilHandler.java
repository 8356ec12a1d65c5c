/* Stand-in for the maker's framework database helpers (written from its callers in this project). */
package com.calvodex.ads.fw.common.db.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.sql.Connection;

public class DBUtilHandler {

	/**
	 * The number of rows of the table that match the criteria (all rows for null criteria).
	 *
	 * @throws IllegalStateException when the database cannot be read
	 */
	public static long getTotalCount(String tableName, Criteria criteria) {
		SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
		query.addSelectColumn(Column.getColumn(tableName, "*").count());
		query.setCriteria(criteria);
		try (Connection connection = RelationalAPI.getInstance().getConnection()) {
			DataSet result = RelationalAPI.getInstance().executeQuery(query, connection);
			try {
				return result.next() ? ((Number) result.getValue(1)).longValue() : 0L;
			} finally {
				result.close();
			}
		} catch (Exception e) {
			throw new IllegalStateException("Cannot count the rows of " + tableName, e);
		}
	}
}
