/*
 * Static front for the FIMBase implementation registered under FIM_IMPL, resolved once at class
 * load. Both methods return the adapter's JSONObject for the same Long arguments.
 */
package com.calvodex.itsf.common.factory;

import com.calvodex.ads.fw.common.util.ObjectFactory;

import org.json.JSONObject;

public class FIMHandler {

    private static final FIMBase FIM_ADAPTER;

    static {
        FIMBase fimBase = null;
        try {
            // A failed lookup or cast is printed and leaves the adapter null.
            fimBase = (FIMBase) ObjectFactory.getInstance().getImpl("FIM_IMPL");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FIM_ADAPTER = fimBase;
        }
    }

    public static JSONObject getFIMDetail(Long resID, Long dataType){
        return FIM_ADAPTER.getFIMDetail(resID, dataType);
    }

    public static JSONObject getCollectorAuthDetails(Long collectorID){
        return FIM_ADAPTER.getCollectorAuthDetails(collectorID);
    }
}
