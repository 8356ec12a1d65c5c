/*
 * Adds a device id, null until set, to the base sync data; the device and filter sync handlers
 * read it to build their base criteria.
 */
package com.calvodex.itsf.common.logcollection.logcollector.sync.device;

import com.calvodex.itsf.common.logcollection.logcollector.sync.base.LCBaseSyncDataHolder;

public class LCDeviceSyncDataHolder extends LCBaseSyncDataHolder {

	private Long deviceId = null;

	public Long getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(Long deviceId) {
		this.deviceId = deviceId;
	}

}
