/*
 * Holds the cached details of one network node: names, addresses, OS and vendor, site, domain and
 * workgroup IDs, reachability status and refresh flags. The reference hit count, status and
 * refresh flag have package-private setters, so only code in this package can change them, while
 * code elsewhere reads them through public getters.
 */
package com.calvodex.itsf.common.network.node.cache;

import com.calvodex.itsf.common.network.node.CacheStatusContainer;

import java.util.List;

/**
 *
 * This is for holding the details of network node information
 */
public class NetworkNodeInfo {
	private String name=null;
	private String ipaddress=null;
	private String fqdn=null;
	private String deviceOS=null;
	private String vendor=null;
	private String displayname=null;
	/**
	 * Defaults to site "1" until setSiteID replaces it.
	 */
	private String siteID="1";
	
	private Long serialID=null;
	private Long refHitCount=null;
	private Long domainID=null;
	private Long workgroupID=null;
	/**
	 * The only setter takes a primitive boolean, so this boxed field never becomes null and the
	 * unboxing getter cannot throw.
	 */
	private Boolean isRefeshEnabled=true;
	
	private List<String> availableIPAddress=null;
	
	
	/**
	 * Stays null until code in this package sets a status, so getStatus can return null rather
	 * than UNKNOWN.
	 */
	private CacheStatusContainer.NodeStatus status=null;
	private boolean isNewRecord=false;
	
	public String getName() {
		return this.name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getFqdn() {
		return this.fqdn;
	}
	public void setFqdn(String fqdn) {
		this.fqdn = fqdn;
	}
	public String getIpaddress() {
		return ipaddress;
	}
	public void setIpaddress(String ipaddress) {
		this.ipaddress = ipaddress;
	}
	public Long getRefHitCount() {
		return this.refHitCount;
	}
	void setRefHitCount(Long refHitCount) {
		this.refHitCount = refHitCount;
	}
	public CacheStatusContainer.NodeStatus getStatus() {
		return status;
	}
	void setStatus(CacheStatusContainer.NodeStatus status) {
		this.status = status;
	}
	public Long getWorkgroupID() {
		return workgroupID;
	}
	public void setWorkgroupID(Long workgroupID) {
		this.workgroupID = workgroupID;
	}
	public Long getDomainID() {
		return domainID;
	}
	public void setDomainID(Long domainID) {
		this.domainID = domainID;
	}
	public Long getSerialID() {
		return serialID;
	}
	public void setSerialID(Long serialID) {
		this.serialID = serialID;
	}
	public String getDeviceOS() {
		return deviceOS;
	}
	public void setDeviceOS(String deviceOS) {
		this.deviceOS = deviceOS;
	}
	public boolean isRefeshEnabled() {
		return this.isRefeshEnabled;
	}
	void setRefeshEnabled(boolean isRefeshEnabled) {
		this.isRefeshEnabled = isRefeshEnabled;
	}
	public String getSiteID() {
		return siteID;
	}
	public void setSiteID(String siteID) {
		this.siteID = siteID;
	}
	public String getVendor() {
		return vendor;
	}
	public void setVendor(String vendor) {
		this.vendor = vendor;
	}
	
	public String getDisplayname() {
		return displayname;
	}
	public void setDisplayname(String displayname) {
		this.displayname = displayname;
	}
	
	public boolean isNewRecord() {
		return isNewRecord;
	}
	public void setNewRecord(boolean isNewRecord) {
		this.isNewRecord = isNewRecord;
	}
	public List<String> getAvailableIPAddress() {
		return availableIPAddress;
	}
	public void setAvailableIPAddress(List<String> availableIPAddress) {
		this.availableIPAddress = availableIPAddress;
	}
	
	public boolean isWindows(){
		// Treats an unknown OS as Windows: a null deviceOS yields true, and so does a vendor
		// containing "windows" in any case, for example deviceOS "linux" with vendor "Windows
		// Server".
		return ((deviceOS==null || deviceOS.toLowerCase().contains("windows")) || (vendor!=null && vendor.toLowerCase().contains("windows")));
	}
	
}
