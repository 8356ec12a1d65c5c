/* Stand-in for the maker's persistence layer: builds a query of tables joined along their foreign keys (written from its callers in this project). */
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;

import java.util.List;

/**
 * Queries of whole rows of several tables, each table joined to the first one before it that a
 * foreign key relates it to.
 */
public class QueryConstructor {

	/** The tables INNER JOINed. */
	public static SelectQuery get(List<String> tableNames, Criteria criteria) throws DataAccessException {
		return DataAccess.query(tableNames, null, false, criteria);
	}

	/** The tables joined with LEFT JOIN where leftJoins[i] is true for table i, else INNER JOIN. */
	public static SelectQuery get(List<String> tableNames, boolean[] leftJoins, Criteria criteria) throws DataAccessException {
		return DataAccess.query(tableNames, leftJoins, false, criteria);
	}
}
