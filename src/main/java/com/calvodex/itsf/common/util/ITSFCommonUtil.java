package com.calvodex.itsf.common.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;
import com.calvodex.itsf.common.io.IOUtil;
import com.calvodex.itsf.common.network.dns.inet.InetAddressHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared helpers for conf tables, XSL transforms, criteria merging and marking devices that are
 * already added.
 */
public class ITSFCommonUtil {

    private static final Logger LOGGER = Logger.getLogger(ITSFCommonUtil.class.getName());

    /**
     * Fixed date strings, returned only through the getters below; nothing in this class changes
     * them.
     */
    private static String demoStartDate = "2016-05-21 00:00:00";
    private static String demoEndDate = "2017-05-21 00:00:00";

    public static final int TRUE = 1;
    public static final int FALSE = 0;
    public static final int EXCEPTION = -1;
    public static final String[] DEFAULT_ENCRYPTEDFIELDS = {"USERNAME", "PASSWORD", "PORT"};

    public static String getDemoStartDate() {
		return demoStartDate;
	}

	public static String getDemoEndDate() {
		return demoEndDate;
	}

	public static String getCurrentDataBaseName() {
		return PersistenceInitializer.getConfigurationValue("DBName");
    }

    /**
     * This method is used to get configuration value from any conf table.
     * @param schemaName Schema name
     * @param confName Configuration name
     * @return
     */
    public static Object getConfValueFromConfTable(String schemaName, String confName) {
        // Any table passed in must have CONF_NAME and CONF_VALUE columns.
        try {
        	SelectQuery sq = new SelectQueryImpl(Table.getTable(schemaName));
        	sq.addSelectColumn(Column.getColumn(schemaName, "*"));
        	Criteria criteria  = new Criteria(Column.getColumn(schemaName, "CONF_NAME"), confName, QueryConstants.EQUAL);

        	sq.setCriteria(criteria);

        	DataObject keyStoreDO = PersistenceHandler.getPersistence().get(sq);
        	if(keyStoreDO.isEmpty()) {
        		return null;
        	}
        	// If several rows share the name, only the first row's value is returned.
        	return keyStoreDO.getFirstRow(schemaName).get("CONF_VALUE");
		} catch(Exception exp) {
			exp.printStackTrace();
        }
        // Query failures give the same null as a missing entry, so callers cannot tell them apart.
        return null;
    }

    /**
     * This method is used to get configuration value from SystemConfigurations table
     * @param confName String
     * @return Object
     */
    public static Object getSysConfiguration(String confName) {
        return getConfValueFromConfTable("SystemConfigurations", confName);
    }

    /**
     * This method is used to get configuration value from ELAWorkerThreadConfiguration table
     * @param confName String
     * @return
     */
    public static Object getWorkerThreadConfiguration(String confName) {
    	return getConfValueFromConfTable("ELAWorkerThreadConfiguration", confName);
    }

    /**
     * This method is used to get configuration value from LogCollectorConfiguration table.
     * @param confName String
     * @return Object
     */
    public static Object getLogCollectorConfiguration(String confName){
    	return getConfValueFromConfTable("LogCollectorConfiguration", confName);
    }

    /**
     * Update or Delete the Configuration value for table.
     * @param schemaName Name of the table
     * @param paramName Configuration name
     * @param paramValue Value
     * @param flag True for update and False for Delete.
     * @return
     */
    public static boolean updateConfigurationForConfTable(String schemaName, String paramName, Object paramValue, boolean flag) {
        // Stays true even when nothing is changed, for example a delete of an entry that does not
        // exist.
        boolean status = true;
        try {
        	Criteria criteria = new Criteria(Column.getColumn(schemaName, "CONF_NAME"), paramName, QueryConstants.EQUAL);
			DataObject keyStoreDO = DataAccess.get(schemaName, criteria);
            if (!keyStoreDO.isEmpty()) {
				Row row = keyStoreDO.getFirstRow(schemaName);
				LOGGER.log(Level.INFO, "Configuration updated for conf table - {0}", schemaName);
            	// flag true sets the value, flag false deletes the row.
            	if(flag) {
					row.set("CONF_VALUE", paramValue);
					keyStoreDO.updateRow(row);
				} else {
					keyStoreDO.deleteRow(row);
				}
        	} else {
        		// A missing entry is created only for an update; a delete of a missing entry just
        		// logs.
        		if(flag) {
            		LOGGER.log(Level.INFO, "Configuration created for conf table - {0}", schemaName);
            		Row row = new Row(schemaName);
					row.set("CONF_NAME", paramName);
					row.set("CONF_VALUE", paramValue);
					keyStoreDO.addRow(row);
				} else {
					LOGGER.info("Unknown Action");
				}
            }
		    // Runs on every path, including the no-op path, where the DataObject carries no
		    // changes.
		    DataAccess.update(keyStoreDO);
		} catch (Exception e) {
			status = false;
			LOGGER.info("Exception while updating configuration : " + e.getMessage());
		}
        return status;
    }

