/*
 * Declares the operations that PostActionsHandler forwards, one to one, to a single implementation
 * obtained from ObjectFactory under the key POSTACTIONS_IMPL. Three methods act on a LogSourceInfo
 * with an operation and a category, two return a boolean, and one takes a DataObject.
 */
package com.calvodex.itsf.common.logsource.common;

import com.adventnet.persistence.DataObject;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.response.ResponseBuilder;
import com.calvodex.itsf.common.delegation.info.UserAccessResource;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedCategory;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedOperation;
import com.calvodex.itsf.common.logsource.LogSourceInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public interface PostActionsBase {
    void removeDisplayNameCache(Long hostId);

    void configureActionsWindows(LogSourceInfo logSourceInfo, LCModifiedOperation op, LCModifiedCategory cat);

    void configureActionsSyslog(LogSourceInfo logSourceInfo, LCModifiedOperation op, LCModifiedCategory cat);

    /**
     * The boolean result is passed straight back to callers of
     * PostActionsHandler.configureLogFwdSyslog.
     */
    boolean configureLogFwdSyslog(JSONObject reqJsonObject, ResponseBuilder responseBuilder);

    boolean addSyslogHostAfterDiscovery(JSONArray deviceDetails, JSONObject reqJsonObject, ResponseBuilder responseBuilder, UserAccessResource accessControl);

    void configureActionsIBM(LogSourceInfo logSourceInfo, LCModifiedOperation op, LCModifiedCategory cat);

    void configureActionsFIM(LogSourceInfo logSourceInfo, LCModifiedOperation op, LCModifiedCategory cat);

    /**
     * The only method here that declares a checked exception, BaseStatusCode.
     */
    void deleteActions(DataObject deviceDO) throws BaseStatusCode;
}
