/*
 * Carries the port id of one syslog port change, alongside the base sync record fields.
 */
package com.calvodex.itsf.common.logcollection.logcollector.sync.port;

import com.calvodex.itsf.common.logcollection.logcollector.sync.base.LCBaseSyncDataHolder;

public class LCPortSyncDataHolder extends LCBaseSyncDataHolder {
    /**
     * Null until set; addToDB matches the stored PORT_ID against this value.
     */
    private Long portId = null;

    public Long getPortId() {
        return portId;
    }

    public void setPortId(Long portId) {
        this.portId = portId;
    }
}
