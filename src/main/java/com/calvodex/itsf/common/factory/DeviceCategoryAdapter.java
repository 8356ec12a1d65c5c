/*
 * Contract that DeviceCategoryHandler forwards every call to. It answers category-keyed questions
 * about devices and supplies query Criteria and log stores. The handler adds no logic, so all
 * behavior comes from the registered implementation.
 */
package com.calvodex.itsf.common.factory;

import com.adventnet.ds.query.Criteria;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.logcollection.logstore.LogStore;
import com.calvodex.itsf.common.logsource.base.config.LSConfigActions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface DeviceCategoryAdapter {

    public boolean isSyslogDevice(String category);

    public long getDefaultGroupID(String category);

    public String getDefaultLogFormat(String category);

    /**
     * The only method here that declares BaseStatusCode. DeviceCategoryHandler passes it on to its
     * own callers.
     */
    public LSConfigActions getDeviceConfigHandler(String category) throws BaseStatusCode;

    public String getCategoryIcon(String category);

    public LogStore getCategoryBasedLogStore(String logStoreFormat, String category);

    /**
     * The three Criteria methods take no category argument.
     */
    public Criteria getOtherDevicesCriteria();

    public Criteria getSyslogCriteria();

    public Criteria getNetworkDeviceCriteria();

    public void getCategoryFromVendor(String[] deviceNames, JSONArray outJsonArray, ArrayList<JSONObject> deviceCategory) throws JSONException;

}
