/*
 * Static front for the LCUploadBase implementation registered under LCUPLOAD_IMPL, resolved once
 * at class load.
 */
package com.calvodex.itsf.common.factory;

import com.calvodex.ads.fw.common.util.ObjectFactory;

public class LCUploadHandler {

    private static final LCUploadBase LCUPLOAD_ADAPTER;

    static {
        LCUploadBase lcUploadBase = null;
        try {
            // A failed lookup or cast is printed and leaves the adapter null.
            lcUploadBase = (LCUploadBase) ObjectFactory.getInstance().getImpl("LCUPLOAD_IMPL");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LCUPLOAD_ADAPTER = lcUploadBase;
        }
    }

    public static void computeMaxUploadLimit(){
        LCUPLOAD_ADAPTER.computeMaxUploadLimit();
    }
}
