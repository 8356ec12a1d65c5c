/*
 * Builds and checks log source configuration records. It turns a request JSON into a
 * LogSourceInfo, then finds or seeds the Hosts, HostDetails and HostGroupMapping rows for a
 * device, and answers yes/no questions about which formats or collectors a device already has. A
 * typical flow resolves node info, fills a LogSourceInfo through resolveCommonLogSourceInfo, then
 * calls findConfiguredDeviceEntry. That call either returns the existing rows, returns null so
 * initializeParentConfigDO can build new ones, or converts an Extended Application entry in place
 * and reports the result by throwing a status code. The LogSourceInfo carries node identity,
 * category, credential, requested JSON and config DataObject between these calls.
 */
package com.calvodex.itsf.common.logsource.base.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.service.util.ProductUniqueSeqGenerator;
import com.calvodex.itsf.common.constants.CommonErrorCodes;
import com.calvodex.itsf.common.credential.HostCredential;
import com.calvodex.itsf.common.credential.HostCredentialHandler;
import com.calvodex.itsf.common.delegation.info.UserAccessResource;
import com.calvodex.itsf.common.factory.ITSFLogFormatsHandler;
import com.calvodex.itsf.common.logcollection.logcollector.LCCommonDataProvider;
import com.calvodex.itsf.common.logcollection.logcollector.constants.LCPlatforms;
import com.calvodex.itsf.common.logcollection.logcollector.request.LCUpdateHandler;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedCategory;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedOperation;
import com.calvodex.itsf.common.logsource.LogSourceInfo;
import com.calvodex.itsf.common.logsource.constants.DeviceCategory;
import com.calvodex.itsf.common.logsource.constants.LogFormats;
import com.calvodex.itsf.common.logsource.device.group.DeviceGroupUtil;
import com.calvodex.itsf.common.network.node.cache.NetworkNodeInfo;
import com.calvodex.itsf.common.network.node.cache.NodeCacheHandler;
import com.calvodex.itsf.common.util.DBUtilHandler;
import com.calvodex.itsf.common.util.HostDBHandler;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static helpers; it declares no fields, so all shared state travels in the
 * LogSourceInfo and JSON arguments.
 */
public class LogSourceConfigUtil {

	/**
	 * Any exception from the cache lookup is replaced by status code 7427, so the original cause
	 * is not passed to the caller.
	 */
	public static NetworkNodeInfo resolveNodeInfo(JSONObject info) throws BaseStatusCode{
		try{
			return NodeCacheHandler.getNetworkNodeInfo(info);
		}catch (Exception exp) {
			throw BaseStatusCode.getBaseStatusCode(7427);
		}
	}
	
	/**
	 * Same wrapping as resolveNodeInfo, but passes an already built NetworkNodeInfo to the cache's
	 * find method and returns whatever that yields.
	 */
	public static NetworkNodeInfo CommitNodeInfo(NetworkNodeInfo networkNodeinfo)
			throws BaseStatusCode {
		try {
			return NodeCacheHandler.findNetworkNodeInfo(networkNodeinfo);
		} catch (Exception exp) {
			throw BaseStatusCode
					.getBaseStatusCode(7427);
		}
	}
	
