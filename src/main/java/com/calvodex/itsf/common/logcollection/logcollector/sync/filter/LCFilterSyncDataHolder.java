/*
 * Adds a filter id to the device sync data, so one holder carries collector, device and filter
 * identity for filter sync.
 */
package com.calvodex.itsf.common.logcollection.logcollector.sync.filter;

import com.calvodex.itsf.common.logcollection.logcollector.sync.device.LCDeviceSyncDataHolder;

public class LCFilterSyncDataHolder extends LCDeviceSyncDataHolder {

	private Long filterId;

	public Long getFilterId() {
		return filterId;
	}

	public void setFilterId(Long filterId) {
		this.filterId = filterId;
	}

}
