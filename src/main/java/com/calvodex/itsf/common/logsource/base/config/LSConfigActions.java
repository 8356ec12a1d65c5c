/*
 * Declares the operations a log-source configuration handler provides. They cover single and bulk
 * configuration, the pre and post hooks around configure, update and delete, enabling and
 * disabling sources by id, query customization and response finalization. BaseAppConfigHandler
 * overrides several methods with these signatures.
 */
package com.calvodex.itsf.common.logsource.base.config;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.response.ResponseBuilder;
import com.calvodex.itsf.common.delegation.info.UserAccessResource;
import com.calvodex.itsf.common.logsource.LogSourceInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public interface LSConfigActions {

    public boolean configureLogStore(LogSourceInfo logsourceInfo, JSONObject processResponseInfo) throws BaseStatusCode;

    public void preConfigureAction(LogSourceInfo info) throws BaseStatusCode;

    /**
     * status is the outcome of the configuration, so the hook can act differently after a failure.
     */
    public void postConfigureAction(boolean status, LogSourceInfo info) throws BaseStatusCode;

    public void preUpdateAction(JSONObject requestInfo) throws BaseStatusCode;

    public void postUpdateAction(JSONObject requestInfo) throws BaseStatusCode;

    public void preDeleteAction(JSONObject requestInfo) throws BaseStatusCode;

    /**
     * status is the outcome of the delete.
     */
    public void postDeleteAction(boolean status, JSONObject requestInfo) throws BaseStatusCode;

    public boolean finalizeResponse(ResponseBuilder responseBuilder, JSONObject processResponseInfo) throws BaseStatusCode;

    /**
     * Returns the device array that later steps use, which may differ from the input.
     */
    public JSONArray customizeInputData(JSONObject processResponseInfo, JSONArray deviceInfo, LogSourceInfo logsourceInfo) throws BaseStatusCode;

    public boolean isAllowed(JSONObject processResponseInfo, LogSourceInfo info) throws BaseStatusCode;

    /**
     * True means the source is a duplicate; BaseAppConfigHandler also records it in
     * processResponseInfo.
     */
    public boolean isAlreadyConfigured(JSONObject processResponseInfo, LogSourceInfo info) throws BaseStatusCode;

    public boolean includeConfigInfo(JSONObject processResponseInfo, LogSourceInfo info) throws BaseStatusCode;

    public boolean registerFormatConfig(JSONObject processResponseInfo, LogSourceInfo info) throws BaseStatusCode;

    public boolean configure(JSONObject processResponseInfo, ResponseBuilder responseBuilder, String category, UserAccessResource userAccessResource) throws BaseStatusCode;

    public LogSourceInfo configureSingleSource(JSONObject requestInfo, String category, UserAccessResource userAccessResource) throws BaseStatusCode;

    /**
     * identity is a list of ids; BaseAppConfigHandler applies them as an IN criterion on APPID.
     */
    public void includeSelectQueryConfigurationInput(SelectQuery query, Long... identity) throws BaseStatusCode;

    public boolean updateModificationInfo(ResponseBuilder responseBuilder, DataObject configDO, JSONObject requestInfo, String category) throws BaseStatusCode;

    public boolean updateLogStoreInfo(JSONObject requestInfo, String category, String logFormat, DataObject configDO) throws BaseStatusCode, DataAccessException;

    public boolean updateSingleSource(JSONObject requestInfo, ResponseBuilder responseBuilder, String category) throws BaseStatusCode;

    public boolean updateMultipleSource(JSONObject requestInfo, ResponseBuilder responseBuilder, String category) throws BaseStatusCode;

	/**
	 * Both enable and disable accept any number of ids and report through the response builder.
	 */
	public boolean enable(ResponseBuilder responseBuilder, Long... identity) throws BaseStatusCode;

	public boolean disable(ResponseBuilder responseBuilder, Long... identity) throws BaseStatusCode;
}
