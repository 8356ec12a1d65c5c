/*
 * Writes log collector status changes to ELALogCollectors through DataBaseReqestProcessor,
 * matching rows by COLLECTOR_ID. The overloads funnel into each other: the list form calls the
 * single-status update, and the error-code forms build a column map for the map-based update.
 * updateLCStatus works from a raw collector ID instead of a details object. Each call issues its
 * own update with no shared transaction.
 */
package com.calvodex.itsf.common.logcollection.logcollector;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.calvodex.itsf.common.database.actions.DataBaseReqestProcessor;
import com.calvodex.itsf.common.logcollection.logcollector.constants.LogCollectorStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogCollectorStatusHandler
{
    /**
     * Updates one collector at a time; a DataAccessException stops the loop and leaves the earlier
     * collectors already updated.
     */
    public static void updateCollectorStatus(List<LogCollectorDetails> collectorDetails,LogCollectorStatus status)
            throws DataAccessException {
        for (LogCollectorDetails lcdetails : collectorDetails) {
            updateCollectorStatus(lcdetails,status);
        }
    }
    public static void updateCollectorStatus(LogCollectorDetails lcdetails,LogCollectorStatus status)
            throws DataAccessException {
        Criteria criteria = new Criteria((Column.getColumn("ELALogCollectors", "COLLECTOR_ID")),lcdetails.getCollector_id(), QueryConstants.EQUAL);
        DataBaseReqestProcessor.executeUpdateQuery("ELALogCollectors", "STATUS",status.getStatus(),criteria);
    }

    /**
     * ERROR_CODE is written only when errorcode is non-null; otherwise the stored value is left
     * unchanged.
     */
    public static void updateCollectorStatus(LogCollectorDetails lcdetails,LogCollectorStatus status,Long errorcode)
            throws DataAccessException {
        Map<String,Object> details = new HashMap<String,Object>();
        details.put("STATUS",status.getStatus());
        if(errorcode !=null)
        {
            details.put("ERROR_CODE",errorcode);
        }
        updateCollectorStatus(lcdetails,details);
    }
    /**
     * The install type update runs before the status update, so if the status update fails,
     * INSTALL_TYPE has already been changed.
     */
    public static void updateCollectorStatus(LogCollectorDetails lcdetails,LogCollectorStatus status,Long errorcode,Integer installType)
            throws DataAccessException {
        Map<String,Object> details = new HashMap<String,Object>();
        details.put("STATUS",status.getStatus());
        if(errorcode !=null) {
            details.put("ERROR_CODE", errorcode);
        }
        // Null install type leaves INSTALL_TYPE as stored. It is kept in ELALogCollectorExtndInfo,
        // where the collector is registered with it and read back from.
        if(installType!=null)
        {
            Criteria criteria = new Criteria(Column.getColumn("ELALogCollectorExtndInfo", "COLLECTOR_ID"), lcdetails.getCollector_id(), QueryConstants.EQUAL);
            DataBaseReqestProcessor.executeUpdateQuery("ELALogCollectorExtndInfo", "INSTALL_TYPE", installType, criteria);
        }
        updateCollectorStatus(lcdetails,details);
    }
    /**
     * Map keys must be ELALogCollectors column names; all of them are written in one update.
     */
    public static void updateCollectorStatus(LogCollectorDetails lcdetails,Map<String,Object> details)
            throws DataAccessException {

        Criteria criteria = new Criteria((Column.getColumn("ELALogCollectors", "COLLECTOR_ID")),lcdetails.getCollector_id(), QueryConstants.EQUAL);
        DataBaseReqestProcessor.executeUpdateQuery("ELALogCollectors", details, criteria);

    }

    /**
     * statusStr must parse as an int, otherwise NumberFormatException is thrown before any
     * database access.
     */
    public static void updateLCStatus(Long colID, String statusStr) throws DataAccessException {
        LogCollectorStatus status = LogCollectorStatus.getLogCollectorStatus(Integer.parseInt(statusStr));
        updateLCStatus(colID, status);
    }

    public static void updateLCStatus(Long colID, LogCollectorStatus status) throws DataAccessException {
        Criteria criteria = new Criteria((Column.getColumn("ELALogCollectors", "COLLECTOR_ID")),colID, QueryConstants.EQUAL);
        DataBaseReqestProcessor.executeUpdateQuery("ELALogCollectors", "STATUS",status.getStatus(),criteria);
    }
}
