/*
 * Forwards schedule operations to a ScheduleActionsBase implementation loaded once, under the key
 * "SCHEDULE_IMPL", when the class is initialized. Each static method passes its arguments straight
 * through and lets the adapter's checked exceptions propagate.
 */
package com.calvodex.itsf.common.schedule.config;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.util.ObjectFactory;
import com.calvodex.itsf.common.logcollection.logstore.LogStoreInfo;

public class ScheduleActionsHandler {

	/**
	 * Private, unlike the query handler's adapter field, so these four methods are the only way to
	 * reach the adapter.
	 */
	private static final ScheduleActionsBase SCHEDULE_ADAPTER;
	
	static {
		
		ScheduleActionsBase scheduleAdapter = null;
		
		try {
			
			scheduleAdapter = (ScheduleActionsBase) ObjectFactory.getInstance().getImpl("SCHEDULE_IMPL", new boolean[0]);
			
		} catch(Exception e) {
			
			e.printStackTrace();
			
		} finally {
			
			// Runs on both paths so the final field is always assigned. It holds null if the
			// lookup or cast threw.
			SCHEDULE_ADAPTER = scheduleAdapter;
			
		}
	}
	
	public static void changeVCenterScheduleInterval(Row configuredFormat, Long monitorInterval) throws DataAccessException {
		
		SCHEDULE_ADAPTER.changeVCenterScheduleInterval(configuredFormat, monitorInterval);
	}
	
	public static void changeIBMScheduleInterval(Row configuredFormat, Long monitorInterval) throws DataAccessException {
		
		SCHEDULE_ADAPTER.changeIBMScheduleInterval(configuredFormat, monitorInterval);
	}
	
	public static void includeNewJDKAPIStoreConfig(DataObject configDO,LogStoreInfo storeInfo) throws DataAccessException, BaseStatusCode {
		
		SCHEDULE_ADAPTER.includeNewJDKAPIStoreConfig(configDO, storeInfo);
	}
	
	public static void handleIBMScheduleDetails(String resourceName) throws Exception {
		
		SCHEDULE_ADAPTER.handleIBMScheduleDetails(resourceName);
	}
	
}
