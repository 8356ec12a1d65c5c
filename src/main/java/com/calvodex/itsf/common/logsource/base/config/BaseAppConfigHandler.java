/*
 * Gives application log-source handlers shared behaviour on top of BaseConfigHandler. It rejects a
 * device that already has the same log format, runs DNS pre-verification on input, and shapes the
 * query that loads AppResources rows joined to their hosts. For the two extended application
 * categories it builds the log store info itself: it looks up the parent Windows or Syslog format
 * configuration and its collection mapping, and creates the mapping when none exists. Several
 * hooks are empty or simply return true, so subclasses override only the steps they need.
 */
package com.calvodex.itsf.common.logsource.base.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.response.ResponseBuilder;
import com.calvodex.itsf.common.logcollection.logcollector.ITSFLogCollectorUtil;
import com.calvodex.itsf.common.logcollection.logcollector.LCCommonDataProvider;
import com.calvodex.itsf.common.logcollection.logstore.ExtendedLogStoreInfo;
import com.calvodex.itsf.common.logcollection.logstore.LogStoreHandler;
import com.calvodex.itsf.common.logcollection.logstore.LogStoreInfo;
import com.calvodex.itsf.common.logsource.LogSourceInfo;
import com.calvodex.itsf.common.logsource.constants.LogFormats;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseAppConfigHandler extends BaseConfigHandler {

    private static final Logger LOGGER = Logger.getLogger(BaseAppConfigHandler.class.getName());

    @Override
    public boolean isAlreadyConfigured(JSONObject processResponseInfo, LogSourceInfo info) throws BaseStatusCode {

        // On a match, the device is recorded as a duplicate in the response info before true is
        // returned.
        if(LogSourceConfigUtil.isFormatAlreadyConfigured(info.getConfiguredDeviceID(), info.getLogFormat())) {
            super.addDuplicateDevice(processResponseInfo, info);
            return true;
        }
        return false;
    }

    @Override
    public boolean isAllowed(JSONObject processResponseInfo, LogSourceInfo info) {
        // Application sources are never refused at this step.
        return true;
    }

    @Override
    public JSONArray customizeInputData(JSONObject processResponseInfo, JSONArray deviceInfo, LogSourceInfo logsourceInfo) throws BaseStatusCode {
        try {
            // Any exception from the parent's DNS verification is turned into status code 7427.
            return super.doPreDnsVerification(processResponseInfo, logsourceInfo, deviceInfo);
        }
        catch (Exception exp) {
            throw BaseStatusCode.getBaseStatusCode(7427);
        }
    }

    @Override
    public void preConfigureAction(LogSourceInfo info) throws BaseStatusCode {}

    @Override
    public void postConfigureAction(boolean status, LogSourceInfo info) throws BaseStatusCode {}

    @Override
    public void includeSelectQueryConfigurationInput(SelectQuery query, Long... identity) throws BaseStatusCode {
        // Selects AppResources rows whose APPID is among the given ids. The inner join on HOST_ID
        // = HOSTID drops applications whose host row is absent.
        query.setCriteria(new Criteria(Column.getColumn("AppResources", "APPID"), identity, QueryConstants.IN));
        query.addSelectColumn(Column.getColumn("AppResources", "*"));
        query.addJoin(new Join("Hosts", "AppResources", new String[]{"HOST_ID"}, new String[] {"HOSTID"}, Join.INNER_JOIN));
    }

    @Override
    public boolean updateModificationInfo(ResponseBuilder responseBuilder, DataObject configDO, JSONObject requestInfo, String category) throws BaseStatusCode {
        // No per-modification bookkeeping is done, and success is always reported.
        return true;
    }

    @Override
    public boolean registerFormatConfig(JSONObject processResponseInfo, LogSourceInfo info) throws BaseStatusCode {
        return super.registerFormatConfig(processResponseInfo, info);
    }

    @Override
    protected LogStoreInfo getLogStoreInfo (JSONObject individualDeviceInfo, LogSourceInfo info) throws DataAccessException
    {
        // Only "Extended Application Windows" and "Extended Application Syslog" take the custom
        // path; every other category uses the parent's log store info.
        if(info.getDeviceCategory().equals("Extended Application Windows") || info.getDeviceCategory().equals("Extended Application Syslog"))
        {
            String format = LogStoreHandler.getLogFormat(info.getDeviceCategory(), info.getLogFormat());
            JSONObject requestInfo = info.getRequestedInfo();
            LogStoreInfo logsourceInfo = new LogStoreInfo();

            logsourceInfo.setRequestInfo(requestInfo);
            logsourceInfo.setDeviceInfo(individualDeviceInfo);
            logsourceInfo.setLogFormat(format);
            logsourceInfo.setDefault(Boolean.TRUE);

            // MON_INTERVAL from the request if present, otherwise DEFAULT_MONITORINTERVAL.
            logsourceInfo.setMonitorinterval(requestInfo.optLong("MON_INTERVAL", DEFAULT_MONITORINTERVAL));

            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ELAConfiguredLogFormats"));
            // The left join keeps the format row even with no collection row, which lets the check
            // below tell an existing mapping from a missing one.
            selectQuery.addJoin(new Join("ELAConfiguredLogFormats", "ELAConfiguredLogCollection", new String[] {"FORMAT_CONFIG_ID"}, new String[] {"FORMAT_CONFIG_ID"}, Join.LEFT_JOIN));

            // Picks the parent format to match. Windows category gives "Windows". For the syslog
            // category, a log format of PMP, OPM, SyslogApp or ADAP is used as is (for example,
            // OPM gives FORMAT_ID of "OPM"), and any other format gives "Syslog Device". In every
            // case the match is narrowed to the configured device.
            if (info.getDeviceCategory().equals("Extended Application Windows")) {
                selectQuery.setCriteria(new Criteria(Column.getColumn("ELAConfiguredLogFormats", "FORMAT_ID"), LogFormats.getFormatID("Windows"), QueryConstants.EQUAL)
                        .and(new Criteria(Column.getColumn("ELAConfiguredLogFormats", "DEVICE_ID"), info.getConfiguredDeviceID(), QueryConstants.EQUAL)));
            }
            else if (info.getLogFormat().equals("PMP") || info.getLogFormat().equals("OPM") || info.getLogFormat().equals("SyslogApp") || info.getLogFormat().equals("ADAP")) {
                selectQuery.setCriteria(new Criteria(Column.getColumn("ELAConfiguredLogFormats", "FORMAT_ID"), LogFormats.getFormatID(info.getLogFormat()), QueryConstants.EQUAL)
                        .and(new Criteria(Column.getColumn("ELAConfiguredLogFormats", "DEVICE_ID"), info.getConfiguredDeviceID(), QueryConstants.EQUAL)));
			}
			else {
                selectQuery.setCriteria(new Criteria(Column.getColumn("ELAConfiguredLogFormats", "FORMAT_ID"), LogFormats.getFormatID("Syslog Device"), QueryConstants.EQUAL)
                        .and(new Criteria(Column.getColumn("ELAConfiguredLogFormats", "DEVICE_ID"), info.getConfiguredDeviceID(), QueryConstants.EQUAL)));
			}
            selectQuery.addSelectColumn(Column.getColumn("ELAConfiguredLogCollection", "*"));
            selectQuery.addSelectColumn(Column.getColumn("ELAConfiguredLogFormats", "*"));

            DataObject dataObject = PersistenceHandler.getPersistence().get(selectQuery);
            Long storeId;

            // True when at least one collection row matched; only the first row's
            // COLLECTION_CONFIG_ID is used.
            if(dataObject.containsTable("ELAConfiguredLogCollection"))
            {
                storeId = (Long) dataObject.getFirstValue("ELAConfiguredLogCollection", "COLLECTION_CONFIG_ID");
            }
            else
            {
                // No collection mapping yet: create one bound to the device's remote collector or the built-in one
                Long colId = ITSFLogCollectorUtil.getAssociatedRLCID(info.getConfiguredDeviceID());
                // If the device has no associated remote collector, the built-in native collector
                // is used.
                if(colId == null){
                    colId = LCCommonDataProvider.getInbuildNativeCollector();
                }
                DataObject dobj = PersistenceHandler.getPersistence().constructDataObject();
                Row row = new Row("ELAConfiguredLogCollection");
                // Needs the query to have found a parent format row for this device, since its
                // FORMAT_CONFIG_ID keys the new mapping.
                row.set("FORMAT_CONFIG_ID", dataObject.getFirstValue("ELAConfiguredLogFormats", "FORMAT_CONFIG_ID"));
                row.set("COLLECTOR_ID", colId);
                dobj.addRow(row);
                PersistenceHandler.getPersistence().add(dobj);
                // The new COLLECTION_CONFIG_ID is read back from the same data object after the
                // add.
                storeId = (Long) dobj.getFirstValue("ELAConfiguredLogCollection", "COLLECTION_CONFIG_ID");
            }
            ExtendedLogStoreInfo extLogInfo = new ExtendedLogStoreInfo();
            extLogInfo.setParentStoreID(storeId);
            // The extended format id comes from the log source's own configuration data object,
            // while the parent store id comes from the queried parent format's collection.
            extLogInfo.setExtLogFormatConfIDs(new Long[] {(Long) info.getLogsourceConfigDO().getFirstValue("ELAConfiguredLogFormats", "FORMAT_CONFIG_ID")});

            logsourceInfo.setExtLogStoreInfo(extLogInfo);
            return logsourceInfo;
        }
        else
        {
            return super.getLogStoreInfo(individualDeviceInfo, info);
        }
    }

}
