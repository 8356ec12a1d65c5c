/*
 * Defines integer codes for how a device was added: automatic configuration, user selection,
 * discovery of syslog devices, and other sources.
 */
package com.calvodex.itsf.common.logsource.device;

public class DeviceSource {
    public static final int AUTOCONFIG_SYSEVTCOL = 1;
    public static final int AUTOCONFIG_DISCOVERY = 2;

    public static final int USER_SELECTION_DISCOVERD = 3;
    public static final int USER_SELECTION_NOTDISCOVERED = 4;
    public static final int USER_SELECTION_CUSTOMDEVICE = 5;
    public static final int USER_SELECTION_BACKENDCONFIG = 6;
    public static final int USER_SELECTION_CLIENT_ADDCALL = 8;
    public static final int DISCOVER_AND_ADD_SYSLOG = 9;
    public static final int ADD_DISCOVERED_SYSLOG = 10;

    /**
     * OTHERS sits at 100, apart from the run 1 to 10. That run has no gap because 7 is
     * ADAUDITPLUS_SYNCED_DEVICE, declared below.
     */
    public static final int OTHERS = 100;

    public static final int ADAUDITPLUS_SYNCED_DEVICE = 7;

}
