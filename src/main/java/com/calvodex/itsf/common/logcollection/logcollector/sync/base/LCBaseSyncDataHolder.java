/*
 * Holds the fields that every sync record shares (collector, operation and category) and builds
 * the matching typed holder from an LCModifiedData. getSyncDataHolder picks the holder class by
 * category, copies in the shared fields and adds the ids that category needs. Handlers such as
 * LCAppSyncHandler can then cast the result to their own holder type.
 */
package com.calvodex.itsf.common.logcollection.logcollector.sync.base;

import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedCategory;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedData;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedOperation;
import com.calvodex.itsf.common.logcollection.logcollector.sync.addon.LCAddonSyncDataHolder;
import com.calvodex.itsf.common.logcollection.logcollector.sync.app.LCAppSyncDataHolder;
import com.calvodex.itsf.common.logcollection.logcollector.sync.device.LCDeviceSyncDataHolder;
import com.calvodex.itsf.common.logcollection.logcollector.sync.filter.LCFilterSyncDataHolder;
import com.calvodex.itsf.common.logcollection.logcollector.sync.fim.LCFIMSyncDataHolder;
import com.calvodex.itsf.common.logcollection.logcollector.sync.port.LCPortSyncDataHolder;
import com.calvodex.itsf.common.logcollection.logcollector.sync.remoteaddondevice.LCRemoteAddonDeviceSyncDataHolder;
import com.calvodex.itsf.common.logcollection.logcollector.sync.remoteappdevice.LCRemoteAppDeviceSyncDataHolder;

public class LCBaseSyncDataHolder {

	protected Long collectorId = null;
	/**
	 * Read by handlers to choose between ADD and DELETE handling.
	 */
	protected LCModifiedOperation operation = null;
	protected LCModifiedCategory category =  null;

	public Long getCollectorId() {
		return collectorId;
	}

	public void setCollectorId(Long collectorId) {
		this.collectorId = collectorId;
	}

	public LCModifiedOperation getOperation() {
		return operation;
	}

	public void setOperation(LCModifiedOperation operation) {
		this.operation = operation;
	}

	public LCModifiedCategory getCategory() {
		return category;
	}

	public void setCategory(LCModifiedCategory category) {
		this.category = category;
	}

	/**
	 * Returns null for any category without a case here. A null category throws
	 * NullPointerException at the switch, as any switch on a null enum does. The holder type
	 * follows the category, not the operation.
	 */
	public static LCBaseSyncDataHolder getSyncDataHolder(LCModifiedData data){
		LCBaseSyncDataHolder baseSyncDataHolder = null;
		switch (data.getCategory()){
			case APPLICATION:
				baseSyncDataHolder = new LCAppSyncDataHolder();
				((LCDeviceSyncDataHolder)baseSyncDataHolder).setDeviceId(data.getDeviceId());
				((LCAppSyncDataHolder)baseSyncDataHolder).setFormatId(data.getFormatId());
				baseSyncDataHolder.setCategory(data.getCategory());
				baseSyncDataHolder.setOperation(data.getOperation());
				baseSyncDataHolder.setCollectorId(data.getCollectorId());
				break;
			case DEVICE:
				baseSyncDataHolder = new LCDeviceSyncDataHolder();
				((LCDeviceSyncDataHolder)baseSyncDataHolder).setDeviceId(data.getDeviceId());
				baseSyncDataHolder.setCategory(data.getCategory());
				baseSyncDataHolder.setOperation(data.getOperation());
				baseSyncDataHolder.setCollectorId(data.getCollectorId());
				break;
			case FILTER:
				baseSyncDataHolder = new LCFilterSyncDataHolder();
				((LCFilterSyncDataHolder)baseSyncDataHolder).setDeviceId(data.getDeviceId());
				baseSyncDataHolder.setCategory(data.getCategory());
				baseSyncDataHolder.setOperation(data.getOperation());
				baseSyncDataHolder.setCollectorId(data.getCollectorId());
				break;
			case FIM:
				baseSyncDataHolder = new LCFIMSyncDataHolder();
				((LCFIMSyncDataHolder)baseSyncDataHolder).setDeviceId(data.getDeviceId());
				baseSyncDataHolder.setCategory(data.getCategory());
				baseSyncDataHolder.setOperation(data.getOperation());
				baseSyncDataHolder.setCollectorId(data.getCollectorId());
				break;
			case ADDON:
				baseSyncDataHolder = new LCAddonSyncDataHolder();
				((LCAddonSyncDataHolder)baseSyncDataHolder).setDeviceId(data.getDeviceId());
				baseSyncDataHolder.setCategory(data.getCategory());
				baseSyncDataHolder.setOperation(data.getOperation());
				baseSyncDataHolder.setCollectorId(data.getCollectorId());
				((LCAddonSyncDataHolder)baseSyncDataHolder).setSecurityId(data.getAddOnId());
				break;
			case SYSLOG_PORTS:
				// Port records carry a port id and no device id.
				baseSyncDataHolder = new LCPortSyncDataHolder();
				baseSyncDataHolder.setCategory(data.getCategory());
				baseSyncDataHolder.setOperation(data.getOperation());
				baseSyncDataHolder.setCollectorId(data.getCollectorId());
				((LCPortSyncDataHolder)baseSyncDataHolder).setPortId(data.getPortId());
				break;
			case REMOTE_ADDON_DEVICE:
				baseSyncDataHolder = new LCRemoteAddonDeviceSyncDataHolder();
				baseSyncDataHolder.setCategory(data.getCategory());
				baseSyncDataHolder.setOperation(data.getOperation());
				baseSyncDataHolder.setCollectorId(data.getCollectorId());
				((LCRemoteAddonDeviceSyncDataHolder)baseSyncDataHolder).setDeviceId(data.getDeviceId());
				((LCRemoteAddonDeviceSyncDataHolder)baseSyncDataHolder).setSecurityId(data.getAddOnId());
				break;
			case REMOTE_APP_DEVICE:
				baseSyncDataHolder = new LCRemoteAppDeviceSyncDataHolder();
				baseSyncDataHolder.setCategory(data.getCategory());
				baseSyncDataHolder.setOperation(data.getOperation());
				baseSyncDataHolder.setCollectorId(data.getCollectorId());
				((LCRemoteAppDeviceSyncDataHolder)baseSyncDataHolder).setDeviceId(data.getDeviceId());
				((LCRemoteAppDeviceSyncDataHolder)baseSyncDataHolder).setFormatIdId(data.getFormatId());
				break;
		}
		return baseSyncDataHolder;
	}

}
