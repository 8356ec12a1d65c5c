/*
 * Holds the status of one discovery run and writes it out through
 * DomainHandler.updateDiscoveryStatus. DiscoveryParameters creates it, fills in the IDs, type and
 * category, and marks it in progress. commitStatus records the current values, and finalizeStatus
 * clears inProgress before recording them, so the stored status reads as finished. Every field is
 * null or false until it is set.
 */
package com.calvodex.itsf.common.discovery;

import com.calvodex.itsf.common.handlers.domain.DomainHandler;

public class DiscoveryStatusHolder
{
	private Long domainID = null;
	private Long workgroupID = null;
	private Long deviceID = null;
	private Integer discoveryType = null;
	private Integer discoveryCategory = null;
	/**
	 * Not filled in by DiscoveryParameters.initDiscoveryStatusHolder. It stays null unless the
	 * setter is called before a commit.
	 */
	private Long statusCode = null;
	private boolean inProgress = false;
	private String statusMessage = null;
	
	public Integer getDiscoveryType()
	{
		return discoveryType;
	}

	public void setDiscoveryType(Integer discoveryType)
	{
		this.discoveryType = discoveryType;
	}

	public Integer getDiscoveryCategory()
	{
		return discoveryCategory;
	}

	public void setDiscoveryCategory(Integer discoveryCategory)
	{
		this.discoveryCategory = discoveryCategory;
	}

	public Long getStatusCode()
	{
		return statusCode;
	}

	public void setStatusCode(Long statusCode)
	{
		this.statusCode = statusCode;
	}

	public String getStatusMessage()
	{
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage)
	{
		this.statusMessage = statusMessage;
	}
	
	public boolean isInProgress()
	{
		return inProgress;
	}

	public void setInProgress(boolean inProgress)
	{
		this.inProgress = inProgress;
	}

	/**
	 * Writes the current field values as they are, including inProgress. Calling it again after
	 * changes records the newer values.
	 */
	public void commitStatus()
	{
		DomainHandler.updateDiscoveryStatus(this);
	}
	
	/**
	 * Clears inProgress first so that the update it sends marks the run as finished.
	 */
	public void finalizeStatus()
	{
		inProgress = false;
		DomainHandler.updateDiscoveryStatus(this);
	}
	
	public Long getDomainID() {
		return domainID;
	}

	public void setDomainID(Long domainID) {
		this.domainID = domainID;
	}

	public Long getWorkgroupID() {
		return workgroupID;
	}

	public void setWorkgroupID(Long workgroupID) {
		this.workgroupID = workgroupID;
	}
	
	public Long getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(Long deviceID) {
		this.deviceID = deviceID;
	}
}
