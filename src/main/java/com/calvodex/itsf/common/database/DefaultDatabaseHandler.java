/*
 * Base for database handlers. On construction it reads the default database properties and splits
 * the connection URL into server, port and database name, keeping the user name and password
 * alongside. It tries URI parsing first and falls back to manual string slicing when parsing fails
 * or yields no host or port. It also supplies shared defaults, while the load query, the dump, the
 * enclose character and the upload limit are left to subclasses.
 */
package com.calvodex.itsf.common.database;

import com.adventnet.persistence.PersistenceInitializer;
import com.calvodex.itsf.common.util.StringUtil;

import java.net.URI;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

public abstract class DefaultDatabaseHandler implements DataBaseSpecificActions
{
    protected String dbName = null;

    protected String dbPort = null;

    protected String dbServer = null;

    protected String userName = null;

    protected String password = null;

    protected String connectionURL = null;

    protected String instanceName = null;

    protected String domain = null;

    protected final ReentrantLock lock = new ReentrantLock();

    private static final Logger LOGGER = Logger.getLogger(DefaultDatabaseHandler.class.getName());

    public DefaultDatabaseHandler()
    {
        // Runs init, so the connection fields are filled before any use. A missing url property
        // makes construction fail.
        init();
    }

    public DataBaseSpecificActions init()
    {
        Properties dbProp = PersistenceInitializer.getDefaultDBProps();

        connectionURL = dbProp.getProperty("url");
        // Spaces are removed from the whole URL before any parsing.
        connectionURL = connectionURL.replaceAll(" ", "");

        try
        {
            // The first ten characters are dropped and the rest is parsed as a URI. Any exception
            // here, including one from a URL shorter than ten characters, sends control to the
            // manual fallback.
            URI uri = new URI(connectionURL.substring(10));
            // A parse with no host, or no explicit port (getPort gives -1), is treated as a
            // failure so that the fallback runs.
            if (uri.getHost() == null || uri.getPort() == -1)
            {
                throw new Exception("URI parsing fails.going to parse manually");
            }
            dbServer = uri.getHost();
            dbPort = Integer.toString(uri.getPort());
            // The path begins with a slash, which is dropped; anything from the first semicolon on
            // is cut below.
            dbName = uri.getPath().substring(1);

            if (dbName.contains(";"))
            {
                dbName = dbName.substring(0, dbName.indexOf(";"));
            }
        }
        catch (Exception e)
        {
            LOGGER.info("Exception while database Initialization :" + e.getMessage());
            dbServer = connectionURL.substring(connectionURL.indexOf("://") + 3);
            dbName = dbServer.substring(dbServer.indexOf("/") + 1);

            if (dbName.contains(";"))
            {
                dbName = dbName.substring(0, dbName.indexOf(";"));
            }

            if (dbServer.indexOf(":") != -1)
            {
                dbPort = dbServer.substring(dbServer.indexOf(":") + 1, dbServer.indexOf("/"));
                dbServer = dbServer.substring(0, dbServer.indexOf(":"));
            }
            else
            {
                // With no colon, as in dbhost/mydb, the server is the text before the slash and
                // the port stays null.
                dbServer = dbServer.substring(0, dbServer.indexOf("/"));
            }
        }

        userName = dbProp.getProperty("username");
        password = dbProp.getProperty("password");

        return this;
    }

    /*
     * @see com.calvodex.itsf.common.database.DataBaseSpecificActions#
     * getUserName()
     */
    @Override
    public String getUserName()
    {
        return userName;
    }

    /*
     * @see com.calvodex.itsf.common.database.DataBaseSpecificActions#
     * getPassword()
     */
    @Override
    public String getPassword()
    {
        return password;
    }

    /*
     * @see com.calvodex.itsf.common.database.DataBaseSpecificActions#
     * getServer()
     */
    @Override
    public String getServer()
    {
        return dbServer;
    }

    /*
     * @see com.calvodex.itsf.common.database.DataBaseSpecificActions#
     * getDataBaseName()
     */
    @Override
    public String getDataBaseName()
    {
        return dbName;
    }

    /*
     * @see com.calvodex.itsf.common.database.DataBaseSpecificActions#
     * getPort()
     */
    @Override
    public String getPort()
    {
        return dbPort;
    }

    /*
     * @see com.calvodex.itsf.common.database.DataBaseSpecificActions#
     * getConnectionURL()
     */
    @Override
    public String getConnectionURL()
    {
        return connectionURL;
    }

    /*
     * @see com.calvodex.itsf.common.database.DefaultValueProvider#getFieldDelimiter()
     */
    @Override
    public String getFieldDelimiter()
    {
        return "\t";
    }

    /*
     * @see com.calvodex.itsf.common.database.DataBaseSpecificActions#
     * getFileEncoding()
     */
    @Override
    public String getFileEncoding()
    {
        // The JVM's default encoding, read from the file.encoding system property.
        return System.getProperty("file.encoding");
    }

    /*
     * @see
     * com.calvodex.itsf.common.database.DefaultValueProvider#getEscapedString
     * (java.lang.String)
     */
    @Override
    public String getEscapedString(String value)
    {
        String quotedString = StringUtil.getEscapedString(value);
        return quotedString;
    }

    /*
     * @see com.calvodex.itsf.common.database.DataBaseSpecificActions#
     * getDebugDumpQuery(java.lang.String)
     */
    @Override
    public String getDebugDumpQuery(String query)
    {
        return query;
    }

    /*
     * @see com.calvodex.itsf.common.database.DefaultValueProvider#
     * getNullValue()
     */
    @Override
    public String getNullValue()
    {
        // Two characters, a backslash and N, used as the null marker.
        return "\\N";
    }

    /**
     * Maps null to the empty string and returns any other value as is.
     */
    public String justify(String data)
    {
        String result = "";
        if (data != null)
        {
            result = data;
        }
        return result;
    }
}
