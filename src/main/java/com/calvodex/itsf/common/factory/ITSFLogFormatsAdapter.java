/*
 * Contract that ITSFLogFormatsHandler forwards to for log-format lookups, format config handlers,
 * syslog-format Criteria and per-resource log collection details.
 */
package com.calvodex.itsf.common.factory;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.logsource.base.config.LSConfigActions;

import org.json.JSONException;
import org.json.JSONObject;

public interface ITSFLogFormatsAdapter {
    String getFormat(String format);

    LSConfigActions getFormatConfigHandler(String agentVendorID) throws BaseStatusCode;

    Long getAgentLogFormatId(String collectorVersion);

    Criteria getConfiguredSyslogFormatsCriteria();

    JSONObject getLogColDetails(Long resID, Long prodID);

    /**
     * Declares both JSONException and DataAccessException, which ITSFLogFormatsHandler passes on
     * to its callers.
     */
    void addSysAppDetail(Long resID, Long remoteAssetType, JSONObject logColDetailsJSON) throws JSONException, DataAccessException;
}
