/*
 * Builds MySQL-specific bulk load SQL and value quoting on top of the default handler.
 * loadDumpDataQuery turns a BulkUploadDetailsBean and a file path into a LOAD DATA LOCAL INFILE
 * statement, and dumpData runs a given query under the inherited lock. String values are enclosed
 * in double quotes, and the handler reports a bulk upload limit of 1000.
 */
package com.calvodex.itsf.common.database.handlers.mysql;

import com.calvodex.itsf.common.database.BulkUploadDetailsBean;
import com.calvodex.itsf.common.database.DefaultDatabaseHandler;
import com.calvodex.itsf.common.util.DBUtilHandler;

import java.util.StringTokenizer;
import java.util.logging.Logger;

/**
 * Related to MYSQL data base.
 *
 */
public class MySQLDataBaseHandler extends DefaultDatabaseHandler {
	/**
	 * Logger for access.
	 */
	private static final Logger LOGGER = Logger.getLogger(MySQLDataBaseHandler.class.getName());

	@Override
	public boolean dumpData(final String query, final String file) throws IllegalArgumentException {
		boolean status = true;
		LOGGER.fine("DumpData called with query  : " + query);
		// The lock is held while the query runs and released in finally, so concurrent dumps
		// through this handler run one at a time and an exception from executeQuery does not leave
		// the lock held.
		lock.lock();
		try {
			status = DBUtilHandler.executeQuery(query);
		} finally {
			lock.unlock();
		}
		LOGGER.fine("Dump to specified Table completed");
		return status;
	}

	@Override
    public String loadDumpDataQuery(final BulkUploadDetailsBean bean,final String filePath){
        final StringBuilder loadDataBuffer = new StringBuilder();
        loadDataBuffer.append("LOAD DATA LOCAL INFILE ");

        loadDataBuffer.append("'");
        // Backslashes become forward slashes, so C:\logs\a.txt becomes C:/logs/a.txt, because
        // MySQL reads a backslash inside a quoted literal as an escape.
        loadDataBuffer.append(filePath.replace("\\", "/"));
        loadDataBuffer.append("'");

        loadDataBuffer.append(" INTO TABLE ");
        loadDataBuffer.append(bean.getTableName());

        if(bean.getFieldTerminator() != null){
            loadDataBuffer.append(" FIELDS TERMINATED BY ");
            loadDataBuffer.append("'");
            loadDataBuffer.append(bean.getFieldTerminator());
            loadDataBuffer.append("'");
        }

        if(bean.getEscapeChar() != null){
            loadDataBuffer.append(" ESCAPED BY ");
            loadDataBuffer.append("'");
            loadDataBuffer.append(bean.getEscapeChar());
            loadDataBuffer.append("'");
        }

        if(bean.getEncloseChar() != null){
            loadDataBuffer.append(" ENCLOSED BY ");
            loadDataBuffer.append("'");
            loadDataBuffer.append(bean.getEncloseChar());
            loadDataBuffer.append("'");
        }

        // LINES is written once when either line option is set, and it follows the FIELDS options,
        // as the LOAD DATA grammar requires.
        if(bean.getLineTerminator() != null || bean.getStartingString() != null){
            loadDataBuffer.append(" LINES");
        }
        if(bean.getLineTerminator() != null){
            loadDataBuffer.append(" TERMINATED BY ");
            loadDataBuffer.append("'");
            loadDataBuffer.append(bean.getLineTerminator());
            loadDataBuffer.append("'");
        }

        if(bean.getStartingString() != null){   
            loadDataBuffer.append(" STARTING BY ");
            loadDataBuffer.append("'");
            loadDataBuffer.append(bean.getStartingString());
            loadDataBuffer.append("'");
        }

        if(bean.getColumnOrder() != null){
            loadDataBuffer.append(" (");
            // Each comma-separated column is qualified with the table name, so table T with order
            // a,b gives (T.a,T.b); an empty order makes the first nextToken throw
            // NoSuchElementException.
            final StringTokenizer columns = new StringTokenizer(bean.getColumnOrder(), ",");
            loadDataBuffer.append(bean.getTableName()).append(".").append(columns.nextToken());
            while (columns.hasMoreTokens()) {
                loadDataBuffer.append(",").append(bean.getTableName()).append(".").append(columns.nextToken());
            }
            loadDataBuffer.append(")");
        }
        return loadDataBuffer.toString();
    }
	
	@Override
	public String getEscapedString(final String value) {
		// The superclass-escaped value is wrapped in the enclose char on both sides, so escaped
		// text E becomes "E".
		return new StringBuffer(getEncloseChar()).append(super.getEscapedString(value)).append(getEncloseChar()).toString();
	}
	
	@Override
	public String getEncloseChar(){
		// The enclose char should be double quotes and not single in case of MySQL!
		return "\"";
	}
	
	@Override
	public int getBulkUploadLimit(){
		return 1000;
	}
	
}
