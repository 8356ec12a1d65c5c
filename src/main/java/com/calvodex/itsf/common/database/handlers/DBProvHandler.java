package com.calvodex.itsf.common.database.handlers;

import com.calvodex.ads.fw.common.util.ObjectFactory;
import com.calvodex.itsf.common.database.DataBaseSpecificActions;

/**
 * Handler for DataBase specific handlers.
 *
 */
public class DBProvHandler {
	/**
	 * Database adapter.
	 * 
	 */
	private static final DBProviderBase DBPROV_ADAPTER;
	
	static{
		// Stays null if the lookup fails, so the final field still gets assigned exactly once and
		// class loading does not fail.
		DBProviderBase dbProviderBase = null;
		 try {
			 dbProviderBase = ((DBProviderBase)ObjectFactory.getInstance().getImpl("DBPROV_IMPL"));
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally{
			// Assigned in finally so the static final field is set on both the success and the
			// failure path.
			DBPROV_ADAPTER = dbProviderBase;
		}
	}
	
	/**
	 * Provides DB specific handlers.
	 * 
	 * @param dbServerName
	 *            DB Server name
	 * @return DB handlers.
	 */
	public static DataBaseSpecificActions getDataBaseHandler(String dbServerName){
		// Throws NullPointerException if the provider lookup failed during class loading.
		return DBPROV_ADAPTER.getDataBaseHandler(dbServerName);
	}
}
