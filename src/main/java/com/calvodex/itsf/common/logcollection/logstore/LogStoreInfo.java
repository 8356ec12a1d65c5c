/*
 * Holds the settings for creating one log store as a plain mutable bean: request and device JSON,
 * format configuration and collector IDs, a monitor interval, a priority, a default flag, a log
 * format name, an extended info object and a DataObject of configuration rows. Getters return
 * exactly what was last set, with no checks or copies.
 */
package com.calvodex.itsf.common.logcollection.logstore;

import com.adventnet.persistence.DataObject;

import org.json.JSONObject;

public class LogStoreInfo {

	private JSONObject requestInfo = null;
	private JSONObject deviceInfo = null;
	private Long formatConfigID = null;
	private Long logCollectorID = null;
	private Long monitorinterval = null;
	/**
	 * Configuration rows for the store. The setter is package-private, so only this package can
	 * attach it, but any caller can read it and add rows, as the custom log store handler does
	 * before updating it.
	 */
	private DataObject configDO = null;
	private boolean isDefault = false;
	/**
	 * Starts at 0 rather than null, so an unset priority reads as 0.
	 */
	private Long priority = 0L;
	private String logFormat = null;
	private ExtendedLogStoreInfo extLogStoreInfo ;
	
	
	public Long getFormatConfigID() {
		return formatConfigID;
	}
	public void setFormatConfigID(Long formatConfigID) {
		this.formatConfigID = formatConfigID;
	}
	public JSONObject getRequestInfo() {
		return requestInfo;
	}
	public void setRequestInfo(JSONObject requestInfo) {
		this.requestInfo = requestInfo;
	}
	public Long getLogCollectorID() {
		return logCollectorID;
	}
	public void setLogCollectorID(Long logCollectorID) {
		this.logCollectorID = logCollectorID;
	}
	public DataObject getConfigDO() {
		return configDO;
	}
	void setConfigDO(DataObject configDO) {
		this.configDO = configDO;
	}
	public boolean isDefault() {
		return isDefault;
	}
	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
	public Long getPriority() {
		return priority;
	}
	public void setPriority(Long priority) {
		this.priority = priority;
	}
	public String getLogFormat() {
		return logFormat;
	}
	public void setLogFormat(String logFormat) {
		this.logFormat = logFormat;
	}
	public Long getMonitorinterval() {
		return monitorinterval;
	}
	public void setMonitorinterval(Long monitorinterval) {
		this.monitorinterval = monitorinterval;
	}
	public JSONObject getDeviceInfo() {
		return deviceInfo;
	}
	public void setDeviceInfo(JSONObject deviceInfo) {
		this.deviceInfo = deviceInfo;
	}
	public ExtendedLogStoreInfo getExtLogStoreInfo() {
		return extLogStoreInfo;
	}
	public void setExtLogStoreInfo(ExtendedLogStoreInfo extLogStoreInfo) {
		this.extLogStoreInfo = extLogStoreInfo;
	}
	
	
	
}
