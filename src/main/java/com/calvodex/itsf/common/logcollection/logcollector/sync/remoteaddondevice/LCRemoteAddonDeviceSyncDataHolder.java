/*
 * Carries the device and security ids of one remote add-on device change, alongside the base sync
 * record fields.
 */
package com.calvodex.itsf.common.logcollection.logcollector.sync.remoteaddondevice;

import com.calvodex.itsf.common.logcollection.logcollector.sync.base.LCBaseSyncDataHolder;

public class LCRemoteAddonDeviceSyncDataHolder extends LCBaseSyncDataHolder {
	private Long deviceId = null;
	/**
	 * Read back by collectSyncData and sent only in DELETE entries.
	 */
	private Long securityId = null;

	public Long getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(Long deviceId) {
		this.deviceId = deviceId;
	}

	public Long getSecurityId() {
		return securityId;
	}

	public void setSecurityId(Long securityId) {
		this.securityId = securityId;
	}
}
