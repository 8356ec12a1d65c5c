/*
 * Carries the log format id for an application sync record, on top of the device-level fields it
 * inherits from LCDeviceSyncDataHolder.
 */
package com.calvodex.itsf.common.logcollection.logcollector.sync.app;

import com.calvodex.itsf.common.logcollection.logcollector.sync.device.LCDeviceSyncDataHolder;

public class LCAppSyncDataHolder extends LCDeviceSyncDataHolder{

	private Long formatId = null;

	public Long getFormatId() {
		return formatId;
	}

	public void setFormatId(Long formatId) {
		this.formatId = formatId;
	}
}
