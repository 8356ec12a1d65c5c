package com.calvodex.itsf.common.logcollection.logcollector.sync.fim;

import com.calvodex.itsf.common.logcollection.logcollector.sync.device.LCDeviceSyncDataHolder;

/**
 * This class is responsible for holding fim related sync data.
 *
 *
 */
public class LCFIMSyncDataHolder extends LCDeviceSyncDataHolder {

	private Long fimId = null;

	public Long getFimId() {
		return fimId;
	}

	public void setFimId(Long fimId) {
		this.fimId = fimId;
	}

}
