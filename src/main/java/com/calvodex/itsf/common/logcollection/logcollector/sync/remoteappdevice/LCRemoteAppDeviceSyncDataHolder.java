/*
 * Holds one remote-app-device sync entry: on top of the base sync fields, it carries the device
 * and the log format it concerns. The handler copies these values into the job's JSON output.
 */
package com.calvodex.itsf.common.logcollection.logcollector.sync.remoteappdevice;

import com.calvodex.itsf.common.logcollection.logcollector.sync.base.LCBaseSyncDataHolder;

public class LCRemoteAppDeviceSyncDataHolder extends LCBaseSyncDataHolder {

    private Long deviceId = null;
    private Long formatId = null;
   


    public Long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public Long getFormatId() {
        return formatId;
    }

    public void setFormatIdId(Long formatId) {
        this.formatId = formatId;
    }

}
