/*
 * Lists what a database-specific handler supplies for bulk loads: connection details, the file
 * encoding, building and running the load query for a file, and a loggable form of a query.
 */
package com.calvodex.itsf.common.database;

public interface DataBaseSpecificActions extends DefaultValueProvider
{
    public boolean dumpData(String query, String file);
    
    public String getUserName();
    
    public String getPassword();
    
    public String getServer();
    
    public String getDataBaseName();
    
    public String getPort();
    
    public String getConnectionURL();
    
    public String getFileEncoding();
    
    public String getDebugDumpQuery(String query);
    
    public String loadDumpDataQuery(BulkUploadDetailsBean bean, String file) throws IllegalArgumentException;
}
