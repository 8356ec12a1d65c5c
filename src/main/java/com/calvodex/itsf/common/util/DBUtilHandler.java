/*
 * Gives static access to a single DBUtilBase implementation, resolved once when the class
 * initializes and shared by every call. Each method forwards its arguments unchanged and returns
 * the implementation's result.
 */
package com.calvodex.itsf.common.util;

import com.adventnet.customview.CustomViewManager;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.calvodex.ads.fw.common.util.ObjectFactory;

import java.sql.Connection;
import java.sql.SQLException;

public class DBUtilHandler {

    private static final DBUtilBase DBUTIL_ADAPTER;

    static {
        // The local variable lets the blank final field be assigned exactly once in the finally
        // block, whether resolution succeeds or fails.
        DBUtilBase dbUtilBase=null;
        try {
            // Resolved from ObjectFactory under the DBUTIL_IMPL key. A lookup failure, or an
            // implementation that is not a DBUtilBase, is caught and printed and leaves the field
            // null. After that, every forwarding method throws NullPointerException.
            dbUtilBase = (DBUtilBase) ObjectFactory.getInstance().getImpl("DBUTIL_IMPL");
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            DBUTIL_ADAPTER=dbUtilBase;
        }
    }

    public static int getCountInt(String tableName, Criteria crit) {
        return DBUTIL_ADAPTER.getCountInt(tableName,crit);
    }

    public static long getCountLong(String tableName, Criteria crit) {
        return DBUTIL_ADAPTER.getCountLong(tableName,crit);
    }

    public static int getTotalIntCount(SelectQuery passedQuery) {
        return DBUTIL_ADAPTER.getTotalIntCount(passedQuery);
    }

    public static long getTotalCount(SelectQuery passedQuery) {
        return DBUTIL_ADAPTER.getTotalCount(passedQuery);
    }

    public static long getTotalCountDirect(SelectQuery passedQuery) {
        return DBUTIL_ADAPTER.getTotalCountDirect(passedQuery);
    }

    public static boolean executeQuery(String sql) {
        return DBUTIL_ADAPTER.executeQuery(sql);
    }

    public static DataSet executeQuery(SelectQuery selectQuery, Connection connection) {
        return DBUTIL_ADAPTER.executeQuery(selectQuery, connection);
    }

    public static CustomViewManager getCustomViewManager() {
        return DBUTIL_ADAPTER.getCustomViewManager();
    }

    /**
     * Unlike the other methods, this one passes the implementation's checked
     * QueryConstructionException and SQLException on to the caller.
     */
    public static Object getMax(String tableName,String columnName,long greaterThan) throws QueryConstructionException,SQLException {
        return DBUTIL_ADAPTER.getMax(tableName,columnName,greaterThan);
    }
}
