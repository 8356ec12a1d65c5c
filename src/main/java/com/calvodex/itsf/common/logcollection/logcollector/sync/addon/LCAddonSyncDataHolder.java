package com.calvodex.itsf.common.logcollection.logcollector.sync.addon;

import com.calvodex.itsf.common.logcollection.logcollector.sync.device.LCDeviceSyncDataHolder;

/**
 * DataHolder Class to store an addon update made in the product.
 * Extends the device data holder with the security id of the addon.
 */
public class LCAddonSyncDataHolder extends LCDeviceSyncDataHolder
{
    /**
     * Null until set; it is stored in SECURITY_ID and used to match earlier rows of the same
     * addon.
     */
    private Long securityId = null;

    public Long getSecurityId()
    {
        return securityId;
    }

    public void setSecurityId(Long securityId)
    {
        this.securityId = securityId;
    }
}
