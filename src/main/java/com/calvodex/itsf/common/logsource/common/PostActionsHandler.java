/*
 * Exposes static entry points that forward each call, with its arguments and result unchanged, to
 * one PostActionsBase implementation. That implementation is resolved once, when the class
 * initializes, from ObjectFactory under the key POSTACTIONS_IMPL. If the lookup throws, the stack
 * trace is printed and the adapter field is left null. Every later call here then dereferences
 * that null field.
 */
package com.calvodex.itsf.common.logsource.common;

import com.adventnet.persistence.DataObject;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.response.ResponseBuilder;
import com.calvodex.ads.fw.common.util.ObjectFactory;
import com.calvodex.itsf.common.delegation.info.UserAccessResource;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedCategory;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedOperation;
import com.calvodex.itsf.common.logsource.LogSourceInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostActionsHandler {
    /**
     * Shared by all callers for the life of the class and set exactly once, in the static block
     * below.
     */
    private static final PostActionsBase POSTACTIONS_ADAPTER;

    static {
        PostActionsBase adapter = null;
        try {
            // The cast requires the factory to return a PostActionsBase. A ClassCastException is
            // caught by the same handler as a lookup error.
            adapter = (PostActionsBase) ObjectFactory.getInstance().getImpl("POSTACTIONS_IMPL");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Assigning in finally gives the static final field its single assignment on both the
            // success path and the failure path.
            POSTACTIONS_ADAPTER = adapter;
        }
    }

    public static void removeDisplayNameCache(Long hostId) {
        POSTACTIONS_ADAPTER.removeDisplayNameCache(hostId);
    }

    public static void configureActionsWindows(LogSourceInfo logSourceInfo, LCModifiedOperation op, LCModifiedCategory cat) {
        POSTACTIONS_ADAPTER.configureActionsWindows(logSourceInfo, op, cat);
    }

    public static void configureActionsSyslog(LogSourceInfo logSourceInfo, LCModifiedOperation op, LCModifiedCategory cat) {
        POSTACTIONS_ADAPTER.configureActionsSyslog(logSourceInfo, op, cat);
    }

    public static void configureActionsIBM(LogSourceInfo logSourceInfo, LCModifiedOperation op, LCModifiedCategory cat) {
        POSTACTIONS_ADAPTER.configureActionsIBM(logSourceInfo, op, cat);
    }

    public static void configureActionsFIM(LogSourceInfo logSourceInfo, LCModifiedOperation op, LCModifiedCategory cat) {
        POSTACTIONS_ADAPTER.configureActionsFIM(logSourceInfo, op, cat);
    }

    /**
     * Any BaseStatusCode thrown by the implementation propagates to the caller. None of the other
     * forwarding methods declares a checked exception.
     */
    public static void deleteActions(DataObject deviceDO) throws BaseStatusCode {
        POSTACTIONS_ADAPTER.deleteActions(deviceDO);
    }

    public static boolean configureLogFwdSyslog(JSONObject reqJsonObject, ResponseBuilder responseBuilder) {
        return POSTACTIONS_ADAPTER.configureLogFwdSyslog(reqJsonObject, responseBuilder);
    }

    public static boolean addSyslogHostAfterDiscovery(JSONArray deviceDetails, JSONObject reqJsonObject, ResponseBuilder responseBuilder, UserAccessResource accessControl) {
        return POSTACTIONS_ADAPTER.addSyslogHostAfterDiscovery(deviceDetails, reqJsonObject, responseBuilder, accessControl);
    }
}
