/*
 * Contract for the pluggable handler behind LCUpdateHandler: it takes change notices for one
 * resource, for several resources or as a ready change record, starts the update task, and
 * triggers an update for one collector.
 */
package com.calvodex.itsf.common.logcollection.logcollector.request;

import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedCategory;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedData;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedOperation;

/**
 * An implementation of this interface should handle the log collector
 * update requests.
 */
public interface LCUpdateBase {

	public void handleUpdateRequest(Long resId, LCModifiedOperation operation, LCModifiedCategory category);
	
	public void handleUpdateRequest(Long[] resIds, LCModifiedOperation operation, LCModifiedCategory category);
	
	public void handleUpdateRequest(LCModifiedData data);
	
	public void startLCUpdatetask();
	
	public void triggerCollectorUpdateRequest(Long collectorId);
}
