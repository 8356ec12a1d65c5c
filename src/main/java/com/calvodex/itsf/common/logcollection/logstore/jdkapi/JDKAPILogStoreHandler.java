/*
 * Log store handler reached through a lazily created singleton. It first makes sure the store info
 * names a collector, falling back to the default JDK collector ID. It then adds JDK API store rows
 * to the info's config DataObject and writes that DataObject through the persistence layer.
 */
package com.calvodex.itsf.common.logcollection.logstore.jdkapi;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.logcollection.logcollector.LCCommonDataProvider;
import com.calvodex.itsf.common.logcollection.logstore.BaseLogStoreImpl;
import com.calvodex.itsf.common.logcollection.logstore.LogStoreInfo;
import com.calvodex.itsf.common.schedule.config.ScheduleActionsHandler;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.util.logging.Logger;

public class JDKAPILogStoreHandler extends BaseLogStoreImpl {
	private static JDKAPILogStoreHandler instance = null;

	private JDKAPILogStoreHandler() {

	}

	public static synchronized JDKAPILogStoreHandler getInstance() {
		if (instance == null) {
			instance = new JDKAPILogStoreHandler();
		}
		return instance;
	}

	private static final Logger LOGGER = Logger.getLogger(JDKAPILogStoreHandler.class.getName());


	@Override
	public boolean validateCollectorID(LogStoreInfo info) throws BaseStatusCode {
		// A null collector is replaced with the default JDK collector ID, so this method always
		// returns true and never throws.
		if(info.getLogCollectorID() == null) {
			info.setLogCollectorID(LCCommonDataProvider.getDefaultJDKCollectorID());
		}
		return true;
	}

	@Override
	public boolean includeConfigInfo(LogStoreInfo info) {
		// status stays true unless a step below throws; every failure is logged and turned into
		// false instead of propagating.
		boolean status = true;
		try {
			DataObject dobj = info.getConfigDO();
			// Rows are added to the DataObject in place before update, so the write below includes
			// them.
			includeNewJDKAPIStoreConfig(dobj, info);
			PersistenceHandler.getPersistence().update(dobj);
		} catch (Exception exp) {
			status = false;
			LOGGER.info("Unable to create Logstore for syslog devices");
			exp.printStackTrace();
		}
		
		return status;
	}

	/**
	 * Row construction is delegated entirely to ScheduleActionsHandler; this wrapper only narrows
	 * the call to the handler.
	 */
	private void includeNewJDKAPIStoreConfig(DataObject configDO, LogStoreInfo info) throws DataAccessException, BaseStatusCode {
		ScheduleActionsHandler.includeNewJDKAPIStoreConfig(configDO, info);
	}
}
