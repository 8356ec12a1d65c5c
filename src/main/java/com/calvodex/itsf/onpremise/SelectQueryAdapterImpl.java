/*
 * Builds the select queries and criteria behind the discovered-computer, FIM device and collector
 * device tables, and reshapes their result rows. Domain and workgroup computers are queried
 * separately and narrowed to the requested DOMAIN_ID or WORKGROUP_ID. After a query runs,
 * convertResult joins the rows by name to known devices and copies in each device's log collector.
 * The FIM table is limited to Windows hosts and credentialed syslog hosts, and hosts that already
 * have FIM are marked. The collector device table is limited by COLLECTOR_ID and the user's device
 * access.
 */
package com.calvodex.itsf.onpremise;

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
import com.calvodex.ads.fw.common.client.request.handler.ClientRequestHandler;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.table.request.handler.BaseClientTableRequestHandler;
import com.calvodex.ads.fw.common.table.request.handler.ClientTableDBRequestHandler;
import com.calvodex.itsf.common.agent.AgentUtil;
import com.calvodex.itsf.common.factory.UserAccessHandler;
import com.calvodex.itsf.common.network.node.cache.NetworkNodeInfo;
import com.calvodex.itsf.common.network.node.cache.NodeCacheHandler;
import com.calvodex.itsf.common.query.SelectQueryAdapter;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The QUERY_IMPL behind SelectQueryHandler: the queries and criteria of the agent install
 * (discovered computers), FIM device and collector device tables.
 */
public class SelectQueryAdapterImpl implements SelectQueryAdapter {

	private static final Logger LOGGER = Logger.getLogger(SelectQueryAdapterImpl.class.getName());

	private static final String DOMAIN_COMPUTERS = "ELADomainComputerDetails";
	/**
	 * convertResult also uses this name as a key prefix to tell workgroup rows from domain rows.
	 */
	private static final String WORKGROUP_COMPUTERS = "ELAWorkgroupComputerDetails";

