package com.calvodex.itsf.common.util;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccessException;
import com.calvodex.ads.fw.common.db.RelationalAPIAdapter;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Count, query, id and max operations on top of RelationalAPIAdapter.
 */
public interface RelationalAPIHandler extends RelationalAPIAdapter{

	/**
	   * Get row count of a table
	   * @param tableName - Table name
	   * @param criteria - criteria
	   *
	   * @return count of the table
	   *
	  */
	public int getCountInt(String tableName, Criteria criteria);

	  /**
	   * Get row count of a table
	   * @param tableName - Table name
	   * @param criteria - criteria
	   *
	   * @return count of the table
	   *
	  */
	public long getCountLong(String tableName, Criteria criteria);

	  /**
	  * Get Total Count.
	  * @param sqQuery SelectQuery.
	  * @return int count.
	  **/
	public int getTotalIntCount(SelectQuery sqQuery);

	  /**
	  * Get Total Count.
	  * @param sqQuery SelectQuery.
	  * @return long total count.
	 **/
	public long getTotalCount(SelectQuery sqQuery);

	 /**
	  * directly gets the total count of the given SelectQuery object.
	  * @param totalCountSelQuery SelectQuery of which count we want.
	  * @return long count.
	  */
	public long getTotalCountDirect(SelectQuery totalCountSelQuery);

	  /**
	   * Execute normal query.
	   * @param query Query.
	   * @return Query excution status.
	  **/
	public boolean executeQuery(String query);

	  /**
	   * To execute the select query using the given connection
	   * @param selectQuery
	   * @param connection
	   * @return
	   */
	public DataSet executeQuery(SelectQuery selectQuery,Connection connection);

	  /**
	   * Generate unique identifier for row.
	   * @param tableName Table name
	   * @param primaryKeyColumn Primary key column name.
	   * @return Object object id.
	   * @throws DataAccessException
	   */
	public Object generateUniqueId(String tableName, String primaryKeyColumn) throws DataAccessException;

	  /**
	   * To get the max value of a column based on a criteria
	   * @param tableName
	   * @param columnName
	   * @param criteriaAsLong
	   * @return
	   * @throws QueryConstructionException
	   * @throws SQLException
	   */
	public Object getMax(String tableName, String columnName, long criteriaAsLong) throws QueryConstructionException, SQLException;
}
