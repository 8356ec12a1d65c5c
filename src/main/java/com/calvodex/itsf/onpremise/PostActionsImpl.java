package com.calvodex.itsf.onpremise;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.response.ResponseBuilder;
import com.calvodex.itsf.common.config.ports.ManageSyslogListenerPort;
import com.calvodex.itsf.common.config.ports.PortPair;
import com.calvodex.itsf.common.delegation.info.UserAccessResource;
import com.calvodex.itsf.common.logcollection.logcollector.request.LCUpdateHandler;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedCategory;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedData;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedOperation;
import com.calvodex.itsf.common.logsource.LogSourceConfigHandler;
import com.calvodex.itsf.common.logsource.LogSourceInfo;
import com.calvodex.itsf.common.logsource.common.PostActionsBase;
import com.calvodex.itsf.common.logsource.device.config.AddOrUpdateSyslogDevice;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What happens after log sources are added, changed or deleted (POSTACTIONS_IMPL): the log
 * collector of the device is told, and deleted devices lose their rows.
 */
public class PostActionsImpl implements PostActionsBase {

	private static final Logger LOGGER = Logger.getLogger(PostActionsImpl.class.getName());

	/**
	 * Display names are read from the Hosts table each time (see HostDBImpl), so no cache holds one.
	 */
	@Override
	public void removeDisplayNameCache(Long hostId) {
	}

	@Override
	public void configureActionsWindows(LogSourceInfo logSourceInfo, LCModifiedOperation op, LCModifiedCategory cat) {
		notifyCollector(logSourceInfo, op, cat);
	}

	@Override
	public void configureActionsSyslog(LogSourceInfo logSourceInfo, LCModifiedOperation op, LCModifiedCategory cat) {
		notifyCollector(logSourceInfo, op, cat);
	}

	@Override
	public void configureActionsIBM(LogSourceInfo logSourceInfo, LCModifiedOperation op, LCModifiedCategory cat) {
		notifyCollector(logSourceInfo, op, cat);
	}

	@Override
	public void configureActionsFIM(LogSourceInfo logSourceInfo, LCModifiedOperation op, LCModifiedCategory cat) {
		notifyCollector(logSourceInfo, op, cat);
	}

	/**
	 * Queues the change of the configured device for its log collector.
	 */
	private static void notifyCollector(LogSourceInfo logSourceInfo, LCModifiedOperation op, LCModifiedCategory cat) {
		Long deviceId = logSourceInfo.getConfiguredDeviceID();
		// A source with no configured device queues nothing.
		if (deviceId != null) {
			LCUpdateHandler.handleUpdateRequest(deviceId, op, cat);
		}
	}

	/**
	 * Applies a syslog change request (DEVICE_ID, one id, a comma separated list or an array;
	 * SYSLOG_PORT, SYSLOG_PROTOCOL; USERNAME, PASSWORD and SSH_PORT for the device's SSH access) to
	 * each device: the device is updated with the new port and protocol and its SSH access is
	 * stored, so that forwarding can be switched off when the device is deleted. Returns true when
	 * every device was updated.
	 */
	@Override
	public boolean configureLogFwdSyslog(JSONObject reqJsonObject, ResponseBuilder responseBuilder) {
		boolean status = true;
		try {
			// A missing DEVICE_ID throws here, and the method returns false without updating any
			// device.
			Object ids = reqJsonObject.get("DEVICE_ID");
			List<String> deviceIds = new ArrayList<>();
			if (ids instanceof JSONArray) {
				for (int index = 0; index < ((JSONArray) ids).length(); index++) {
					// Elements are turned into strings, so numeric and string ids are both
					// accepted.
					deviceIds.add(((JSONArray) ids).get(index).toString());
				}
			} else {
				// "12, 13" gives 12 and 13, and a trailing comma adds nothing. An empty value
				// gives "", which Long.valueOf rejects, and the method returns false.
				for (String id : ids.toString().split(",")) {
					deviceIds.add(id.trim());
				}
			}
			for (String deviceId : deviceIds) {
				JSONObject request = AddOrUpdateSyslogDevice.getModifiedSyslogUpdateRequest(reqJsonObject, deviceId);
				// A non-numeric id throws and ends the loop. Devices already updated stay updated.
				request.put("DEVICE_ID", Long.valueOf(deviceId));
				// &= keeps going after a failed device, so the remaining devices are still updated
				// and the overall result is false.
				status &= LogSourceConfigHandler.updateDevice(request, responseBuilder, request.getString("TYPE"));
				// SSH access is stored only when USERNAME is present. The SSH port defaults to 22.
				if (reqJsonObject.has("USERNAME")) {
					JSONObject sshDetail = new JSONObject();
					sshDetail.put("deviceID", Long.valueOf(deviceId));
					sshDetail.put("deviceName", request.get("NAME"));
					sshDetail.put("sshPort", reqJsonObject.optInt("SSH_PORT", 22));
					sshDetail.put("username", reqJsonObject.get("USERNAME"));
					// org.json drops the key when opt gives null, so a missing PASSWORD leaves no
					// "password" entry.
					sshDetail.put("password", reqJsonObject.opt("PASSWORD"));
					// SSH access without SYSLOG_PORT or SYSLOG_PROTOCOL throws, after the device
					// itself was already updated.
					sshDetail.put("syslogPort", reqJsonObject.get("SYSLOG_PORT"));
					sshDetail.put("syslogProtocol", reqJsonObject.get("SYSLOG_PROTOCOL"));
					AddOrUpdateSyslogDevice.updateSyslogDeviceTable(sshDetail);
				}
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.INFO, "Unable to configure syslog forwarding", e);
			status = false;
		}
		return status;
	}