	/**
	 * Discovered computers of a domain; NAME is selected for convertResult, which matches the rows
	 * to devices by it.
	 */
	@Override
	public SelectQuery agentInstallDevicesQuery() {
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(DOMAIN_COMPUTERS));
		selectQuery.addSelectColumn(Column.getColumn(DOMAIN_COMPUTERS, "OBJECT_GUID", "OBJECT_GUID"));
		selectQuery.addSelectColumn(Column.getColumn(DOMAIN_COMPUTERS, "NAME"));
		return selectQuery;
	}

	@Override
	public SelectQuery agentInstallDevicesWorkgroupQuery() {
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(WORKGROUP_COMPUTERS));
		selectQuery.addSelectColumn(Column.getColumn(WORKGROUP_COMPUTERS, "WORKGROUP_ID", "WORKGROUP_ID"));
		selectQuery.addSelectColumn(Column.getColumn(WORKGROUP_COMPUTERS, "NAME"));
		return selectQuery;
	}

	/**
	 * The computers of the requested DOMAIN_ID.
	 */
	@Override
	public Criteria getDefaultCriteriaDomain(ClientRequestHandler elarequestHandler, ClientTableDBRequestHandler requestHandler) throws BaseStatusCode {
		return new Criteria(Column.getColumn(DOMAIN_COMPUTERS, "DOMAIN_ID"), requestHandler.getLong("DOMAIN_ID"), QueryConstants.EQUAL);
	}

	/**
	 * The computers of the requested WORKGROUP_ID.
	 */
	@Override
	public Criteria getDefaultCriteriaWorkgroup(ClientRequestHandler elarequestHandler, ClientTableDBRequestHandler requestHandler) throws BaseStatusCode {
		return new Criteria(Column.getColumn(WORKGROUP_COMPUTERS, "WORKGROUP_ID"), requestHandler.getLong("WORKGROUP_ID"), QueryConstants.EQUAL);
	}

	/**
	 * Adds to each discovered computer that is already a device the log collector it is
	 * associated with (HostDetails.SLID): ELALogCollectors_COLLECTOR_ID, ELALogCollectors_TYPE_ID
	 * and, as ELANetworkNodeInfo_NAME, the name of the collector's machine. A computer matches a
	 * device whose node has the same name (ignoring case) in the domain or workgroup amsId, or in
	 * none yet; dns_name is the key of the name in the rows, and its table tells domain from
	 * workgroup. Rows without a device are left as they are.
	 */
	@Override
	public JSONArray convertResult(ClientRequestHandler elarequestHandler, ClientTableDBRequestHandler requestHandler, JSONArray resultJsonArray, String dns_name, Long amsId) throws BaseStatusCode {
		// Names are lowercased so that a set of several spellings ("PC1", "pc1") becomes one entry
		// and matches the lowercased keys of collectorByName.
		Set<String> names = new HashSet<String>();
		for (int index = 0; index < resultJsonArray.length(); index++) {
			JSONObject row = resultJsonArray.optJSONObject(index);
			if (row != null && row.optString(dns_name, null) != null) {
				names.add(row.optString(dns_name).toLowerCase());
			}
		}
		// With no names there is nothing to match, so the database is not queried and no IN
		// criteria with an empty array is built.
		if (names.isEmpty()) {
			return resultJsonArray;
		}
		// A key such as ELAWorkgroupComputerDetails_NAME selects WORKGROUP_ID; any other key,
		// domain rows included, selects DOMAIN_ID.
		String scopeColumn = dns_name.startsWith(WORKGROUP_COMPUTERS) ? "WORKGROUP_ID" : "DOMAIN_ID";
		try {
			SelectQuery query = new SelectQueryImpl(Table.getTable("ELANetworkNodeInfo"));
			// The inner joins return only nodes that have a host, a HostDetails row and a
			// collector whose COLLECTOR_ID equals SLID, so a device without a collector never
			// comes back.
			query.addJoin(new Join("ELANetworkNodeInfo", "Hosts", new String[] { "NODE_INFO_ID" }, new String[] { "NODE_INFO_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("Hosts", "HostDetails", new String[] { "HOST_ID" }, new String[] { "HOST_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("HostDetails", "ELALogCollectors", new String[] { "SLID" }, new String[] { "COLLECTOR_ID" }, Join.INNER_JOIN));
			query.addSelectColumn(Column.getColumn("ELANetworkNodeInfo", "*"));
			query.addSelectColumn(Column.getColumn("Hosts", "*"));
			query.addSelectColumn(Column.getColumn("HostDetails", "*"));
			query.addSelectColumn(Column.getColumn("ELALogCollectors", "*"));
			Criteria criteria = new Criteria(Column.getColumn("ELANetworkNodeInfo", "NAME"), names.toArray(new String[names.size()]), QueryConstants.IN, false);
			// The or is built inside the and, so the name filter holds for both cases: node in
			// scope amsId, or node with no scope yet.
			criteria = criteria.and(new Criteria(Column.getColumn("ELANetworkNodeInfo", scopeColumn), amsId, QueryConstants.EQUAL)
					.or(new Criteria(Column.getColumn("ELANetworkNodeInfo", scopeColumn), null, QueryConstants.EQUAL)));
			query.setCriteria(criteria);
			DataObject dobj = PersistenceHandler.getPersistence().get(query);

			// Names map to collector rows; if two matched nodes share a name, the one read last
			// wins.
			Map<String, Row> collectorByName = new HashMap<String, Row>();
			List<Long> collectorNodeIDs = new ArrayList<Long>();
			// The host, details and collector of each node are found again inside the fetched
			// DataObject, walking the same keys the joins used.
			Iterator<?> nodes = dobj.getRows("ELANetworkNodeInfo");
			while (nodes.hasNext()) {
				Row node = (Row) nodes.next();
				Row host = dobj.getRow("Hosts", new Criteria(Column.getColumn("Hosts", "NODE_INFO_ID"), node.get("NODE_INFO_ID"), QueryConstants.EQUAL));
				Row details = host == null ? null : dobj.getRow("HostDetails", new Criteria(Column.getColumn("HostDetails", "HOST_ID"), host.get("HOST_ID"), QueryConstants.EQUAL));
				Row collector = details == null ? null : dobj.getRow("ELALogCollectors", new Criteria(Column.getColumn("ELALogCollectors", "COLLECTOR_ID"), details.get("SLID"), QueryConstants.EQUAL));
				if (collector != null) {
					collectorByName.put(((String) node.get("NAME")).toLowerCase(), collector);
					// MACHINE_IDENTITY holds the node of the collector's machine; it is later
					// matched against the serial ids from the node cache.
					collectorNodeIDs.add((Long) collector.get("MACHINE_IDENTITY"));
				}
			}
			// No device matched, so the rows are returned unchanged and the node cache is not
			// read.
			if (collectorByName.isEmpty()) {
				return resultJsonArray;
			}
			Map<Long, String> machineNames = new HashMap<Long, String>();
			// One cache call for all collector machines, keyed by serial id for the lookup below.
			for (NetworkNodeInfo machine : NodeCacheHandler.getNetworkNodeInfo(collectorNodeIDs)) {
				machineNames.put(machine.getSerialID(), machine.getName());
			}
			for (int index = 0; index < resultJsonArray.length(); index++) {
				JSONObject row = resultJsonArray.optJSONObject(index);
				// Rows that are not objects, or whose name matches no device, get no lookup result
				// and stay as they were.
				Row collector = row == null ? null : collectorByName.get(row.optString(dns_name, "").toLowerCase());
				if (collector != null) {
					row.put("ELALogCollectors_COLLECTOR_ID", collector.get("COLLECTOR_ID"));
					row.put("ELALogCollectors_TYPE_ID", collector.get("TYPE_ID"));
					// When the machine is not in the cache the value is null, and org.json's put
					// with a null value removes the key instead of storing it.
					row.put("ELANetworkNodeInfo_NAME", machineNames.get(collector.get("MACHINE_IDENTITY")));
				}
			}
		} catch (DataAccessException | JSONException e) {
			LOGGER.log(Level.SEVERE, "Unable to find the collectors of the discovered computers", e);
			throw BaseStatusCode.getBaseStatusCode(65535);
		}
		return resultJsonArray;
	}

	/**
	 * FIM runs on Windows and Linux devices: Windows devices, and the devices reached over SSH with
	 * stored credentials (ZA_SYSLOG_DEVICES). Every other device is left out; a null criteria gives
	 * this filter alone.
	 */
	@Override
	public Criteria removeDisallowedDevices(Criteria cdefault) {
		// Example: with credentialed syslog hosts 5 and 9 the filter is TYPE = Windows or HOST_ID
		// in (5, 9); with none it is TYPE = Windows alone.
		Criteria allowed = new Criteria(Column.getColumn("HostDetails", "TYPE"), "Windows", QueryConstants.EQUAL);
		Set<Long> linuxHosts = AgentUtil.getHostIdsForSyslogWithCred();
		// An empty set is skipped so that no IN criteria with an empty array is built.
		if (!linuxHosts.isEmpty()) {
			allowed = allowed.or(new Criteria(Column.getColumn("Hosts", "HOST_ID"), linuxHosts.toArray(new Long[linuxHosts.size()]), QueryConstants.IN));
		}
		// The filter is and-ed with the caller's criteria, so it can only narrow the table.
		return cdefault == null ? allowed : cdefault.and(allowed);
	}

	/**
	 * Devices that already have FIM configured are marked isCheckedDisabled, so they cannot be
	 * picked again. The device of a row is its Hosts_HOST_ID.
	 */
	@Override
	public JSONArray customizeSearchResultFIM(BaseClientTableRequestHandler basehandler, JSONArray resultJSONArray) {
		try {
			// The set of FIM hosts is read once, and then each row is looked up in it.
			Set<Long> fimHosts = AgentUtil.getHostIdsForFIM();
			for (int index = 0; index < resultJSONArray.length(); index++) {
				// getJSONObject and getLong throw when a row or its Hosts_HOST_ID is missing;
				// marking then stops at that row, the rows before it keep their flag, and the
				// array is still returned.
				JSONObject row = resultJSONArray.getJSONObject(index);
				row.put("isCheckedDisabled", fimHosts.contains(row.getLong("Hosts_HOST_ID")));
			}
		} catch (DataAccessException | JSONException e) {
			LOGGER.log(Level.SEVERE, "Unable to mark the devices that have FIM", e);
		}
		return resultJSONArray;
	}

	/**
	 * The devices of the requested COLLECTOR_ID that the user may see.
	 */
	@Override
	public Criteria getDefaultCriteriaAssociatedDevices(ClientRequestHandler clientHandler, ClientTableDBRequestHandler requestHandler) throws BaseStatusCode {
		// Going through toString accepts COLLECTOR_ID as either a number or a numeric string.
		Long collectorID = Long.valueOf(requestHandler.getObject("COLLECTOR_ID").toString());
		Criteria criteria = new Criteria(Column.getColumn("ELALogCollectors", "COLLECTOR_ID"), collectorID, QueryConstants.EQUAL);
		// The user's device criteria is and-ed with the collector criteria; a null result adds no
		// further restriction.
		Criteria access = UserAccessHandler.getDeviceCriteria(clientHandler, requestHandler);
		return access == null ? criteria : criteria.and(access);
	}

	@Override
	public SelectQuery defaultTechnicianTableQuery() {
		throw new UnsupportedOperationException();
	}

	@Override
	public SelectQuery importedTechniciansTableQuery() {
		throw new UnsupportedOperationException();
	}

	@Override
	public SelectQuery DomainUserDiscoveryTableQuery() {
		throw new UnsupportedOperationException();
	}

	@Override
	public SelectQuery technicianLoginActivityTableQuery() {
		throw new UnsupportedOperationException();
	}

	@Override
	public SelectQuery adUserSchedulesTableQuery() {
		throw new UnsupportedOperationException();
	}

	@Override
	public SelectQuery corrScheduledReportsQuery() {
		throw new UnsupportedOperationException();
	}

	@Override
	public SelectQuery defaultIISTableQuery() {
		throw new UnsupportedOperationException();
	}

	@Override
	public SelectQuery scheduledReportsTableQuery() {
		throw new UnsupportedOperationException();
	}

	@Override
	public SelectQuery complianceScheduleQuery() {
		throw new UnsupportedOperationException();
	}

	@Override
	public SelectQuery otherApplicationServersQuery() {
		throw new UnsupportedOperationException();
	}
}
