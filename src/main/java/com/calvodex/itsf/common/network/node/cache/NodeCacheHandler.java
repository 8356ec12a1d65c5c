/*
 * Static helpers that find, create, update and read rows of the ELANetworkNodeInfo table and turn
 * them into NetworkNodeInfo objects. Lookups join a site-equality criteria with a name criteria,
 * where each known identifier (name, IP, FQDN) is compared against the NAME, IPADDRESS and FQDN
 * columns. findNetworkNodeInfo is the find-or-create path: a matching row gets its REFERENCE_HIT
 * raised and may get its OS and domain/workgroup filled, otherwise a new row is inserted and its
 * ID queued with MonitorHandler. Updates go through a bulk update query keyed on NODE_INFO_ID and
 * site. The class keeps no state of its own; every call reads or writes through the persistence
 * layer.
 */
package com.calvodex.itsf.common.network.node.cache;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.itsf.common.database.actions.DataBaseReqestProcessor;
import com.calvodex.itsf.common.executors.queue.priority.Priority;
import com.calvodex.itsf.common.logsource.device.monitors.MonitorHandler;
import com.calvodex.itsf.common.logsource.device.util.DeviceUtil;
import com.calvodex.itsf.common.network.dns.inet.InetAddressHandler;
import com.calvodex.itsf.common.network.node.CacheStatusContainer;
import com.calvodex.itsf.common.util.ITSFDBUtil;
import com.calvodex.itsf.common.util.PersistenceHandler;
import com.calvodex.itsf.common.util.UtilHandler;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NodeCacheHandler {

	/**
	 * Return the details about your local node
	 */
	public static NetworkNodeInfo getLocalDeviceInfo(){
		return UtilHandler.getLocalDeviceInfo();
	}
	
	
	/**
	 * Looks up the node by its identifiers; on a hit the returned object is built after the
	 * reference-count write, and on a miss the node is created and queued for monitoring.
	 */
	public static NetworkNodeInfo findNetworkNodeInfo(NetworkNodeInfo info) throws Exception {
		
		DataObject exitsing = getNetworkNodeInfoDO(info);
		NetworkNodeInfo newInfo = null;
		if ((exitsing != null) && exitsing.containsTable("ELANetworkNodeInfo")) {
			// The reference count is raised and saved first, so the count is stored even when no
			// OS or domain change follows.
			newInfo = updateRefCountAndGETinfo(exitsing, true);
			Row row = exitsing.getFirstRow("ELANetworkNodeInfo");
			boolean isUpdateNeeded = false;
			
			// A non-empty incoming OS always overwrites the stored one, both in the row and in the
			// returned object.
			if (info.getDeviceOS() != null && !info.getDeviceOS().isEmpty()) {
				isUpdateNeeded = true;
				newInfo.setDeviceOS(info.getDeviceOS());
				row.set("OS", info.getDeviceOS());
			}
			// Domain and workgroup are copied only when the stored row has neither, so once either
			// is set it is never replaced here.
			if (row.get("DOMAIN_ID") == null && row.get("WORKGROUP_ID") == null) {
				isUpdateNeeded = true;
				row.set("DOMAIN_ID", info.getDomainID());
				row.set("WORKGROUP_ID", info.getWorkgroupID());
			}
			
			if (isUpdateNeeded) {
				exitsing.updateRow(row);
				// One more write is needed because the earlier save in updateRefCountAndGETinfo
				// ran before these column changes.
				PersistenceHandler.getPersistence().update(exitsing);
			}
		}
		else {
			newInfo = createNetworkNodeInfo(info);
		}
		return newInfo;
	}
	
	
	/**
	 * Each newly inserted node has its generated serial ID handed to MonitorHandler at HIGH
	 * priority right after the insert.
	 */
	public static NetworkNodeInfo createNetworkNodeInfo(NetworkNodeInfo info) throws Exception{
		NetworkNodeInfo newInfo = createNewRecord(info);
		MonitorHandler.add(newInfo.getSerialID(), Priority.HIGH);
		return newInfo;
	}
	
	public static NetworkNodeInfo updateNetworkNodeInfo(NetworkNodeInfo info) throws Exception{
		return updateNetworkNodeInfo(info, false);
	}
	
	
	
	/**
	 * Without a serial ID there is no row to target, so the object is returned as given and
	 * nothing is written.
	 */
	public static NetworkNodeInfo updateNetworkNodeInfo(NetworkNodeInfo info, boolean isCompleteUpdate) throws Exception{
		// this flag prevents overwriting the deviceName
		if (info != null && info.getSerialID() != null) {
			return updateExistingRecord(info, isCompleteUpdate);
		}
		return info;
	}
	
	
	/**
	 * Returns the first row found for the ID, or null when no row exists.
	 */
	public static NetworkNodeInfo getNetworkNodeInfo(Long deviceCacheID) throws DataAccessException{
		List<NetworkNodeInfo> deviceIdentityInfo = getNetworkNodeInfo_(deviceCacheID);
		if (deviceIdentityInfo != null && !deviceIdentityInfo.isEmpty()) {
			return deviceIdentityInfo.get(0);
		}
		return null;
	}

	
	public static List<NetworkNodeInfo> getNetworkNodeInfo(List<Long> dnsID) throws DataAccessException{
		return getNetworkNodeInfo_(dnsID.toArray(new Long[dnsID.size()]));
	}
	
	public static NetworkNodeInfo getNetworkNodeInfo(String name) throws DataAccessException{
		return getNetworkNodeInfo(null, null, name);
	}
	
	/**
	 * Builds an unsaved object from JSON; NAME is required, since getString throws JSONException
	 * when the key is absent.
	 */
	public static NetworkNodeInfo getNetworkNodeInfo(JSONObject json) throws DataAccessException, JSONException {
		NetworkNodeInfo info = new NetworkNodeInfo();
		
		String name = json.getString("NAME");
		
		// When DEVICE_ID is present, the device's own NODE_INFO_ID replaces whatever NODE_INFO_ID
		// the JSON carried.
		if(json.has("DEVICE_ID")){
			Long deviceId = json.getLong("DEVICE_ID");
			DataObject dataObject = DeviceUtil.getDeviceDetailsDO(deviceId);
			json.put("NODE_INFO_ID", dataObject.getFirstValue("ELANetworkNodeInfo", "NODE_INFO_ID"));
		}
		
		// isNull is true for an absent key as well as an explicit null, so a missing NODE_INFO_ID
		// leaves the serial ID null.
		info.setSerialID(json.isNull("NODE_INFO_ID") ? null : json.getLong("NODE_INFO_ID")); 
		info.setSiteID(json.isNull("SITE_ID") ? info.getSiteID() : json.getString("SITE_ID"));
		info.setVendor(json.optString("VENDOR", null));
		// If the name resolves, the resolved host name, address and canonical name win over
		// IPADDRESS and FQDN in the JSON; otherwise those keys are used, falling back to the raw
		// name.
		InetAddress inetAddress = UtilHandler.getInetAddress(name);
		if(inetAddress == null){
			info.setName(InetAddressHandler.getNameFromFQDN(name));
			info.setIpaddress(json.optString("IPADDRESS", name));
			info.setFqdn(json.optString("FQDN", name));
		} else {
			info.setName(inetAddress.getHostName());
			info.setIpaddress(inetAddress.getHostAddress());
			info.setFqdn(inetAddress.getCanonicalHostName());
		}
		// Display name defaults to the name chosen above, which may be the short name taken from
		// an FQDN.
		info.setDisplayname(json.optString("DISPLAYNAME", info.getName()));
		info.setDeviceOS(json.optString("OS", null));
		// Refresh is enabled unless the JSON says false.
		info.setRefeshEnabled(json.optBoolean("REFRESH_ENABLED", true));
		info.setDomainID(json.isNull("DOMAIN_ID") ? null : json.getLong("DOMAIN_ID"));
		info.setWorkgroupID(json.isNull("WORKGROUP_ID") ? null : json.getLong("WORKGROUP_ID"));
		return info;
	}
	
	
	/**
	 * No IP or FQDN is set, so only the given name is matched, against all three identifier
	 * columns.
	 */
	public static NetworkNodeInfo getNetworkNodeInfo(Long domainID, Long workgrpID, String name) throws DataAccessException{
		NetworkNodeInfo info = new NetworkNodeInfo();
		
		info.setDomainID(domainID);
		info.setWorkgroupID(workgrpID);
		info.setName(name);
		return getNetworkNodeInfo(info);
	}
	
	
	public static NetworkNodeInfo getNetworkNodeInfo(String siteID, String name) throws DataAccessException{
		NetworkNodeInfo info = new NetworkNodeInfo();
		info.setSiteID(siteID);
		info.setName(name);
		return getNetworkNodeInfo(info);
	}
	
	
	public static NetworkNodeInfo getNetworkNodeInfo(NetworkNodeInfo info) throws DataAccessException{
		return getNetworkNodeInfoFromDO(getNetworkNodeInfoDO(info));
	}
	
	
	/**
	 * For example, name "host1" plus an IP gives six OR-ed comparisons: each value against NAME,
	 * IPADDRESS and FQDN. The result may hold several rows; callers read only the first.
	 */
	public static DataObject getNetworkNodeInfoDO(NetworkNodeInfo info) throws DataAccessException{
		
		Criteria nameCriteria = getNamingCriteria(info.getName());
		if (info.getIpaddress() != null) {
			nameCriteria = nameCriteria.or( getNamingCriteria(info.getIpaddress()) );
		}
		if (info.getFqdn() != null) {
			nameCriteria = nameCriteria.or( getNamingCriteria(info.getFqdn()) );
		}
		
		Criteria criteria = getRegionCriteria(info);
		// Set so that null comparison values, such as a missing site ID and the null DOMAIN_ID or
		// WORKGROUP_ID alternatives below, are matched as values.
		criteria.treatNullAsValue(true);
		// Domain wins over workgroup: the workgroup filter applies only when no domain ID is
		// given. A stored row with no domain matches any requested domain.
		if (info.getDomainID() != null) {
			criteria = criteria.and(
					new Criteria(Column.getColumn("ELANetworkNodeInfo", "DOMAIN_ID"), info.getDomainID(), QueryConstants.EQUAL)
					.or(new Criteria(Column.getColumn("ELANetworkNodeInfo", "DOMAIN_ID"), null, QueryConstants.EQUAL)));
		}
		else if (info.getWorkgroupID() != null) {
			// Likewise a stored row with no workgroup matches any requested workgroup.
			criteria = criteria.and(
					new Criteria(Column.getColumn("ELANetworkNodeInfo", "WORKGROUP_ID"), info.getWorkgroupID(), QueryConstants.EQUAL)
					.or(new Criteria(Column.getColumn("ELANetworkNodeInfo", "WORKGROUP_ID"), null, QueryConstants.EQUAL)));
		}
		
		return PersistenceHandler.getPersistence().get("ELANetworkNodeInfo", criteria.and(nameCriteria));
	}
	
	
	/**
	 * Picks the row for the ID from an already-loaded DataObject instead of querying again.
	 */
	public static NetworkNodeInfo getNetworkNodeInfoRecord(Long deviceCacheID, DataObject dobj) throws DataAccessException {
		Criteria criteria = new Criteria(Column.getColumn("ELANetworkNodeInfo", "NODE_INFO_ID"), deviceCacheID, QueryConstants.EQUAL);
		return getNetworkNodeInfoRecord(dobj.getRow("ELANetworkNodeInfo", criteria));										// returns the record for the requested NodeCacheID
	}

	
	/**
	 * The casts expect the column types Long, String, Boolean and Integer; STATUS is mapped
	 * through NodeStatus.getStatus.
	 */
	public static NetworkNodeInfo getNetworkNodeInfoRecord(Row dnsRow) {
		NetworkNodeInfo info = new NetworkNodeInfo();
		info.setSerialID((Long) dnsRow.get("NODE_INFO_ID"));
		info.setSiteID((String) dnsRow.get("SITE_ID"));
		info.setVendor((String) dnsRow.get("VENDOR"));
		info.setDomainID((Long) dnsRow.get("DOMAIN_ID"));
		info.setWorkgroupID((Long) dnsRow.get("WORKGROUP_ID"));
		info.setFqdn((String) dnsRow.get("FQDN"));
		info.setIpaddress((String) dnsRow.get("IPADDRESS"));
		info.setDeviceOS((String) dnsRow.get("OS"));
		info.setName((String) dnsRow.get("NAME"));
		info.setDisplayname((String) dnsRow.get("DISPLAYNAME"));
		info.setRefHitCount((Long) dnsRow.get("REFERENCE_HIT"));
		info.setRefeshEnabled((Boolean) dnsRow.get("IS_REFRESHENABLED"));
		info.setStatus(CacheStatusContainer.NodeStatus.getStatus((Integer) dnsRow.get("STATUS")));
		return info;
	}
	
	
	/**
	 * Missing FQDN, display name and IP all default to the name, and the reference count starts at
	 * 1.
	 */
	private static NetworkNodeInfo createNewRecord(NetworkNodeInfo info) throws Exception{
		Row row = new Row("ELANetworkNodeInfo");
		row.set("SITE_ID", info.getSiteID());
		row.set("VENDOR", info.getVendor());
		row.set("DOMAIN_ID", info.getDomainID());
		row.set("WORKGROUP_ID", info.getWorkgroupID());
		row.set("NAME", info.getName());
		row.set("FQDN", info.getFqdn() != null ? info.getFqdn() : info.getName());
		row.set("DISPLAYNAME",  info.getDisplayname() != null ? info.getDisplayname() : info.getName());
		row.set("IPADDRESS",  info.getIpaddress() != null ? info.getIpaddress(): info.getName());
		row.set("OS", info.getDeviceOS());
		row.set("IS_REFRESHENABLED", info.isRefeshEnabled());
		row.set("REFERENCE_HIT", 1L);
		// The returned DataObject holds the inserted row, so the generated NODE_INFO_ID can be
		// read back from it.
		DataObject dobj = ITSFDBUtil.createNewRowGETDO(row);
		NetworkNodeInfo newDetails = getNetworkNodeInfoFromDO(dobj); 
		newDetails.setNewRecord(true);		// marking it as new record
		return newDetails;
	}
	
	/**
	 * Writes only the fields that are set; NAME and FQDN are written only on a complete update and
	 * when non-empty, while IS_REFRESHENABLED is always written.
	 */
	private static NetworkNodeInfo updateExistingRecord(NetworkNodeInfo info, boolean isCompleteUpdate) throws Exception {

		Map<String,Object> data = new HashMap<String,Object>();
			
		Criteria criteria = new Criteria(Column.getColumn("ELANetworkNodeInfo", "NODE_INFO_ID"), info.getSerialID(), QueryConstants.EQUAL);
		// Adding the site check means a serial ID under a different site ID updates nothing.
		criteria = criteria.and(getRegionCriteria(info));

		if (info.getDisplayname() != null) {
			data.put("DISPLAYNAME", info.getDisplayname());
		}
		if (info.getIpaddress() != null) {
			data.put("IPADDRESS", info.getIpaddress());
		}
		if (info.getDeviceOS() != null) {
			data.put("OS", info.getDeviceOS());
		}
		if (isCompleteUpdate) {
			if (info.getName() != null && !info.getName().isEmpty()) {
				data.put("NAME", info.getName());
			}
			if (info.getFqdn() != null && !info.getFqdn().isEmpty()) {
				data.put("FQDN" , info.getFqdn());
			}
		}
		data.put("IS_REFRESHENABLED", info.isRefeshEnabled());
		
		DataBaseReqestProcessor.executeUpdateQuery("ELANetworkNodeInfo", data, criteria);
		// The caller's object is returned as is; the row is not read back.
		return info;
	}

	
	private static NetworkNodeInfo updateRefCountAndGETinfo(DataObject exitsing, boolean flag) throws DataAccessException {
		Row row = exitsing.getFirstRow("ELANetworkNodeInfo");
		// For example, a stored count of 4 is written as 5, and the returned info carries 5.
		Long count = (Long) row.get("REFERENCE_HIT");
		row.set("REFERENCE_HIT",  ++count);		// updating the usage count 
		exitsing.updateRow(row);
		ITSFDBUtil.updateDataObject(exitsing); 
		return getNetworkNodeInfoFromDO(exitsing);		// returning the updated node info
	}

	
	/**
	 * Returns null when the table is absent from the DataObject, for example when a lookup matched
	 * nothing.
	 */
	public static NetworkNodeInfo getNetworkNodeInfoFromDO(DataObject dobj) throws DataAccessException {
			if (dobj.containsTable("ELANetworkNodeInfo")) {
			return getNetworkNodeInfoRecord(dobj.getFirstRow("ELANetworkNodeInfo"));
		}
		return null;
	}
	
	
	private static Criteria getNamingCriteria(String name){
		Criteria nameCriteria = new Criteria(Column.getColumn("ELANetworkNodeInfo", "NAME"), name, QueryConstants.EQUAL, false);
		nameCriteria = nameCriteria.or( new Criteria(Column.getColumn("ELANetworkNodeInfo", "IPADDRESS"), name, QueryConstants.EQUAL, false) );
		return nameCriteria.or( new Criteria(Column.getColumn("ELANetworkNodeInfo", "FQDN"), name, QueryConstants.EQUAL, false) );
	}

	
	/**
	 * One IN query covers all IDs; IDs with no row are left out, so the list can be shorter than
	 * the input.
	 */
	private static List<NetworkNodeInfo> getNetworkNodeInfo_(Long ... dnsID) throws DataAccessException{
		List<NetworkNodeInfo> dnsInfo = new ArrayList<NetworkNodeInfo>(dnsID.length);
		Criteria criteria = new Criteria(Column.getColumn("ELANetworkNodeInfo", "NODE_INFO_ID"), dnsID, QueryConstants.IN);
		DataObject dobj = PersistenceHandler.getPersistence().get("ELANetworkNodeInfo", criteria);
		Iterator<?> itr = dobj.getRows("ELANetworkNodeInfo");
		while (itr.hasNext()) {
			dnsInfo.add(getNetworkNodeInfoRecord((Row)itr.next()));
		}
		return dnsInfo;
	}
	
	
	
	/**
	 * Region is the site ID alone; a null site ID is passed on as a null comparison value.
	 */
	private static Criteria getRegionCriteria(NetworkNodeInfo info) {
		Criteria criteria = new Criteria(Column.getColumn("ELANetworkNodeInfo", "SITE_ID"), info.getSiteID(), QueryConstants.EQUAL);
		return criteria;
	}
	
	
	/**
	 * Only the in-memory object changes: a set IP is replaced by the resolved address, a missing
	 * FQDN is filled from the canonical name, and nothing is written.
	 */
	public static void checkAndChangeNodeStatus(NetworkNodeInfo deviceInfo, InetAddress addr) {

		if (deviceInfo.getIpaddress() != null) {
			deviceInfo.setIpaddress(addr.getHostAddress());
		}
		if (deviceInfo.getFqdn() == null) {
			deviceInfo.setFqdn(addr.getCanonicalHostName());
		}
		
	}

	
}
