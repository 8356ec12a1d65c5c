package com.calvodex.itsf.common.logsource;

import com.adventnet.persistence.DataObject;
import com.calvodex.ads.fw.common.response.ResponseBuilder;
import com.calvodex.itsf.common.credential.HostCredential;
import com.calvodex.itsf.common.delegation.info.UserAccessResource;
import com.calvodex.itsf.common.logsource.constants.LogCollectionStatus;
import com.calvodex.itsf.common.network.node.cache.NetworkNodeInfo;

import org.json.JSONObject;

/**
 * 
 * This class encapsulates the log source information and also an object
 * representation of the crawled device related information.
 */
public final class LogSourceInfo {

	/** Contains host relates info. */
	private boolean adsSyncFlag = false;
	/**
	 * Flags default to false and IDs to null until set, so readers must handle null for
	 * configuredDeviceID, logsourceGroup, initiateSourceIdentity and colId.
	 */
	private boolean isSynceddevice = false;
	private boolean prednsVerification = false;
	private Long configuredDeviceID = null;
	private Long logsourceGroup = null;
	private Integer initiateSourceIdentity = null;
	private Long colId = null;
	
	private DataObject logsourceConfigDO = null;
	private HostCredential credential = null;
	private NetworkNodeInfo logsourceIdentityInfo = null;

	/** Contains format relates info. */
	private String logFormat = null;
	private String deviceCategory = null;
	/**
	 * Defaults to an empty string, not null, so callers can compare it without a null check.
	 */
	private String sourceProduct = "";
	/**
	 * New log sources start with collection enabled unless a status is set.
	 */
	private LogCollectionStatus logcollectionStatus = LogCollectionStatus.ENABLED;

	/** Contains misc info. */
	private UserAccessResource accessResource = null;
	/**
	 * Keeps a reference to the caller's JSON; the setter stores the same object, so later changes
	 * on either side are shared.
	 */
	private JSONObject requestedInfo = null;
	private ResponseBuilder response = null;

	/**
	 * @return the credential
	 */
	public HostCredential getCredential() {
		return credential;
	}

	/**
	 * @param credential
	 *            the credential to set
	 */
	public void setCredential(final HostCredential credential) {
		this.credential = credential;
	}

	/**
	 * @return the logsourceIdentityInfo
	 */
	public NetworkNodeInfo getLogsourceIdentityInfo() {
		return logsourceIdentityInfo;
	}

	/**
	 * @param logsourceIdentityInfo
	 *            the logsourceIdentityInfo to set
	 */
	public void setLogsourceIdentityInfo(final NetworkNodeInfo logsourceIdentityInfo) {
		this.logsourceIdentityInfo = logsourceIdentityInfo;
	}

	/**
	 * @return the logFormat
	 */
	public String getLogFormat() {
		return logFormat;
	}

	/**
	 * @param logFormat
	 *            the logFormat to set
	 */
	public void setLogFormat(final String logFormat) {
		this.logFormat = logFormat;
	}

	/**
	 * @return the sourceProduct
	 */
	public String getSourceProduct() {
		return sourceProduct;
	}

	/**
	 * @param sourceProduct
	 *            the sourceProduct to set
	 */
	public void setSourceProduct(final String sourceProduct) {
		this.sourceProduct = sourceProduct;
	}

	/**
	 * @return the LogCollectionStatus
	 */
	public LogCollectionStatus getLogcollectionStatus() {
		return logcollectionStatus;
	}

	/**
	 * @param logcollectionStatus
	 *            the logcollectionStatus to set
	 */
	public void setLogcollectionStatus(final LogCollectionStatus logcollectionStatus) {
		this.logcollectionStatus = logcollectionStatus;
	}

	/**
	 * @return the logsourceGroup
	 */
	public Long getLogsourceGroup() {
		return logsourceGroup;
	}

	/**
	 * @param logsourceGroup the logsourceGroup to set
	 */
	public void setLogsourceGroup(final Long logsourceGroup) {
		this.logsourceGroup = logsourceGroup;
	}

	/**
	 * @return the logsourceConfigDO
	 */
	public DataObject getLogsourceConfigDO() {
		return logsourceConfigDO;
	}

	/**
	 * @param logsourceConfigDO the logsourceConfigDO to set
	 */
	public void setLogsourceConfigDO(final DataObject logsourceConfigDO) {
		this.logsourceConfigDO = logsourceConfigDO;
	}

	/**
	 * @return the requestedInfo
	 */
	public JSONObject getRequestedInfo() {
		return requestedInfo;
	}

	/**
	 * @param requestedInfo
	 *            the requestedInfo to set
	 */
	public void setRequestedInfo(final JSONObject requestedInfo) {
		this.requestedInfo = requestedInfo;
	}

	/**
	 * @return the response
	 */
	public ResponseBuilder getResponse() {
		return response;
	}

	/**
	 * @param response
	 *            the response to set
	 */
	public void setResponse(ResponseBuilder response) {
		this.response = response;
	}

	public String getDeviceCategory() {
		return deviceCategory;
	}

	public void setDeviceCategory(String deviceCategory) {
		this.deviceCategory = deviceCategory;
	}

	/**
	 * @return the isSync
	 */
	public boolean isAdsSync() {
		// Reads the flag written by setAdsSyncFlag; no other code here changes it.
		return adsSyncFlag;
	}

	/**
	 * @param adsSyncFlag
	 *            the isSync to set
	 */
	public void setAdsSyncFlag(boolean adsSyncFlag) {
		this.adsSyncFlag = adsSyncFlag;
	}

	/**
	 * @return the configuredDeviceID
	 */
	public Long getConfiguredDeviceID() {
		return configuredDeviceID;
	}

	/**
	 * @param configuredDeviceID the configuredDeviceID to set
	 */
	public void setConfiguredDeviceID(Long configuredDeviceID) {
		this.configuredDeviceID = configuredDeviceID;
	}

	/**
	 * @return the initiateSourceIdentity
	 */
	public Integer getInitiateSourceIdentity() {
		return initiateSourceIdentity;
	}

	/**
	 * @param sourceIdentity the SOURCE_IDENTITY to set
	 */
	public void setInitiateSourceIdentity(final Integer sourceIdentity) {
		this.initiateSourceIdentity = sourceIdentity;
	}

	public void setCollectorId(final Long colId) {
		this.colId = colId;
	}

	public Long getCollectorId() {
		return colId;
	}

	/**
	 * @return the accessResource
	 */
	public UserAccessResource getAccessResource() {
		return accessResource;
	}

	/**
	 * @param accessResource the accessResource to set
	 */
	public void setAccessResource(UserAccessResource accessResource) {
		this.accessResource = accessResource;
	}

	/**
	 * @return the isSynceddevice
	 */
	public boolean isSynceddevice() {
		return isSynceddevice;
	}

	/**
	 * @param isSynceddevice the isSynceddevice to set
	 */
	public void setSynceddevice(boolean isSynceddevice) {
		this.isSynceddevice = isSynceddevice;
	}

	public void setPrednsVerification(boolean prednsVerification){
		this.prednsVerification = prednsVerification;
	}

	/**
	 * Returns the value set through setPrednsVerification, false by default.
	 */
	public boolean doPrednsVerification(){
		return this.prednsVerification;
	}
	
}
