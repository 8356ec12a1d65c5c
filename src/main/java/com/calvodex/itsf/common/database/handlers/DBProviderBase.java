package com.calvodex.itsf.common.database.handlers;

import com.calvodex.itsf.common.database.DataBaseSpecificActions;

/**
 * Base implementation for DBProviders.
 *
 */
public interface DBProviderBase {
	
    /**
     * Provides DB specific handlers.
     * 
     * @param dbServerName
     *            DB Server name
     * @return DB handlers.
     */
	public DataBaseSpecificActions getDataBaseHandler(String dbServerName);
}
