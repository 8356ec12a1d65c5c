/*
 * Mutable holder for one log collector's identity, install, status, sync and credential data, read
 * and written only through plain getters and setters with no validation. Most fields start null. A
 * few have defaults: version "3.6", log level 2, error code 0, status RUNNING and one-way
 * communication. The collector type is initialised per instance by a database lookup of the native
 * collector type ID.
 */
package com.calvodex.itsf.common.logcollection.logcollector;

import com.calvodex.itsf.common.credential.HostCredential;
import com.calvodex.itsf.common.logcollection.logcollector.constants.LCConfigurationType;
import com.calvodex.itsf.common.logcollection.logcollector.constants.LogCollectorStatus;
import com.calvodex.itsf.common.network.node.cache.NetworkNodeInfo;

public class LogCollectorDetails
{
    /**
     * isBaseCollector treats an in-built collector whose UUID is null as the base collector.
     */
    private String uuid=null;
    private String collectorVersion="3.6";
    private String installedLocation=null;
    private Long collector_id=null;
    private Long loglevel=2L;
    /**
     * Evaluated for each new instance, so every construction queries ELALogCollectorType; if that
     * query fails, the value cached by LCCommonDataProvider is used, and it may be null.
     */
    private Long collectorType=LCCommonDataProvider.getNativeCollectorTypeID();
    /**
     * Kept separately from credential; setting one does not update the other.
     */
    private Long credentialID=null;
    private Long errorCode=0L;
    private Long registeredTime=null;
    private Long installedTime=null;
    /**
     * New instances start as RUNNING until a status is set.
     */
    private LogCollectorStatus collectorStatus = LogCollectorStatus.RUNNING;
    private LCConfigurationType intallType=null;
    /**
     * Defaults to one-way communication.
     */
    private boolean is2wayCommunication = false;
    private Long lastSyncTime = null;
    private NetworkNodeInfo deviceIdentityInfo = null;
    private HostCredential credential = null;
    private String descritpion = null;
    private Long syncInterval=null;
    private String zipPassword = null;
    private Long platFormId = null;

    /**
     * LogCollectorStatusHandler builds its COLLECTOR_ID update criteria from this value.
     */
    public Long getCollector_id() {
        return collector_id;
    }

    public void setCollector_id(Long collector_id) {
        this.collector_id = collector_id;
    }

    public LCConfigurationType getIntallType() {
        return intallType;
    }

    public void setIntallType(LCConfigurationType intallType) {
        this.intallType = intallType;
    }

    public Long getLoglevel() {
        return loglevel;
    }

    public void setLoglevel(Long loglevel) {
        this.loglevel = loglevel;
    }

    public Long getCollectorType() {
        return collectorType;
    }

    public void setCollectorType(Long collectorType) {
        this.collectorType = collectorType;
    }

    public String getCollectorVersion() {
        return collectorVersion;
    }

    public void setCollectorVersion(String collectorVersion) {
        this.collectorVersion = collectorVersion;
    }

    /**
     * Reads and writes the deviceIdentityInfo field despite the shorter accessor name.
     */
    public NetworkNodeInfo getDeviceInfo() {
        return deviceIdentityInfo;
    }

    public void setDeviceInfo(NetworkNodeInfo deviceinfo) {
        this.deviceIdentityInfo = deviceinfo;
    }

    public Long getCredentialID() {
        return credentialID;
    }

    public void setCredentialID(Long credentialID) {
        this.credentialID = credentialID;
    }

    public HostCredential getCredential() {
        return credential;
    }

    public void setCredential(HostCredential credential) {
        this.credential = credential;
    }

    public Long getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Long errorCode) {
        this.errorCode = errorCode;
    }

    public LogCollectorStatus getCollectorStatus() {
        return collectorStatus;
    }

    public void setCollectorStatus(LogCollectorStatus collectorStatus) {
        this.collectorStatus = collectorStatus;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getInstalledLocation() {
        return installedLocation;
    }

    public void setInstalledLocation(String installedLocation) {
        this.installedLocation = installedLocation;
    }

    public Long getRegisteredTime() {
        return registeredTime;
    }

    public void setRegisteredTime(Long registered) {
        this.registeredTime = registered;
    }

    public Long getInstalledTime() {
        return installedTime;
    }

    public void setInstalledTime(Long installedTime) {
        this.installedTime = installedTime;
    }

    /**
     * Accessor names follow the field spelling, so renaming them changes the public API.
     */
    public String getDescritpion() {
        return descritpion;
    }

    public void setDescritpion(String descritpion) {
        this.descritpion = descritpion;
    }

    public Long getSyncInterval() {
        return syncInterval;
    }

    public void setSyncInterval(Long syncInterval) {
        this.syncInterval = syncInterval;
    }

    public boolean isIs2wayCommunication() {
        return is2wayCommunication;
    }

    public void setIs2wayCommunication(boolean is2wayCommunication) {
        this.is2wayCommunication = is2wayCommunication;
    }

    public String getZipPassword() {
        return zipPassword;
    }

    public void setZipPassword(String zipPassword) {
        this.zipPassword = zipPassword;
    }

    public Long getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(Long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public Long getPlatFormId() {
        return platFormId;
    }

    public void setPlatFormId(Long platFormId) {
        this.platFormId = platFormId;
    }
}
