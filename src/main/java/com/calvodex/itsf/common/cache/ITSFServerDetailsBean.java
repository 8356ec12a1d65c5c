package com.calvodex.itsf.common.cache;

import com.calvodex.itsf.common.util.ITSFCommonUtil;

import java.util.logging.Logger;

/**
 * Provide access to the servers details through a bean 
 *
 */
public class ITSFServerDetailsBean {

    /**
     * Set once by the synchronized getInstance and never cleared, so every caller shares one
     * instance for the life of the class.
     */
    private static volatile ITSFServerDetailsBean instance = null;
    private static final String DEFAULT_LINESEPARATOR = System.getProperty("line.separator");
    private static final String DEFAULT_FIELDSEPARATOR = "\t";
    
    
	private String currentDataBase = null;
	/**
	 * Never reassigned here, so both the URL encoding and the response encoding are always UTF-8.
	 */
	private String urlEncoding = "UTF-8";	
	
    private static final Logger LOGGER = Logger.getLogger(ITSFServerDetailsBean.class.getName());
    
    public static String getLineSeparator() {
	return DEFAULT_LINESEPARATOR;
    }
    
    public static String getFieldSeparator() {
	return DEFAULT_FIELDSEPARATOR;
    }
    
   
    /**
     * Private so that getInstance is the only way to create the bean.
     */
    private ITSFServerDetailsBean() {
     	    	
	LOGGER.info("ServerDetailsBean initialization started");
	init();       
        LOGGER.info("ServerDetailsBean initialization completed");
    }
    
    private void init() {
    	// Read once at construction; a later change of database is not picked up by this cached
    	// value.
    	currentDataBase = ITSFCommonUtil.getCurrentDataBaseName();   	
    }
    
    /**
     * Synchronized so two first callers cannot each build an instance and run init twice.
     */
    public static synchronized ITSFServerDetailsBean getInstance() {
    	if(instance == null) {
    		instance = new ITSFServerDetailsBean();
    	}
          return instance;
    }
    
    /**
     * Returns the name of the currently used database
     * 
     *@return Returns the name of the currently used database
     */    
    public String getCurrentDataBase() {
    	return   currentDataBase;
    }
    
    /**
     * Returns the URL encoding used for the current setup
     * 
     *@return Returns the URL encoding used for the current setup
     */    
    public String getURLEncoding() {
    	return   urlEncoding;
    }
    
    /**
     * Returns the character encoding used for responses (same as the URL encoding)
     * 
     *@return Returns the response character encoding
     */    
    public String getResponseEncoding() {
    	return   urlEncoding;
    }    

}