	/**
	 * Copies request fields into a fresh LogSourceInfo and fills defaults for absent keys; any
	 * exception inside, such as a null access or a non-string LOG_FORMAT, becomes status 7427.
	 */
	public static LogSourceInfo resolveCommonLogSourceInfo(JSONObject info,String deviceCategory,UserAccessResource access) throws BaseStatusCode{
		LogSourceInfo logsourceInfo = new LogSourceInfo();
		try{
		HostCredentialHandler hostCredentialHandler = new HostCredentialHandler();
		logsourceInfo.setAccessResource(access);
		logsourceInfo.setCredential((HostCredential)hostCredentialHandler.getCustomCredential(info));
		logsourceInfo.setDeviceCategory(deviceCategory);
		logsourceInfo.setRequestedInfo(info);
		Set<Long> allowedGroup = access.getAllAllowedGroups();
		// Full data access, or permission on the category's default group, picks that default
		// group. Otherwise the first allowed group in the set's iteration order is used, and with
		// no allowed groups the global default group. For example, allowed groups {5, 9} without
		// the category default yield whichever id the set returns first.
		if(access.checkItHasFullDataAccess() || allowedGroup.contains(DeviceCategory.getDefaultGrouID(deviceCategory))){
			logsourceInfo.setLogsourceGroup(DeviceCategory.getDefaultGrouID(deviceCategory));
		}else if(allowedGroup.size() > 0){
			logsourceInfo.setLogsourceGroup((Long)allowedGroup.iterator().next());
		}else{
			logsourceInfo.setLogsourceGroup(DeviceGroupUtil.getDefaultGroupID());
		}
		// Without LOG_FORMAT the category's default format is used.
		if(info.has("LOG_FORMAT")){
			logsourceInfo.setLogFormat(LogFormats.getFormat(info.getString("LOG_FORMAT")));
		}else{
			logsourceInfo.setLogFormat(DeviceCategory.getDefaultLogFormat(deviceCategory));
		}
		if(info.has("SOURCE_PRODUCT")){
			logsourceInfo.setSourceProduct(info.getString("SOURCE_PRODUCT"));
		}else{
			// Without SOURCE_PRODUCT the current product sequence number becomes the source
			// product.
			logsourceInfo.setSourceProduct(ProductUniqueSeqGenerator.getCurrentSeqNumber());
		}
		// optBoolean gives false for a missing or non-boolean key, so these three flags default to
		// off.
		logsourceInfo.setSynceddevice(info.optBoolean("IS_SYNCEDDEVICE"));
		logsourceInfo.setAdsSyncFlag(usePersistenceLite(info));
		logsourceInfo.setPrednsVerification(info.optBoolean("PRE_DNS_VERIFICATION"));
		// A missing key gives 100, but a present non-numeric value gives optInt's default of 0.
		if(info.has("DEVICE_SOURCE_ID")){
			logsourceInfo.setInitiateSourceIdentity(info.optInt("DEVICE_SOURCE_ID"));
		}else{
			logsourceInfo.setInitiateSourceIdentity(100);
		}
		// Without COLLECTOR_ID the collector id keeps whatever default LogSourceInfo has.
		if(info.has("COLLECTOR_ID")){
			logsourceInfo.setCollectorId(info.optLong("COLLECTOR_ID"));
		}
		return logsourceInfo;
		}catch (Exception exp) {
			throw BaseStatusCode.getBaseStatusCode(7427);
		}
	}

	/**
	 * A missing or non-boolean USE_PERSISTENCELITE counts as false.
	 */
	public static boolean usePersistenceLite(JSONObject info) {
		return info.optBoolean("USE_PERSISTENCELITE", false);
	}

