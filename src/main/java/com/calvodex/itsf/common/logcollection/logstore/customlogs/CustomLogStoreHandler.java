/*
 * Supplies the custom log store hooks of BaseLogStoreImpl through one shared instance.
 * validateCollectorID fills a missing collector ID with the default JDK collector.
 * includeConfigInfo adds a custom store config row, holding the store ID and priority, to the
 * info's DataObject and writes that DataObject back. The store ID comes from the first collection
 * row already in that DataObject, so it must hold one before includeConfigInfo runs.
 */
package com.calvodex.itsf.common.logcollection.logstore.customlogs;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.logcollection.logcollector.LCCommonDataProvider;
import com.calvodex.itsf.common.logcollection.logstore.BaseLogStoreImpl;
import com.calvodex.itsf.common.logcollection.logstore.LogStoreInfo;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.util.logging.Logger;

public class CustomLogStoreHandler extends BaseLogStoreImpl{
	private static CustomLogStoreHandler instance = null;
	private static final Logger LOGGER = Logger.getLogger(CustomLogStoreHandler.class.getName());
	
	private CustomLogStoreHandler(){}

	/**
	 * Synchronized so that two first callers cannot each build an instance.
	 */
	public static synchronized CustomLogStoreHandler getInstance() {
		if (instance == null) {
			instance = new CustomLogStoreHandler();
		}
		return instance;
	}
	@Override
	public boolean validateCollectorID(LogStoreInfo info) throws BaseStatusCode {
		if(info.getLogCollectorID() == null){
			info.setLogCollectorID(LCCommonDataProvider.getDefaultJDKCollectorID());
		}
		return true;
	}
	
	@Override
	public boolean includeConfigInfo(LogStoreInfo info){
		boolean status = true;
		// Any failure, whether in building the row or in the update, is logged and reported as
		// false rather than thrown.
		try {
			DataObject dobj = info.getConfigDO();
			includeNewCustomLogStoreConfig(dobj,info, info.getLogCollectorID());	
			PersistenceHandler.getPersistence().update(dobj);
		}catch (Exception exp) {
			status = false;
			LOGGER.info("Unable to create Logstore for syslog devices");
			exp.printStackTrace();
		}
		return status;
	}
	
	
	private void includeNewCustomLogStoreConfig(DataObject dobj, LogStoreInfo info, Long collectorID) throws DataAccessException {
		Row row = new Row("ELACustomLogStoreConfig");
		row.set("STORE_ID", dobj.getFirstValue("ELAConfiguredLogCollection", "COLLECTION_CONFIG_ID"));
		row.set("PRIORITY", info.getPriority());
		dobj.addRow(row);
	}

}
