/*
 * Log store handler for syslog, reached through a lazily created singleton. Validation fills a
 * missing collector with the default native collector ID. Config inclusion adds one
 * ELASysLogStoreConfig row to the info's DataObject, keyed by the configured collection's ID and
 * carrying the store priority.
 */
package com.calvodex.itsf.common.logcollection.logstore.syslog;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.logcollection.logcollector.LCCommonDataProvider;
import com.calvodex.itsf.common.logcollection.logstore.BaseLogStoreImpl;
import com.calvodex.itsf.common.logcollection.logstore.LogStoreInfo;

public class SysLogStoreHandler extends BaseLogStoreImpl {
	private static SysLogStoreHandler instance = null;
	
	/**
	 * Protected, not private, so subclasses can extend the handler and override
	 * includeNewsyslogSToreConfig.
	 */
	protected SysLogStoreHandler() {

	}

	public static synchronized SysLogStoreHandler getInstance() {
		if (instance == null) {
			instance = new SysLogStoreHandler();
		}
		return instance;
	}
	
	@Override
	public boolean validateCollectorID(LogStoreInfo info) {
		if(info.getLogCollectorID() == null) {
			info.setLogCollectorID(LCCommonDataProvider.getDefaultnativeCollectorID());
		}
		return true;
	}

	@Override
	public boolean includeConfigInfo(LogStoreInfo info) throws BaseStatusCode {
		try {
			DataObject configDO = info.getConfigDO();
			includeNewsyslogSToreConfig(configDO, info, info.getLogCollectorID());
		} catch (Exception exp) {
			// Any exception from building the row surfaces as the status code built from 7427, so
			// callers see that code instead of the original exception type.
			throw BaseStatusCode.getBaseStatusCode(7427);
		}
		return true;
	}
	
	/**
	 * STORE_ID is copied from the first ELAConfiguredLogCollection row, so that row must already
	 * be in the DataObject. The new row is only added to the DataObject here, not persisted.
	 */
	protected void includeNewsyslogSToreConfig(DataObject dobj, LogStoreInfo info, Long collectorID) throws DataAccessException {
		Row row = new Row("ELASysLogStoreConfig");
		row.set("STORE_ID", dobj.getFirstValue("ELAConfiguredLogCollection", "COLLECTION_CONFIG_ID"));
		row.set("PRIORITY", info.getPriority());
		dobj.addRow(row);
	}
}
