/*
 * Static helpers that read host and credential data through queries run by
 * PersistenceHandler.getPersistenceLite(). One path joins the log collection configuration tables
 * down to host details and gathers the HOST_ID of every host set up with the FIM log format,
 * optionally narrowed by a caller's criteria. The other two read ZA_SYSLOG_DEVICES: one gathers
 * every DEVICE_ID, the other copies one device's login fields into a JSONObject. Calls share no
 * state besides the logger and need no order.
 */
package com.calvodex.itsf.common.agent;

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
import com.calvodex.itsf.common.logsource.constants.LogFormats;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AgentUtil {
	
	private static final Logger LOGGER = Logger.getLogger(AgentUtil.class.getName());
	
	/**
	 * To get the set of Host Ids as Long types, of the devices where Agents are installed for FIM.
	 *
	 */
	public static Set<Long> getHostIdsForFIM() throws DataAccessException {
		// Passing null adds no extra criteria, so only the FIM format filter applies.
		return getHostIdsForFIM(null);
	}
	
	/**
	 * Builds the join, filters on the FIM format id, then reads HOST_ID from each HostDetails row
	 * in the result. It returns an empty set when nothing matches, and a HashSet collapses any
	 * repeated ids.
	 */
	public static Set<Long> getHostIdsForFIM(Criteria additionalCriteria) throws DataAccessException {
		Set<Long> hostIDs = new HashSet<Long>();
		
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ELAConfiguredLogCollection"));
		// The joins chain collection to collector by COLLECTOR_ID, collection to format config by
		// FORMAT_CONFIG_ID, format DEVICE_ID to Hosts HOST_ID, then Hosts to HostDetails. All of
		// them are inner joins, so a configuration lacking any link is dropped.
		selectQuery.addJoin(new Join("ELAConfiguredLogCollection", "ELALogCollectors", new String[] { "COLLECTOR_ID" }, new String[] { "COLLECTOR_ID" }, Join.INNER_JOIN));
		selectQuery.addJoin(new Join("ELAConfiguredLogCollection", "ELAConfiguredLogFormats", new String[] { "FORMAT_CONFIG_ID" }, new String[] { "FORMAT_CONFIG_ID" }, Join.INNER_JOIN));
		selectQuery.addJoin(new Join("ELAConfiguredLogFormats", "Hosts", new String[] { "DEVICE_ID" }, new String[] { "HOST_ID" }, Join.INNER_JOIN));
		selectQuery.addJoin(new Join("Hosts", "HostDetails", new String[] { "HOST_ID" }, new String[] { "HOST_ID" }, Join.INNER_JOIN));
		// Columns from all five tables are selected so the DataObject holds their rows, though the
		// loop below reads only HostDetails.
		selectQuery.addSelectColumn(Column.getColumn("ELAConfiguredLogCollection", "*"));
		selectQuery.addSelectColumn(Column.getColumn("ELALogCollectors", "*"));
		selectQuery.addSelectColumn(Column.getColumn("HostDetails", "*"));
		selectQuery.addSelectColumn(Column.getColumn("ELAConfiguredLogFormats", "*"));
		selectQuery.addSelectColumn(Column.getColumn("Hosts", "*"));

		Criteria criteria = new Criteria(Column.getColumn("ELAConfiguredLogFormats", "FORMAT_ID"), LogFormats.getFormatID("FIM"), QueryConstants.EQUAL);
		// Extra criteria are ANDed, so a host must be configured for FIM and also match them.
		if(additionalCriteria != null) {
			criteria = criteria.and(additionalCriteria);
		}
		selectQuery.setCriteria(criteria);

		DataObject dataObject = PersistenceHandler.getPersistenceLite().get(selectQuery);
		
		Iterator<?> iter = dataObject.getRows("HostDetails");
		while (iter.hasNext()) {
			Row row = (Row) iter.next();
			hostIDs.add((Long) row.get("HOST_ID"));
		}
		
		return hostIDs;
	}
	
	/**
	 * Reads every ZA_SYSLOG_DEVICES row with no filter. On DataAccessException the stack trace is
	 * printed and the ids gathered so far are returned, which is an empty set if the query itself
	 * failed.
	 */
	public static Set<Long> getHostIdsForSyslogWithCred() {
	    Set<Long> hostIds = new HashSet<Long>();

	    try {
	        SelectQuery query = new SelectQueryImpl(Table.getTable("ZA_SYSLOG_DEVICES"));
	        query.addSelectColumn(Column.getColumn("ZA_SYSLOG_DEVICES", "*"));
	        DataObject doo = PersistenceHandler.getPersistenceLite().get(query);

	        Iterator iter = doo.getRows("ZA_SYSLOG_DEVICES");
	        while (iter.hasNext()) {
	            Row r = (Row) iter.next();
	            hostIds.add((Long) r.get("DEVICE_ID"));
	        }
	    } catch (DataAccessException e) {
	        e.printStackTrace();
	    }

	    return hostIds;
	}
	/**
	 * Returns an empty JSONObject when no row has this DEVICE_ID or when a query or JSON error has
	 * been logged.
	 */
	public static JSONObject getLinuxDeviceCredentials(Long deviceId) {
        JSONObject agentDetails = new JSONObject();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("ZA_SYSLOG_DEVICES"));
            query.addSelectColumn(Column.getColumn("ZA_SYSLOG_DEVICES", "*"));
            query.addSelectColumn(Column.getColumn("Hosts", "*"));
            // The LEFT_JOIN keeps the device row even when there is no Hosts row. Hosts columns
            // are selected but not read here.
            query.addJoin(new Join("ZA_SYSLOG_DEVICES", "Hosts",  new String[] { "DEVICE_ID" }, new String[] { "HOST_ID" }, Join.LEFT_JOIN));
            query.setCriteria(new Criteria(Column.getColumn("ZA_SYSLOG_DEVICES", "DEVICE_ID"), deviceId, QueryConstants.EQUAL));
            DataObject doo = PersistenceHandler.getPersistenceLite().get(query);

            if (!doo.isEmpty()) {
                Row credRow = doo.getFirstRow("ZA_SYSLOG_DEVICES");
                // org.json put with a null value removes the key, so a null USERNAME, PASSWORD or
                // DEVICE_NAME leaves that key out.
                agentDetails.put("USERNAME", credRow.get("USERNAME"));
                agentDetails.put("PASSWORD", credRow.get("PASSWORD"));
                agentDetails.put("DEVICENAME", credRow.get("DEVICE_NAME"));
                // The port is stored as a string, e.g. 22 becomes "22". A null SSH_PORT fails
                // unboxing with a NullPointerException, which the catch below does not cover.
                agentDetails.put("PORT", Integer.toString((Integer) credRow.get("SSH_PORT")));
            }
        } catch (JSONException | DataAccessException e) {
            LOGGER.log(Level.SEVERE,"Exception Occured in getting credentials fo linux device with message:"+e.getMessage());
        }
        return agentDetails;
    }
}
