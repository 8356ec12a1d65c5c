/*
 * Exposes the AS400Scan implementation registered under AS400_IMPL as a static call, loaded once
 * when the class initializes.
 */
package com.calvodex.itsf.common.factory;

import com.calvodex.ads.fw.common.util.ObjectFactory;

/**
 * Handler class for AS400Adaptor
 */
public class AS400Handler {

    private static final AS400Scan AS400_ADAPTER;

    static {
        AS400Scan as400Scan = null;
        // A failed lookup or cast is printed and leaves the adapter null.
        try {
            as400Scan = (AS400Scan) ObjectFactory.getInstance().getImpl("AS400_IMPL");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AS400_ADAPTER = as400Scan;
        }
    }

    public static void fetchTask(String dnsname,long deviceId){
        AS400_ADAPTER.fetchTask(dnsname, deviceId);
    }
}
