package com.calvodex.itsf.onpremise;

import com.calvodex.itsf.common.database.DataBaseSpecificActions;
import com.calvodex.itsf.common.database.handlers.DBProviderBase;
import com.calvodex.itsf.common.database.handlers.mysql.MySQLDataBaseHandler;

/**
 * The DBPROV_IMPL behind DBProvHandler. The persistence settings name the database "mysql"
 * (MariaDB), the one database the program has a handler for.
 */
public class DBProviderImpl implements DBProviderBase {

	/**
	 * A MySQLDataBaseHandler for "mysql" (any case); null for any other database, which
	 * DataBaseHandlerFactory then asks about again on its next call.
	 */
	@Override
	public DataBaseSpecificActions getDataBaseHandler(String dbServerName) {
		// With the constant first, a null server name gives null rather than a
		// NullPointerException.
		if ("mysql".equalsIgnoreCase(dbServerName)) {
			// Each call returns a new handler.
			return new MySQLDataBaseHandler();
		}
		return null;
	}
}
