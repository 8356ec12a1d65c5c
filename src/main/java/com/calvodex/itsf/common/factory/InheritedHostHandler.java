/*
 * Static front for the InheritedHostUpdate implementation registered under INHERITEDHOST_IMPL,
 * resolved once at class load. inheritedHostBatchupdate returns the adapter's String for the same
 * DataObject and opType.
 */
package com.calvodex.itsf.common.factory;

import com.adventnet.persistence.DataObject;
import com.calvodex.ads.fw.common.util.ObjectFactory;

/**
 * Handler class for InheritedHostAdaptor
 */
public class InheritedHostHandler {

    private static final InheritedHostUpdate INHERITEDHOST_ADAPTER;

    static {
        InheritedHostUpdate inheritedHostUpdate = null;
        try {
            // A failed lookup or cast is printed and leaves the adapter null.
            inheritedHostUpdate = (InheritedHostUpdate) ObjectFactory.getInstance().getImpl("INHERITEDHOST_IMPL");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            INHERITEDHOST_ADAPTER = inheritedHostUpdate;
        }
    }

    public static String inheritedHostBatchupdate(DataObject agentDetails, Integer opType) {
        return INHERITEDHOST_ADAPTER.inheritedHostBatchupdate(agentDetails,opType);
    }
}
