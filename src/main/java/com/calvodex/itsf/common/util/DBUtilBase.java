/*
 * Declares the database operations that DBUtilHandler forwards to: row counts by table and
 * criteria or by query, in int and long forms, raw and query execution, a custom view manager, and
 * a column maximum. DBUtilHandler obtains its implementation through ObjectFactory.
 */
package com.calvodex.itsf.common.util;

import com.adventnet.customview.CustomViewManager;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.calvodex.ads.fw.common.db.util.DBUtilAdapter;

import java.sql.Connection;
import java.sql.SQLException;

public interface DBUtilBase extends DBUtilAdapter {

    public int getCountInt(String tableName,Criteria crit);
    public long getCountLong(String tableName,Criteria crit);
    public int getTotalIntCount(SelectQuery passedQuery);
    public long getTotalCount(SelectQuery passedQuery);
    public long getTotalCountDirect(SelectQuery passedQuery);
    /**
     * There are two overloads. One takes raw SQL and returns a boolean; the other runs a built
     * SelectQuery on a Connection the caller supplies and returns a DataSet.
     */
    public boolean executeQuery(String sql);
    public DataSet executeQuery(SelectQuery selectQuery, Connection connection);
    public CustomViewManager getCustomViewManager();
    public Object getMax(String tableName,String columnName,long greaterThan) throws QueryConstructionException,SQLException;
}
