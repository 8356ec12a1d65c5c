package com.calvodex.itsf.common.logcollection.logcollector.sync;

/**
 * Class to hold details of an operation performed in Device.
 * 
 */
public class LCModifiedData {
	/**
	 * Null when built from the port-only constructor; only portId identifies the change then.
	 */
	private Long deviceId;
	/**
	 * Set only by the four-argument constructor or setFormatId; stays null for device-only and
	 * port-only changes.
	 */
	private Long formatId = null;
	/**
	 * Collector and add-on ids are never set by a constructor, only through their setters.
	 */
	private Long collectorId = null;
	private Long addOnId = null;
	/**
	 * Set only by the port constructor, and there is no setter, so it stays null for device-based
	 * data.
	 */
	private Long portId = null;
	private LCModifiedCategory category;
	private LCModifiedOperation operation;
	/**
	 * Used for changes identified by a port, without a device
	 * @param category
	 * @param operation
	 * @param portId
	 */
	public LCModifiedData(LCModifiedCategory category,LCModifiedOperation operation,Long portId){
		this.category = category;
		this.operation = operation;
		this.portId = portId;
	}
	/**
	 * Used for changes identified by a device only
	 * @param deviceId
	 * @param category
	 * @param operation
	 */
	public LCModifiedData(Long deviceId,LCModifiedCategory category,LCModifiedOperation operation){
		this.deviceId = deviceId;
		this.category = category;
		this.operation = operation;
	}
	/**
	 * Used for changes identified by a device and a log format
	 * @param deviceId
	 * @param category
	 * @param operation
	 * @param formatId
	 */
	public LCModifiedData(Long deviceId,LCModifiedCategory category,LCModifiedOperation operation,Long formatId){
		this.deviceId = deviceId;
		this.category = category;
		this.operation = operation;
		this.formatId = formatId;
	}
	
	public Long getDeviceId() {
		return deviceId;
	}
	
	public LCModifiedCategory getCategory() {
		return category;
	}
	
	public LCModifiedOperation getOperation() {
		return operation;
	}
	
	public Long getFormatId() {
		return formatId;
	}
	
	/**
	 * Factory that builds the same object as the four-argument constructor.
	 */
	public static LCModifiedData getLCModifiedData(Long deviceId,LCModifiedCategory category,LCModifiedOperation operation,Long formatId){
		LCModifiedData data = new LCModifiedData(deviceId,category,operation,formatId);
		return data;
	}

	public Long getCollectorId() {
		return collectorId;
	}

	public void setCollectorId(Long collectorId) {
		this.collectorId = collectorId;
	}
	
	public Long getAddOnId() {
		return addOnId;
	}

	public void setAddOnId(Long addOnId) {
		this.addOnId = addOnId;
	}

	public void setFormatId(Long formatId) {
		this.formatId = formatId;
	}
	public Long getPortId() {
		return portId;
	}
	
}