    /**
     * Update or Delete the Configuration value for SystemConfigurations table.
     * @param paramName Configuration name
     * @param paramValue Value
     * @param flag True for Update and False for Delete
     * @return
     */
    public static boolean updateSysConfiguration(String paramName, Object paramValue, boolean flag){
    	return updateConfigurationForConfTable("SystemConfigurations", paramName, paramValue, flag);
	}

	/**
     * Transforms the given XML source with the XSL file and writes the result to the provided file path.
     *
     * @param xmlSource - DOMSource
     * @param xsltPath - XSL path
     * @param filePath - Write a xml file over the existing file.
     */
    public static void transformXmlDocument(DOMSource xmlSource, String xsltPath, String filePath) {
        // Declared outside the try so the finally block can close whatever was opened.
        InputStream xsltInputStream = null;
        FileWriter writer = null;
        File file = null;
        try {
            File xsltFile = new File(xsltPath);
			xsltInputStream = new FileInputStream(xsltFile);
			StreamSource xsltSource = new StreamSource(xsltInputStream);
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer(xsltSource);

            file = new File(filePath);
            try {
				// FileWriter replaces any existing file at filePath.
				writer = new FileWriter(file);
			} catch (FileNotFoundException fnfe) {
                LOGGER.log(Level.INFO, "Could not open file {0}", filePath);
                // The return still runs the finally block, so the XSL stream is closed.
                return;
            }
            StreamResult result = new StreamResult(writer);
			transformer.transform(xmlSource, result);
        } catch (Exception e) {
            // Transform errors are only printed, so the output file can be left empty or partly
            // written.
            e.printStackTrace();
        } finally {
            IOUtil.closeReaderWriter(null, writer);
            IOUtil.closeIOStream(xsltInputStream, null);
        }
	}

	/**
     * This method will returns a new criteria combining the given criteria.
     * @param source - Existing criteria to combine
     * @param newCriteria - New criteria to combine the existing ones
     * @return Criteria
     */
    public static Criteria getCombinedCriteria(Criteria source, Criteria newCriteria) {
    	// Either argument may be null; the result is null only when both are null.
    	if (source != null) {
    		if (newCriteria != null) {
    			return source.and(newCriteria);
    		} else {
    			return source;
    		}
    	} else {
    		return newCriteria;
    	}
    }

	/**
     * Call to find the pre-exist entry in the specified table and mark it as disabled entry while suggesting.
     * @param resultJSONArray - Array of objects which needs to be get checked against DB.
     * @param resultSourceKey - key name of the input JSONArray.
     * @param tableColumnName - column name of result source table to check.
     * @param column - column object for checking criteria.
     * @param query - select query where the result to be obtained to check.
     *
     * @return resultJSONArray - Result json array will have already added devices marked as disabled entries
     */
    public static JSONArray findConflictOverDiscoveryObject(JSONArray resultJSONArray, String resultSourceKey, String tableColumnName, Column column, SelectQueryImpl query) {

		// A set, so duplicate names go into the IN clause only once.
		HashSet<String> deviceSet = new HashSet<String>();
		for (int index = 0; index < resultJSONArray.length(); index++) {
    		try {
				JSONObject jsonObject = resultJSONArray.getJSONObject(index);
    			// Entries without the key are skipped here; the marking loop later throws for
    			// them, logs it and moves on.
    			if (jsonObject.has(resultSourceKey)) {
    				deviceSet.add(jsonObject.getString(resultSourceKey));
    			}
    		} catch(Exception e) {
				e.printStackTrace();
    		}
		}

    	// Check which devices are already present in the table
    	try {
			// The final false argument is the case-sensitivity flag of this Criteria constructor.
			Criteria criteria = new Criteria(column,deviceSet.toArray(new String[deviceSet.size()]), QueryConstants.IN,false);
			// The IN criteria is attached only when the query already has criteria; otherwise the
			// query runs unfiltered. The caller's query object is changed in place.
			if (query.getCriteria() != null) {
				criteria = query.getCriteria().and(criteria);
				query.setCriteria(criteria);
			}
			DataObject dobj = PersistenceHandler.getPersistenceLite().get(query);
			if(!dobj.isEmpty()) {
				Iterator<?> iterator = dobj.getRows(column.getTableAlias());
				HashSet alreadyAddedController = new HashSet();
				while(iterator.hasNext()) {
					Row row = (Row)iterator.next();
					// Stored values are lowercased and cut down to their host name, so
					// "Host1.corp.local" matches the input "host1".
					alreadyAddedController.add(InetAddressHandler.getNameFromFQDN(row.get(tableColumnName).toString().toLowerCase()));
				}

				for (int index = 0; index < resultJSONArray.length(); index++) {
					try {
						JSONObject jsonObject = resultJSONArray.getJSONObject(index);
						String deviceName = jsonObject.getString(resultSourceKey);
						// Input names are lowercased and cut down to their host name the same way,
						// so an FQDN in the input matches too.
						jsonObject.put("isCheckedDisabled", alreadyAddedController.contains(InetAddressHandler.getNameFromFQDN(deviceName.toLowerCase())));
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

    	return resultJSONArray;
    }

}