	/**
	 * Adds the discovered syslog hosts, on the default syslog port and protocol of the requested
	 * collector.
	 */
	@Override
	public boolean addSyslogHostAfterDiscovery(JSONArray deviceDetails, JSONObject reqJsonObject, ResponseBuilder responseBuilder, UserAccessResource accessControl) {
		try {
			// The collector id is -1 when the request names none.
			Long collectorId = Long.valueOf(reqJsonObject.optLong("COLLECTOR_ID", -1L));
			PortPair portPair = ManageSyslogListenerPort.getDefaultPortPair(collectorId);
			// Port and protocol given in the request are kept. The defaults are written into
			// reqJsonObject itself.
			if (!reqJsonObject.has("SYSLOG_PORT")) {
				reqJsonObject.put("SYSLOG_PORT", portPair.getPort());
			}
			if (!reqJsonObject.has("SYSLOG_PROTOCOL")) {
				reqJsonObject.put("SYSLOG_PROTOCOL", portPair.getProtocol());
			}
			return AddOrUpdateSyslogDevice.addValidDevice(deviceDetails, reqJsonObject, responseBuilder, accessControl);
		}
		catch (Exception e) {
			LOGGER.log(Level.INFO, "Unable to add the discovered syslog hosts", e);
			return false;
		}
	}

	/**
	 * Removes the devices of deviceDO (its Hosts rows): each device's collector is told that the
	 * device is gone, then the Hosts rows are deleted, which deletes the rows that hang off them.
	 */
	@Override
	public void deleteActions(DataObject deviceDO) throws BaseStatusCode {
		try {
			// No data object, or no Hosts table in it, means nothing is deleted or sent.
			if (deviceDO == null || !deviceDO.containsTable("Hosts")) {
				return;
			}
			List<Long> hostIds = new ArrayList<>();
			List<LCModifiedData> changes = new ArrayList<>();
			Iterator<?> itr = deviceDO.getRows("Hosts");
			while (itr.hasNext()) {
				Row host = (Row) itr.next();
				Long hostId = (Long) host.get("HOST_ID");
				hostIds.add(hostId);
				LCModifiedData change = new LCModifiedData(hostId, LCModifiedCategory.DEVICE, LCModifiedOperation.DELETE);
				// The collector is taken now, while the device still names it.
				Row details = deviceDO.getRow("HostDetails", new Criteria(Column.getColumn("HostDetails", "HOST_ID"), hostId, QueryConstants.EQUAL));
				// A device without a HostDetails row, or without an SLID, is queued with no
				// collector set.
				if (details != null && details.get("SLID") != null) {
					change.setCollectorId((Long) details.get("SLID"));
				}
				changes.add(change);
			}
			if (hostIds.isEmpty()) {
				return;
			}
			// One delete covers every device. If it throws, nothing is queued and the caller gets
			// 7429.
			PersistenceHandler.getPersistence().delete(new Criteria(Column.getColumn("Hosts", "HOST_ID"), hostIds.toArray(new Long[hostIds.size()]), QueryConstants.IN));
			for (LCModifiedData change : changes) {
				// Notifications go out only after the delete has succeeded.
				LCUpdateHandler.handleUpdateRequest(change);
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.INFO, "Unable to delete devices", e);
			// Every failure becomes status 7429; the cause is only logged.
			throw BaseStatusCode.getBaseStatusCode(7429);
		}
	}
}
