/*
 * Names the two sync kinds, partial and full update, each fixed to an integer code returned by
 * getValue.
 */
package com.calvodex.itsf.common.logcollection.logcollector.constants;

public enum LCDataSyncType {
    PARTIAL(1),
    FULLUPDATE(2);

    private int identity;

    private LCDataSyncType(int type) {
        this.setValue(type);
    }

    public int getValue() {
        return identity;
    }

    private void setValue(int identity) {
        this.identity = identity;
    }
}
