package com.calvodex.itsf.common.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.logging.Logger;

public class RelationalAPIUtil implements RelationalAPIHandler {
	private static final Logger LOGGER = Logger.getLogger(RelationalAPIUtil.class.getName());

	/** 
	* This method helps to get the auto generated value for the particular table and column.
	*
	* @param tableName is the name of the table in which you want to generate ZERO-G value.
	* @param columnName is the name of the column which is used to generate ZERO-G value.
	*/
	public Object generateUniqueId(String tableName, String columnName) throws DataAccessException {
		Row row = new Row(tableName);
		DataAccess.generateValues(row);
		return row.get(columnName);
	}
	
	/** 
	* This method helps to get the row count.
	*
	* @param tableName is the name of the table name that's passed.
	* @param crit is the particular criteria that's passed and the SQL query is constructed based on this.
	*/
	public int getCountInt(String tableName, Criteria crit) {
		// -1 marks a missing count; a Long above Integer.MAX_VALUE wraps when narrowed to int.
		int count = -1;
		Object countObject = getCount(tableName, crit);
		if(countObject != null){
			if(countObject instanceof Integer){
				count = ((Integer) countObject).intValue();
			}else if(countObject instanceof Long){
				count = ((Long) countObject).intValue();
			}
		}
		return count;
	}
	
	/** 
	* This method helps to get the row count.
	*/
	public long getCountLong(String tableName, Criteria crit) {
		long count = -1;
		Object countObject = getCount(tableName, crit);
		if(countObject != null){
			if(countObject instanceof Integer){
				count = ((Integer) countObject).intValue();
			}else if(countObject instanceof Long){
				count = (Long) countObject;
			}
		}
		return count;
	}
	
	/**
	* This method helps to get the row count.
	*
	* @param passedQuery is the SQL query that's passed and the SQL query is constructed based on this.
	*/
	public int getTotalIntCount(SelectQuery passedQuery) {
		Object dummyValue = getTotalCountFromQuery(passedQuery,null,"*",false);
		// Throws NumberFormatException if the count exceeds the int range, for example 3000000000.
		return dummyValue == null ? -1 : Integer.parseInt(dummyValue.toString()) ;
	}
	
	/**
	* This method helps to get the row count.
	*/
	public long getTotalCount(SelectQuery passedQuery) {
		Object dummyValue = getTotalCountFromQuery(passedQuery,null,"*",false);
		return dummyValue == null ? -1 : Long.parseLong(dummyValue.toString()) ;
	}
	
	/**
	 * This method helps to get the row count.
	 */
	public long getTotalCountDirect(SelectQuery passedQuery) {
		Object dummyValue = getCount(passedQuery);
		return dummyValue == null ? -1 : Long.parseLong(dummyValue.toString()) ;
	}
	
	/**
	 * Execute the SELECT / UPDATE query without returning the result set.
	 * @param sql is the select query.
	 * */
	public boolean executeQuery(String sql){
		boolean status = true;
		RelationalAPI rapi = RelationalAPI.getInstance();
		Connection con = null;
		Statement stmt = null;
		try {
			con = rapi.getConnection();
			stmt = con.createStatement();
			LOGGER.fine("Dumping the file with sql : " + sql);
			int recordCount = stmt.executeUpdate(sql);
			LOGGER.info("Uploaded recordCount : "+recordCount);
		} catch (Exception exp) {
			status = false;
			LOGGER.info("Exception while execute query : " + exp.getMessage());
		} finally {
			closeStmtAndConnection(stmt, con);
		}
		return status;
	}
	
	/**
	 * Execute the SELECT query and return the dataset.
	 * @param sql is the select query.
	 * */
	public DataSet executeQuery(SelectQuery sql, Connection connection){
		RelationalAPI rapi = RelationalAPI.getInstance();
		try {
			// The caller's connection is used; only when none is passed is one taken from the pool.
			connection = connection != null ? connection : rapi.getConnection();
			return RelationalAPI.getInstance().executeQuery(sql, connection);
		} catch (Exception exp) {
			LOGGER.info("Exception while execute query : " + exp.getMessage());
			// No DataSet holds the connection taken above, so it is given back here.
			closeStmtAndConnection(null, connection);
		}
		return null;
	}
	
	/**
	 * Execute the SELECT query and return the dataset.
	 * @param sql is the select query.
	 * */
	public DataSet executeQuery(String sql, Connection connection){
		RelationalAPI rapi = RelationalAPI.getInstance();
		try {
			connection = connection != null ? connection : rapi.getConnection();
			return RelationalAPI.getInstance().executeQuery(sql, connection);
		} catch (Exception exp) {
			LOGGER.info("Exception while execute query : " + exp.getMessage());
			// No DataSet holds the connection taken above, so it is given back here.
			closeStmtAndConnection(null, connection);
		}
		return null;
	}
	
	/**
	 * Not implemented; always returns 0.
	 */
	public long getRowCount(SelectQuery query){
		return 0L;
	}
	
	public long getTotalCount(SelectQuery passedQuery, String tableName, String columnName, boolean isDistinct) {
		Object dummyValue = getTotalCountFromQuery(passedQuery,tableName,columnName, isDistinct);
		return dummyValue == null ? -1 : Long.parseLong(dummyValue.toString()) ;
	}

	/**
	 * Returns an instance of <code>RelationalAPI</code> class
	 * @return RelationalAPI
	 */
	public RelationalAPI getRelationalAPI(){
		return RelationalAPI.getInstance();
	}
	
