/*
 * Declares the schedule operations that ScheduleActionsHandler forwards to. Two change an interval
 * given a Row and a Long. One adds store configuration into a DataObject from a LogStoreInfo. One
 * handles details for a named resource.
 */
package com.calvodex.itsf.common.schedule.config;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.logcollection.logstore.LogStoreInfo;

public interface ScheduleActionsBase {

	public void changeVCenterScheduleInterval(Row configuredFormat, Long monitorInterval) throws DataAccessException;
	
	public void changeIBMScheduleInterval(Row configuredFormat, Long monitorInterval) throws DataAccessException;
	
	public void includeNewJDKAPIStoreConfig(DataObject configDO,LogStoreInfo storeInfo) throws DataAccessException, BaseStatusCode;
	
	public void handleIBMScheduleDetails(String resourceName) throws Exception;
}