	/**
	 * Checks whether the device is collected by a Linux agent.
	 * 
	 * @param requestInfo
	 * @return boolean
	 */
	public static boolean isLinuxAgentConfigured(JSONObject requestInfo) {
		// Counts HostDetails rows for the device whose SLID joins to a collector with the Linux
		// platform id. The inner join drops hosts with no matching collector. A missing or
		// non-numeric DEVICE_ID throws JSONException and yields false.
		try {
			Long deviceID = requestInfo.getLong("DEVICE_ID");
			SelectQuery query = new SelectQueryImpl(Table.getTable("HostDetails"));
			query.addSelectColumn(Column.getColumn("HostDetails", "*"));
			query.addSelectColumn(Column.getColumn("ELALogCollectors", "*"));
			query.addJoin(new Join("HostDetails", "ELALogCollectors", new String[] { "SLID" },
					new String[] { "COLLECTOR_ID" }, Join.INNER_JOIN));
			Criteria deviceCriteria = new Criteria(Column.getColumn("HostDetails", "HOST_ID"), deviceID,
					QueryConstants.EQUAL);
			Criteria linuxCriteria = new Criteria(Column.getColumn("ELALogCollectors", "PLATFORM_ID"),
					LCPlatforms.LINUX.getPlatformId(), QueryConstants.EQUAL);
			query.setCriteria(deviceCriteria.and(linuxCriteria));
			long count = DBUtilHandler.getTotalCount(query);
			if (count <= 0) {
				return false;
			} else {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * True when the collector has at least one configured log collection whose format chain
	 * reaches the FIM format id. The default native collector returns false without any query.
	 */
	private static boolean isFIMConfigured(long collectorId) {
		if (collectorId == LCCommonDataProvider.getDefaultnativeCollectorID()) {
			return false;
		}
		SelectQuery query = new SelectQueryImpl(Table.getTable("ELALogCollectors"));
		query.addSelectColumn(Column.getColumn("ELALogCollectors", "*"));
		query.addSelectColumn(Column.getColumn("ELAConfiguredLogCollection", "*"));
		query.addSelectColumn(Column.getColumn("ELAConfiguredLogFormats", "*"));
		query.addSelectColumn(Column.getColumn("ELALogFormatDetails", "*"));

		query.addJoin(new Join("ELALogCollectors", "ELAConfiguredLogCollection", new String[] { "COLLECTOR_ID" },
				new String[] { "COLLECTOR_ID" }, Join.INNER_JOIN));
		query.addJoin(new Join("ELAConfiguredLogCollection", "ELAConfiguredLogFormats",
				new String[] { "FORMAT_CONFIG_ID" }, new String[] { "FORMAT_CONFIG_ID" }, Join.INNER_JOIN));
		query.addJoin(new Join("ELAConfiguredLogFormats", "ELALogFormatDetails", new String[] { "FORMAT_ID" },
				new String[] { "FORMAT_ID" }, Join.INNER_JOIN));

		// The count is limited to the configured log collections of the given collector.
		Criteria criteria = new Criteria(Column.getColumn("ELALogFormatDetails", "FORMAT_ID"),
				LogFormats.getFormatID("FIM"), QueryConstants.EQUAL);
		criteria = criteria.and(new Criteria(Column.getColumn("ELALogCollectors", "COLLECTOR_ID"), collectorId, QueryConstants.EQUAL));
		query.setCriteria(criteria);

		long count = DBUtilHandler.getTotalCount(query);
		if (count > 0) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Looks up Hosts and HostDetails by the node's serial id. It returns null when none exist, and
	 * returns the rows unchanged when they are not a convertible Extended Application entry.
	 * Otherwise it rewrites the entry, persists it and ends by throwing a status code instead of
	 * returning.
	 */
	public static DataObject findConfiguredDeviceEntry(LogSourceInfo info) throws BaseStatusCode{
		NetworkNodeInfo nodeInfo = info.getLogsourceIdentityInfo();
		Criteria criteria = new Criteria(Column.getColumn("Hosts", "NODE_INFO_ID"), nodeInfo.getSerialID(),QueryConstants.EQUAL);
		ArrayList<String> tableList = new ArrayList<>();
		tableList.add("Hosts");
		tableList.add("HostDetails");
		DataObject dobj = null;
		try {
			dobj = PersistenceHandler.getPersistence().get(tableList, criteria);
			if (dobj.isEmpty()) {
				return null;
			}
			String type = (String) dobj.getFirstValue("HostDetails", "TYPE");
			Long collectorId = (Long) dobj.getFirstValue("HostDetails", "SLID");
			// Convertible cases are a Windows request on an Extended Application Windows entry, or
			// an Extended Application Syslog entry requested as a syslog category or as Windows.
			// The syslog case applies only if its collector has no FIM format configured.
			if ((info.getDeviceCategory().equals("Windows") && type.equals("Extended Application Windows")) || 
							(type.equals("Extended Application Syslog") && (DeviceCategory.isSyslogDevice(info.getDeviceCategory()) || info.getDeviceCategory().equals("Windows")) && !isFIMConfigured(collectorId))) {
				// Set only when a syslog entry is switched to Windows collection; it drives the
				// group remap and the final status code.
				boolean logSourceToBeConfigured = false;
				Row row = dobj.getFirstRow("HostDetails");
				row.set("TYPE", info.getDeviceCategory());
				// A Windows request on a syslog entry switches to Windows collection only when
				// SYSLOG_DEVICE is absent or false.
				if (info.getDeviceCategory().equals("Windows") && type.equals("Extended Application Syslog")) {
					boolean syslogDevice = false;
					if (info.getRequestedInfo().has("SYSLOG_DEVICE")) {
						syslogDevice = info.getRequestedInfo().getBoolean("SYSLOG_DEVICE");
					}
					if (!syslogDevice) {
						// The same DataObject reference is stored on info, so the rows changed and
						// added below are visible through it.
						info.setLogsourceConfigDO(dobj);
						row.set("MON_INTERVAL", 10);
						row.set("IMAGE", "images/logo_win.gif");
						// Syslog port and protocol are cleared because the host now uses Windows
						// collection.
						row.set("SYSLOG_PORT", null);
						row.set("SYSLOG_PROTOCOL", null);

						// Registers the request's log format for this host, so later format checks
						// find it.
						Row formatRegistration = new Row("ELAConfiguredLogFormats");
						formatRegistration.set("DEVICE_ID", dobj.getFirstValue("Hosts", "HOST_ID"));
						formatRegistration.set("FORMAT_ID", LogFormats.getFormatID(info.getLogFormat()));
						dobj.addRow(formatRegistration);
						logSourceToBeConfigured = true;
					}
				}
				// Only a credential with a user name is applied. With no CREDENTIAL_ID on the row,
				// a new entry is created and its id stored. Otherwise the existing id is reused
				// and that entry updated, and an update failure is only printed so conversion
				// continues.
				HostCredential credential = info.getCredential();
				if (credential != null && credential.getUserName() != null) {
					Long credentialId = (Long) row.get("CREDENTIAL_ID");
					if (credentialId == null) {
						HostCredentialHandler.createNewCredentialEntry(credential);
						row.set("CREDENTIAL_ID", credential.getCredentialID());
					} else {
						credential.setCredentialID(credentialId);
						try {
							HostCredentialHandler hostCredentialHandler = new HostCredentialHandler();
							hostCredentialHandler.updateCredentialEntry(credential);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// The whole DataObject, including any added format row, is persisted before the
				// group remap and cache refresh that depend on it.
				dobj.updateRow(row);
				PersistenceHandler.getPersistence().update(dobj);
				if (logSourceToBeConfigured) {

					// Moves every group mapping of this host to the Windows group.
					UpdateQuery uq = new UpdateQueryImpl("HostGroupMapping");
					uq.setCriteria(
							new Criteria(Column.getColumn("HostGroupMapping", "HOSTID"),
									dobj.getFirstValue("Hosts", "HOST_ID"), QueryConstants.EQUAL));
					uq.setUpdateColumn("GROUPID", DeviceGroupUtil.getWindowsGroupID());
					PersistenceHandler.getPersistence().update(uq);
				}
				// The cache and the log collector are refreshed only after the database update
				// succeeded.
				info.setConfiguredDeviceID((Long) row.get("HOST_ID"));
				HostDBHandler.addOrUpdateHostsCache(dobj);
				LCUpdateHandler.handleUpdateRequest(info.getConfiguredDeviceID(), LCModifiedOperation.UPDATE,
						LCModifiedCategory.DEVICE);
				// the outcome of the update is reported to the caller as a status code
				if (logSourceToBeConfigured) {
					// LOGSOURCE_TO_BE_CONFIGURED tells the caller that Windows collection still
					// has to be set up; code 0 means the in-place update alone finished the work.
					throw BaseStatusCode.getBaseStatusCode(CommonErrorCodes.LOGSOURCE_TO_BE_CONFIGURED);
				} else {
					throw BaseStatusCode.getBaseStatusCode(0);
				}
			} else {
				return dobj;
			}
		} catch (DataAccessException exp) {
			// Persistence failures map to 7429; a non-boolean SYSLOG_DEVICE value maps to 7427.
			throw BaseStatusCode.getBaseStatusCode(7429);
		} catch (JSONException je) {
			throw BaseStatusCode.getBaseStatusCode(7427);
		}
	}
	/**
	 * Thin wrapper so the syslog format filter comes from one place.
	 */
	private static Criteria getConfiguredSyslogFormatsCriteria() {
		return ITSFLogFormatsHandler.getConfiguredSyslogFormatsCriteria();
	}
	
	/**
	 * True when the host has a HostDetails row of type Extended Application Syslog; any exception,
	 * including a query failure, yields false.
	 */
	public static boolean isExtendedApplicationSyslogConfigured(Long deviceID) {
		try {
			SelectQuery query = new SelectQueryImpl(Table.getTable("HostDetails"));
			query.addSelectColumn(Column.getColumn("HostDetails", "*"));
			Criteria criteria = new Criteria(Column.getColumn("HostDetails", "HOST_ID"), deviceID,
					QueryConstants.EQUAL);
			Criteria typeCriteria = new Criteria(Column.getColumn("HostDetails", "TYPE"), "Extended Application Syslog",
					QueryConstants.EQUAL);
			query.setCriteria(criteria.and(typeCriteria));
			long count = DBUtilHandler.getTotalCount(query);
			if (count <= 0) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}


	/**
	 * True when any of the device's configured format rows matches the shared syslog formats
	 * criteria.
	 */
	public static boolean isSyslogDeviceAlreadyConfigured(Long deviceID){
		Criteria criteria = new Criteria(Column.getColumn("ELAConfiguredLogFormats", "DEVICE_ID"), deviceID, QueryConstants.EQUAL);
		criteria = criteria.and(LogSourceConfigUtil.getConfiguredSyslogFormatsCriteria());
		return DBUtilHandler.getCountLong("ELAConfiguredLogFormats", criteria) > 0;
	}
	
	/**
	 * Same check restricted to the Windows format id.
	 */
	public static boolean isWindowsDeviceAlreadyConfigured(Long deviceID){
		Criteria criteria = new Criteria(Column.getColumn("ELAConfiguredLogFormats", "DEVICE_ID"), deviceID, QueryConstants.EQUAL);
		criteria = criteria.and(new Criteria(Column.getColumn("ELAConfiguredLogFormats","FORMAT_ID"),LogFormats.getFormatID("Windows"),QueryConstants.EQUAL));
		return DBUtilHandler.getCountLong("ELAConfiguredLogFormats", criteria) > 0;
	}
	
	/**
	 * Passing "Unknown" drops the format filter, so any configured format for the device counts as
	 * a match.
	 */
	public static boolean isFormatAlreadyConfigured(Long deviceID, String format){
		Criteria criteria = new Criteria(Column.getColumn("ELAConfiguredLogFormats", "DEVICE_ID"), deviceID, QueryConstants.EQUAL); 
		if (!format.equals("Unknown")) {
			criteria = criteria.and(new Criteria(Column.getColumn("ELAConfiguredLogFormats", "FORMAT_ID"), LogFormats.getFormatID(format), QueryConstants.EQUAL));
		}
		return DBUtilHandler.getCountLong("ELAConfiguredLogFormats", criteria) > 0;
	}
	
	/**
	 * Builds an unsaved DataObject holding a Hosts row from the node identity and one
	 * HostGroupMapping row; nothing is written here. HOST_NAME and DNS_NAME both take the node
	 * name, and a null group falls back to the default group.
	 */
	public static DataObject initializeParentConfigDO(LogSourceInfo info) throws BaseStatusCode{
		DataObject dobj = null;
		try{
		NetworkNodeInfo nodeInfo = info.getLogsourceIdentityInfo();
		dobj = PersistenceHandler.getPersistence().constructDataObject();
		Row row = new Row("Hosts");
		row.set("NODE_INFO_ID", nodeInfo.getSerialID());
		row.set("DISPLAY_NAME", nodeInfo.getDisplayname());
		row.set("HOST_IPADDRESS", nodeInfo.getIpaddress());
		row.set("DNS_FULLNAME", nodeInfo.getFqdn());
		row.set("HOST_NAME", nodeInfo.getName());
		row.set("DNS_NAME", nodeInfo.getName());
		dobj.addRow(row);
		Row deviceGroupMapping = new Row("HostGroupMapping");
		if(info.getLogsourceGroup() == null){
			deviceGroupMapping.set("GROUPID", DeviceGroupUtil.getDefaultGroupID());
		}else{
			deviceGroupMapping.set("GROUPID", info.getLogsourceGroup());
		}
		// HOSTID copies whatever HOST_ID value the new Hosts row holds at this point, linking the
		// two rows within the same DataObject.
		deviceGroupMapping.set("HOSTID", row.get("HOST_ID"));
		dobj.addRow(deviceGroupMapping);
		return  dobj;
		}catch(Exception exp){
			// Any failure while building the rows becomes status 7429.
			throw BaseStatusCode.getBaseStatusCode(7429);
		}
	}

	/**
	 * Joins node info to Hosts to HostGroupMapping with inner joins, so only nodes whose host has
	 * at least one group mapping appear. No criteria are set, so callers add their own.
	 */
	public static SelectQuery getCommonSelectQuery() {
		SelectQuery query = new SelectQueryImpl(Table.getTable("ELANetworkNodeInfo"));
		query.addSelectColumn(Column.getColumn("ELANetworkNodeInfo", "*"));
		query.addSelectColumn(Column.getColumn("Hosts", "*"));
		query.addJoin(new Join("ELANetworkNodeInfo", "Hosts", new String[] { "NODE_INFO_ID" },
				new String[] { "NODE_INFO_ID" }, Join.INNER_JOIN));
		query.addJoin(new Join("Hosts", "HostGroupMapping", new String[] { "HOST_ID" }, new String[] { "HOSTID" },
				Join.INNER_JOIN));
		query.addSelectColumn(Column.getColumn("HostGroupMapping", "*"));
		return query;
	}

	/**
	 * Needs info's config DataObject to be set when any LOGSOURCE_INFO entry carries both
	 * DEVICE_CATEGORY and NAME.
	 */
	public static void checkAndUpdateTypeForSyslogDevice(LogSourceInfo info) {
		try {
			if (info.getRequestedInfo().has("LOGSOURCE_INFO")) {
				JSONArray logSourceinfoArr = info.getRequestedInfo().getJSONArray("LOGSOURCE_INFO");
				for (int i = 0; i < logSourceinfoArr.length(); i++) {
					JSONObject deviceInfo = logSourceinfoArr.getJSONObject(i);
					if (deviceInfo.has("DEVICE_CATEGORY") && deviceInfo.has("NAME")) {
						DataObject dobj = info.getLogsourceConfigDO();
						Iterator hostsDetailsIterator = null;
						hostsDetailsIterator = dobj.getRows("HostDetails");
						while (hostsDetailsIterator.hasNext()) {
							Row hostDetailsRow = (Row) hostsDetailsIterator.next();
							String category = deviceInfo.getString("DEVICE_CATEGORY");
							// Every qualifying entry overwrites TYPE and IMAGE on all HostDetails
							// rows, so the last qualifying entry in the array wins.
							hostDetailsRow.set("TYPE", category);
							hostDetailsRow.set("IMAGE", DeviceCategory.getImage(category));
							dobj.updateRow(hostDetailsRow);
						}
						// Persisted once per qualifying entry, not once after the loop.
						PersistenceHandler.getPersistence().update(dobj);
					}
				}

			}
		} catch (DataAccessException dae) {
			// Errors are only printed, and rows persisted by earlier entries stay saved.
			dae.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