	/**
	 * Returns the raw count value, or null when the query fails inside getCount; a null query
	 * throws IllegalArgumentException.
	 */
	public static Object getTotalCountFromQuery(SelectQuery passedQuery, String tableName, String columnName, boolean isDistinct) {
		if(passedQuery == null ) {
			throw new IllegalArgumentException("Invalid  parameter");
		}
		// The caller's query is cloned so that stripping its sort and select columns below does
		// not change the query the caller still holds.
		SelectQuery selectQuery = (SelectQuery)passedQuery.clone();
		// Sort columns are removed because ordering has no effect on an aggregate count and would
		// only add work to the generated SQL.
		ArrayList<SortColumn> sortColumns = (ArrayList)selectQuery.getSortColumns();
		
		for(SortColumn column : sortColumns){
			selectQuery.removeSortColumn(column);
		}
		
		// Every original select column is dropped so the single count column added next is the
		// only value in the result, which getCount reads as column 1.
		ArrayList<Column> selectColumns = (ArrayList)selectQuery.getSelectColumns();
		
		for(Column column : selectColumns){
			selectQuery.removeSelectColumn(column);
		}
		if(isDistinct){
			// With isDistinct, duplicate values of the column are counted once; a null tableName
			// with "*" counts all rows.
			selectQuery.addSelectColumn(Column.getColumn(tableName, columnName).distinct().count());
		}else{
			selectQuery.addSelectColumn(Column.getColumn(tableName, columnName).count());
		}
		
		Object countObject = getCount(selectQuery);
		return countObject;
	}

	/**
	 * Counts rows of one table matching crit, with null criteria counting every row; returns -1
	 * only when building the query throws, and null when running it fails.
	 */
	public static Object getCount(String tableName, Criteria crit){
		Connection connection = null;
		DataSet dataSet = null;
		Object count = -1;
		try {
			SelectQuery sq = new SelectQueryImpl(Table.getTable(tableName));
			Column countColumn = Column.getColumn(null, "*");
			sq.addSelectColumn(countColumn.count());
			sq.setCriteria(crit);
			return getCount(sq);
		}  
		catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeResultSetOrDataSet(null, dataSet);
			closeStmtAndConnection(null, connection);
		}
		return count;
	}

	/**
	 * Reads the first column of the first row, so the query must select exactly one aggregate
	 * value; returns null on query or SQL failure.
	 */
	public static Object getCount(SelectQuery selectQuery) {
		Connection conn = null;
		Object count = null;
		DataSet ds = null;
		try{
			RelationalAPI relapi =  RelationalAPI.getInstance();
			conn = relapi.getConnection();
			ds = relapi.executeQuery(selectQuery,conn);
			// An aggregate without grouping always yields one row, so the result of next() is not
			// checked.
			ds.next();
			count = ds.getValue(1);
		}
		catch(QueryConstructionException e){
			e.printStackTrace();
		}
		catch(SQLException e){
			e.printStackTrace();
		}finally{
			closeResultSetOrDataSet(null, ds);
			closeStmtAndConnection(null, conn);
		}
		return count;
	}
	
	public Object getMax(String tableName, String columnName, long greaterThan) throws QueryConstructionException, SQLException {
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(tableName));
		selectQuery.addSelectColumn(Column.getColumn(tableName, columnName).maximum());
		// GREATER_THAN is passed as the comparison for greaterThan, so only values on the
		// filtered side of that bound take part in the maximum.
		Criteria criteria = (new Criteria(Column.getColumn(tableName, columnName), greaterThan, QueryConstants.GREATER_THAN));
		selectQuery.setCriteria(criteria);
		return getRawCount(selectQuery);
	}

	/**
	 * Unlike getCount, the query is first turned into SQL text by the database adapter and then
	 * run as a string.
	 */
	public static Object getRawCount(SelectQuery selectQuery) {
		Connection conn = null;
		Object count = null;
		DataSet ds = null;
		try{
			RelationalAPI relapi =  RelationalAPI.getInstance();
			conn = relapi.getConnection();
			String query = relapi.getDBAdapter().getSQLGenerator().getSQLForSelect(selectQuery);
			ds = relapi.executeQuery(query,conn);
			ds.next();
			count = ds.getValue(1);
		}
		catch(QueryConstructionException e){
			e.printStackTrace();
		}
		catch(SQLException e){
			e.printStackTrace();
		}finally{
			closeResultSetOrDataSet(null, ds);
			closeStmtAndConnection(null, conn);
		}
		return count;
	}

	/**
	 * Each close is attempted on its own so a failure closing the statement still lets the
	 * connection close; null arguments are skipped.
	 */
	public static void closeStmtAndConnection(Statement stmt, Connection con) {
        try {
            if(null != stmt) {
                stmt.close();
            }
        } catch (Exception exp) {
        	LOGGER.info("Exception while closing the statement");
        }
		
		try {
            if(null != con) {
                con.close();
            }
        } catch (Exception exp) {
        	LOGGER.info("Exception while closing the connection");
        }
	}
	
	public static void closeResultSetOrDataSet(ResultSet rs,DataSet ds){
		try {
            if(null != rs) {
                rs.close();
            }
        } catch (Exception exp) {
        	LOGGER.info("Exception while closing Resultset");
        }
		try {
            if(null != ds) {
                ds.close();
            }
        } catch (Exception exp) {
        	LOGGER.info("Exception while closing DataSet");
        }
	}
}
