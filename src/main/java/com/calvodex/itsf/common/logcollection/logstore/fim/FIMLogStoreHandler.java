/*
 * Log store handler whose lookup or creation goes through a lazily created singleton. It adds no
 * store configuration, and it refuses a store with no log collector instead of filling in a
 * default.
 */
package com.calvodex.itsf.common.logcollection.logstore.fim;

import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.constants.CommonErrorCodes;
import com.calvodex.itsf.common.logcollection.logstore.BaseLogStoreImpl;
import com.calvodex.itsf.common.logcollection.logstore.LogStoreInfo;

import java.util.logging.Level;
import java.util.logging.Logger;

public class FIMLogStoreHandler extends BaseLogStoreImpl {
	private static FIMLogStoreHandler instance = null;

	private FIMLogStoreHandler() {

	}

	/**
	 * Synchronized so that concurrent first callers cannot each create an instance and overwrite
	 * the shared field.
	 */
	public static synchronized FIMLogStoreHandler getInstance() {
		if (instance == null) {
			instance = new FIMLogStoreHandler();
		}
		return instance;
	}

	private static final Logger LOGGER = Logger.getLogger(FIMLogStoreHandler.class.getName());


	/**
	 * No log store config info needs to be included here.
	 */
	@Override
	public boolean includeConfigInfo(LogStoreInfo info) {
		return true;
	}

	/**
	 * Returns true only when a collector ID is already present on the info. It never changes the
	 * info.
	 */
	@Override
	public boolean validateCollectorID(LogStoreInfo info) throws BaseStatusCode {
		// A collector must already be set; no default is applied
		if(info.getLogCollectorID() == null) {
			LOGGER.log(Level.SEVERE, "Remore Collelctor not configured."); 
			// A missing collector is reported as an error status, so the caller receives a
			// BaseStatusCode instead of false.
			throw BaseStatusCode.getBaseStatusCode(CommonErrorCodes.AGENT_NOT_INSTALLED);
		}
		return true;
	}

}
