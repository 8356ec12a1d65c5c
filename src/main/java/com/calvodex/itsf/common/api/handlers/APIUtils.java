/*
 * Static helpers that back the API handlers by querying the persistence layer and returning JSON,
 * JSON text or status values. Each method builds its own Criteria or SelectQuery, fetches a
 * DataObject through PersistenceHandler and walks its rows, sharing nothing between calls except
 * the logger. The syslog port and host lookups, the SNMP credential add, read, update and delete,
 * and the flagging of discovered IPs are independent, so they can be called in any order.
 * Exceptions inside the try blocks are logged and become a failure marker; parameter reads and
 * number parsing happen before those blocks and still throw to the caller.
 */
package com.calvodex.itsf.common.api.handlers;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.util.ObjectFactory;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIUtils {

	private static final Logger LOGGER = Logger.getLogger(APIUtils.class.getName());

	/**
	 * Builds a new map on each call, binding the keys "n1" and "n3" to the implementations the
	 * ObjectFactory returns for the two NETWORKAPI lookup names.
	 */
	public static Map<String, APIHandler> handlersList() {

		Map<String, APIHandler> handlerList = new HashMap<>();

		ObjectFactory objectFactory = null;
		try {

			objectFactory = ObjectFactory.getInstance();

		} catch (Exception e) {

			e.printStackTrace();
		}

		handlerList.put("n1", (APIHandler) objectFactory.getImpl("NETWORKAPI_IMPL_N1"));
		handlerList.put("n3", (APIHandler) objectFactory.getImpl("NETWORKAPI_IMPL_N3"));

		return handlerList;

	}

	/**
	 * Lists the non-TLS listener ports of one collector, grouped by protocol; for example rows
	 * (UDP,514), (TCP,601) and (TLS,6514) give {"UDP":[514],"TCP":[601]}.
	 */
	public static JSONObject getAutoConfigurablePorts(Long colId) {

		JSONObject jPort = new JSONObject();
		try {

			SelectQuery query = new SelectQueryImpl(new Table("SysLogListenerPorts"));
			query.addSelectColumn(Column.getColumn("SysLogListenerPorts", "*"));

			// TLS is excluded in the query itself, and the rows that come back are then split in
			// memory by protocol.
			Criteria criteria = new Criteria(Column.getColumn("SysLogListenerPorts", "PROTOCOL"), "TLS",
					QueryConstants.NOT_EQUAL);
			criteria = criteria.and(
					new Criteria(Column.getColumn("SysLogListenerPorts", "COLLECTOR_ID"), colId, QueryConstants.EQUAL));
			query.setCriteria(criteria);

			DataObject updateDo = PersistenceHandler.getPersistence().get(query);

			JSONArray udpports = new JSONArray();
			// Only UDP and TCP rows are read back, so a row with any other non-TLS protocol
			// appears in neither array.
			Iterator itr = updateDo.getRows("SysLogListenerPorts",
					new Criteria(Column.getColumn("SysLogListenerPorts", "PROTOCOL"), "UDP", QueryConstants.EQUAL));
			while (itr.hasNext()) {
				Row row = (Row) itr.next();
				udpports.put((Integer) row.get("PORT"));
			}

			JSONArray tcpports = new JSONArray();
			itr = updateDo.getRows("SysLogListenerPorts",
					new Criteria(Column.getColumn("SysLogListenerPorts", "PROTOCOL"), "TCP", QueryConstants.EQUAL));
			while (itr.hasNext()) {
				Row row = (Row) itr.next();
				tcpports.put((Integer) row.get("PORT"));
			}
			jPort.put("UDP", udpports);
			jPort.put("TCP", tcpports);

		} catch (Exception e) {

			// On failure the object is returned as it stood when the exception was thrown,
			// possibly without one or both keys, instead of a failure status.
			LOGGER.log(Level.WARNING, "Get all ports failed. " + e.getMessage());
		}

		return jPort;
	}

	/**
	 * Takes the first "syslogIps" value as comma-separated host ids and sorts the hosts' IP
	 * addresses into "unixHost" and "otherHost" arrays by the HostDetails TYPE.
	 */
	public static String getUnixHost(Map<String, String[]> requestMap) {

		JSONObject resultObj = new JSONObject();
		String hostIds = requestMap.get("syslogIps")[0];
		String[] hostList = hostIds.split(",");
		// The ids stay strings from the split, so "3,7" becomes the IN list ["3","7"].
		Criteria criteria = new Criteria(Column.getColumn("HostDetails", "HOST_ID"), hostList, QueryConstants.IN);
		String[] hId = { "HOST_ID" };
		SelectQueryImpl sql = new SelectQueryImpl(Table.getTable("Hosts"));
		sql.addSelectColumn(Column.getColumn("Hosts", "*"));
		sql.addSelectColumn(Column.getColumn("HostDetails", "*"));
		sql.addJoin(new Join(Table.getTable("Hosts"), Table.getTable("HostDetails"), hId, hId, Join.INNER_JOIN));
		sql.setCriteria(criteria);
		try {

			DataObject dataObject = PersistenceHandler.getPersistence().get(sql);
			Iterator rows = dataObject.getRows("HostDetails");

			JSONArray unixArr = new JSONArray();
			JSONArray otherArr = new JSONArray();

			while (rows.hasNext()) {
				Row row = (Row) rows.next();

				// The inner join guarantees a Hosts row for each HostDetails row, which is why
				// next() is called without checking hasNext().
				Iterator hostRows = dataObject.getRows("Hosts",
						new Criteria(new Column("Hosts", "HOST_ID"), row.get("HOST_ID"), QueryConstants.EQUAL));

				Row hostRow = (Row) hostRows.next();

				// The comparison ignores case, so "UNIX" and "unix" both count as Unix; any other
				// type, including an empty one, goes to otherHost.
				if (!((String) row.get("TYPE")).equalsIgnoreCase("Unix")) {
					otherArr.put(hostRow.get("HOST_IPADDRESS"));
				} else {
					unixArr.put(hostRow.get("HOST_IPADDRESS"));
				}
			}

			resultObj.put("unixHost", unixArr);
			resultObj.put("otherHost", otherArr);
		} catch (Exception ex) {
			// The arrays are only added after the loop finishes, so a failure leaves just
			// {"STATUS":"FAILURE"}.
			try {
				resultObj.put("STATUS", "FAILURE");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			LOGGER.info("Exception occurred while gettingUnixhostIPS , exception details : " + ex.getMessage());
			ex.printStackTrace();
		}

		return resultObj.toString();
	}

	/**
	 * Overwrites the type, password, port and description of the credential named by
	 * CREDENTIAL_NAME and returns "success" or "failure".
	 */
	public static String updateRow(Map<String, String[]> requestMap) {
		String result = "failure";

		String CREDENTIAL_NAME = (String) requestMap.get("CREDENTIAL_NAME")[0];
		String CREDENTIAL_TYPE = (String) requestMap.get("CREDENTIAL_TYPE")[0];
		String SNMP_READ = (String) requestMap.get("PASSWORD")[0];
		// A missing or non-numeric SNMP_PORT throws here, outside the try, so the caller gets the
		// exception instead of "failure".
		Long SNMP_PORT = Long.parseLong((String) requestMap.get("SNMP_PORT")[0]);
		// DESCRIPTION is optional and becomes an empty string when absent.
		String DESCRIPTION = (String) (requestMap.get("DESCRIPTION") == null ? ""
				: requestMap.get("DESCRIPTION")[0]);

		Criteria crit = new Criteria(new Column("ZA_SNMP_CREDENTIALS", "CREDENTIAL_NAME"), CREDENTIAL_NAME,
				QueryConstants.EQUAL);

		try {
			DataObject d = PersistenceHandler.getPersistence().get("ZA_SNMP_CREDENTIALS", crit);

			Row row = d.getFirstRow("ZA_SNMP_CREDENTIALS");
			row.set("CREDENTIAL_TYPE", CREDENTIAL_TYPE);
			row.set("SNMP_READ", SNMP_READ);
			row.set("SNMP_PORT", SNMP_PORT);
			row.set("DESCRIPTION", DESCRIPTION);

			// The changed row must be marked on the DataObject before update() persists it;
			// setting the values alone does not write them.
			d.updateRow(row);

			PersistenceHandler.getPersistence().update(d);
			result = "success";
		} catch (Exception ex) {
			LOGGER.info("Exception occurred while gettingSnmpCredentials , exception details : " + ex.getMessage());
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * Deletes every credential whose name is in the array in one statement and reports "success"
	 * or "failure".
	 */
	public static String deleteRows(String[] credentialName) {
		String result = "failure";

		Criteria crit = new Criteria(new Column("ZA_SNMP_CREDENTIALS", "CREDENTIAL_NAME"), credentialName,
				QueryConstants.IN);
		try {
			PersistenceHandler.getPersistence().delete(crit);
			result = "success";
		} catch (Exception ex) {
			LOGGER.info("Exception occurred while gettingSnmpCredentials , exception details : " + ex.getMessage());
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * Adds a credential only when no row with the same name exists; the request's PASSWORD is
	 * stored as SNMP_READ.
	 */
	public static boolean insertRow(Map<String, String[]> requestMap) {
		boolean result = false;

		String name = requestMap.get("CREDENTIAL_NAME")[0];
		String type = requestMap.get("CREDENTIAL_TYPE")[0];
		String snmpRead = requestMap.get("PASSWORD")[0];
		Long snmpPort = Long.parseLong(requestMap.get("SNMP_PORT")[0]);
		String description = (String) (requestMap.get("DESCRIPTION") == null ? ""
				: requestMap.get("DESCRIPTION")[0]);

		try {
			Persistence persistence = PersistenceHandler.getPersistenceLite();
			Criteria criteria = new Criteria(Column.getColumn("ZA_SNMP_CREDENTIALS", "CREDENTIAL_NAME"), name,
					QueryConstants.EQUAL);
			DataObject dataObject = persistence.get("ZA_SNMP_CREDENTIALS", criteria);

			// A duplicate name returns false without logging, the same result as a failure, so
			// callers cannot tell the two apart from the return value.
			if (dataObject.isEmpty()) {
				Row row = new Row("ZA_SNMP_CREDENTIALS");
				row.set("CREDENTIAL_NAME", name);
				row.set("CREDENTIAL_TYPE", type);
				row.set("SNMP_READ", snmpRead);
				row.set("SNMP_PORT", snmpPort);
				row.set("DESCRIPTION", description);
				dataObject.addRow(row);
				persistence.add(dataObject);
				result = true;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			LOGGER.info("Exception occurred while addNewSnmpCredentials , exception details : " + ex.getMessage());
		}
		return result;

	}

	/**
	 * Returns one credential as JSON text, including the stored SNMP_READ value, or
	 * {"STATUS":"FAILURE"} when the lookup throws.
	 */
	public static String getCredentials(Map<String, String[]> requestMap) {
		JSONObject resultObj = new JSONObject();
		String credentialName = requestMap.get("CREDENTIAL_NAME")[0];
		Table SNMP_CREDENTIALS = new Table("ZA_SNMP_CREDENTIALS");

		SelectQueryImpl sql = new SelectQueryImpl(SNMP_CREDENTIALS);
		sql.addSelectColumn(new Column("ZA_SNMP_CREDENTIALS", "*"));

		Criteria crit = new Criteria(new Column("ZA_SNMP_CREDENTIALS", "CREDENTIAL_NAME"), credentialName,
				QueryConstants.EQUAL);
		sql.setCriteria(crit);

		try {
			DataObject dataObject = PersistenceHandler.getPersistence().get(sql);

			Row row = dataObject.getFirstRow("ZA_SNMP_CREDENTIALS");
			resultObj.put("CREDENTIAL_NAME", row.get("CREDENTIAL_NAME"));
			resultObj.put("CREDENTIAL_TYPE", row.get("CREDENTIAL_TYPE"));
			resultObj.put("SNMP_READ", row.get("SNMP_READ"));
			resultObj.put("SNMP_PORT", row.get("SNMP_PORT"));
			resultObj.put("DESCRIPTION", row.get("DESCRIPTION"));
		} catch (Exception ex) {
			try {
				resultObj.put("STATUS", "FAILURE");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			LOGGER.info("Exception occurred while gettingSnmpCredentials , exception details : " + ex.getMessage());
			ex.printStackTrace();
		}

		return resultObj.toString();
	}

	/**
	 * Returns every credential as a JSON array string; on failure it returns a JSON object string
	 * instead, so callers must check which shape they received.
	 */
	public static String getAllRows(Map<String, String[]> requestMap) {
		JSONArray resultArr = new JSONArray();
		Table SNMP_CREDENTIALS = new Table("ZA_SNMP_CREDENTIALS");

		SelectQueryImpl sql = new SelectQueryImpl(SNMP_CREDENTIALS);
		sql.addSelectColumn(new Column("ZA_SNMP_CREDENTIALS", "*"));

		// A null criteria removes all filtering, so every row of the table is read.
		sql.setCriteria(null);

		try {

			DataObject dataObject = PersistenceHandler.getPersistence().get(sql);
			Iterator rows = dataObject.getRows("ZA_SNMP_CREDENTIALS");

			while (rows.hasNext()) {
				JSONObject resultObj = new JSONObject();
				Row row = (Row) rows.next();

				resultObj.put("CREDENTIAL_NAME", row.get("CREDENTIAL_NAME"));
				resultObj.put("CREDENTIAL_TYPE", row.get("CREDENTIAL_TYPE"));
				resultObj.put("SNMP_READ", row.get("SNMP_READ"));
				resultObj.put("SNMP_PORT", row.get("SNMP_PORT"));
				resultObj.put("DESCRIPTION", row.get("DESCRIPTION"));
				resultArr.put(resultObj);

			}
		} catch (Exception ex) {
			JSONObject resultObj = new JSONObject();
			try {
				resultObj.put("STATUS", "FAILURE");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			LOGGER.info("Exception occurred while gettingSnmpCredentials , exception details : " + ex.getMessage());
			ex.printStackTrace();

			return resultObj.toString();

		}

		return resultArr.toString();
	}

	/**
	 * Copies each discovered entry into JSON and adds "isCheckedDisabled": true when its "ip"
	 * value already matches a HOST_IPADDRESS in Hosts.
	 */
	public static JSONArray processDiscoveredIps(List<Map<String, String>> list) {
		JSONArray resultArr = new JSONArray();
		JSONObject resultJSON = new JSONObject();
		List<String> discoveredIpList = new ArrayList<String>();
		List<String> addedIpList = new ArrayList<String>();

		for (Map<String, String> map : list) {
			discoveredIpList.add(map.get("ip"));
		}

		String[] ipList = discoveredIpList.toArray(new String[discoveredIpList.size()]);

		// One IN query covers all the discovered addresses instead of one lookup per entry.
		Criteria crit = new Criteria(new Column("Hosts", "HOST_IPADDRESS"), ipList, QueryConstants.IN);

		try {

			DataObject d = PersistenceHandler.getPersistence().get("Hosts", crit);

			Iterator rows = d.getRows("Hosts");
			while (rows.hasNext()) {
				Row row = (Row) rows.next();
				addedIpList.add((String) row.get("HOST_IPADDRESS"));
			}
		} catch (Exception ex) {
			// If the lookup fails, addedIpList stays empty and the entries are still returned, all
			// unflagged.
			LOGGER.info("Exception occurred while getting added hosts , exception details : " + ex.getMessage());
			ex.printStackTrace();
		}

		// Output keeps the input order and keys; for inputs "a" and "b" where only "b" is in
		// Hosts, only the second object gets the flag.
		for (Map<String, String> map : list) {
			resultJSON = new JSONObject(map);
			if (addedIpList.contains((String) map.get("ip")))
				try {
					resultJSON.put("isCheckedDisabled", true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			resultArr.put(resultJSON);
		}
		return resultArr;

	}

}
