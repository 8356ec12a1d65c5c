/*
 * Lazily creates one shared factory and, on first request, one database handler chosen for the
 * current database server. Both are cached and returned on later calls, with creation guarded by
 * the class lock.
 */
package com.calvodex.itsf.common.database.handlers;

import com.calvodex.itsf.common.cache.ITSFServerDetailsBean;
import com.calvodex.itsf.common.database.DataBaseSpecificActions;

/**
 * Database handler for LC.
 *
 */
public class DataBaseHandlerFactory {

    private static DataBaseHandlerFactory instance = null;

    private DataBaseSpecificActions databaseUpdater = null;

    private DataBaseHandlerFactory() {

    }

    /**
     * Gets the DataBase Handler Factory Instance.
     * 
     * @return instance.
     */
    public static DataBaseHandlerFactory getInstance(){
        synchronized(DataBaseHandlerFactory.class){
            if(instance == null){
                instance = new DataBaseHandlerFactory();
            }
        }
        return instance;
    }

    /**
     * Gets the DataBaseHandler.
     *
     * @return the databaseUpdater
     */
    public DataBaseSpecificActions getDataBaseHandler(){
        synchronized(DataBaseHandlerFactory.class){
            if(databaseUpdater == null){
                // Resolved once through DBProvHandler. Later calls reuse the cached handler even
                // if the current database name changes, and a null result is looked up again on
                // the next call.
                final String dbServerName = ITSFServerDetailsBean.getInstance().getCurrentDataBase();
                databaseUpdater = DBProvHandler.getDataBaseHandler(dbServerName);
            }
        }
        return databaseUpdater;
    }
    
    
   
}
