package com.calvodex.itsf.onpremise;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.database.actions.DataBaseReqestProcessor;
import com.calvodex.itsf.common.factory.AS400Handler;
import com.calvodex.itsf.common.logcollection.logstore.LogStoreInfo;
import com.calvodex.itsf.common.logsource.constants.DeviceCategoryConstants;
import com.calvodex.itsf.common.logsource.constants.LogCollectionStatus;
import com.calvodex.itsf.common.logsource.device.util.DeviceUtil;
import com.calvodex.itsf.common.schedule.config.ScheduleActionsBase;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The SCHEDULE_IMPL behind ScheduleActionsHandler. Devices collected by this server through an API
 * are polled every HostDetails.MON_INTERVAL minutes, the interval the program keeps a device. For
 * IBM AS/400 devices this server runs the poll itself: every interval it fetches the device's logs
 * through AS400Handler, while the device's log collection is enabled.
 */
public class ScheduleActionsImpl implements ScheduleActionsBase {

	private static final Logger LOGGER = Logger.getLogger(ScheduleActionsImpl.class.getName());

	/**
	 * One thread runs every device's poll, so a slow fetch delays the others. It is a daemon so it
	 * does not keep the JVM alive at shutdown.
	 */
	private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(runnable -> {
		Thread thread = new Thread(runnable, "AS400-Poll");
		thread.setDaemon(true);
		return thread;
	});

	/**
	 * The running poll of each IBM AS/400 device, by HOST_ID.
	 */
	private static final Map<Long, ScheduledFuture<?>> POLLS = new ConcurrentHashMap<Long, ScheduledFuture<?>>();

	@Override
	public void changeVCenterScheduleInterval(Row configuredFormat, Long monitorInterval) throws DataAccessException {
		// vCenter devices get no poll here; only the stored interval changes.
		setMonitorInterval((Long) configuredFormat.get("DEVICE_ID"), monitorInterval);
	}

	/**
	 * Moves a running poll of the device to the interval; the caller stores the interval itself.
	 */
	@Override
	public void changeIBMScheduleInterval(Row configuredFormat, Long monitorInterval) throws DataAccessException {
		Long deviceID = (Long) configuredFormat.get("DEVICE_ID");
		// Only a device that already has a poll is rescheduled; a new interval alone never starts
		// one.
		if (POLLS.containsKey(deviceID)) {
			startPoll(deviceID, monitorInterval);
		}
	}

	/**
	 * Stores the store's interval (MON_INTERVAL of the request) on its device, and starts the poll
	 * when the device is an IBM AS/400. The device is the one of the store's format configuration,
	 * which is saved before its log store. configDO itself gets no rows: an API store has no
	 * settings beyond its ELAConfiguredLogCollection row.
	 */
	@Override
	public void includeNewJDKAPIStoreConfig(DataObject configDO, LogStoreInfo storeInfo) throws DataAccessException, BaseStatusCode {
		Criteria criteria = new Criteria(Column.getColumn("ELAConfiguredLogFormats", "FORMAT_CONFIG_ID"), storeInfo.getFormatConfigID(), QueryConstants.EQUAL);
		Long deviceID = (Long) PersistenceHandler.getPersistence().get("ELAConfiguredLogFormats", criteria).getFirstValue("ELAConfiguredLogFormats", "DEVICE_ID");
		// A null DEVICE_ID is reported as 7427 before anything is stored.
		if (deviceID == null) {
			throw BaseStatusCode.getBaseStatusCode(7427);
		}
		// A store without an interval keeps the device's current MON_INTERVAL.
		if (storeInfo.getMonitorinterval() != null) {
			setMonitorInterval(deviceID, storeInfo.getMonitorinterval());
		}
		// The device is read after the update, so the poll uses the interval just stored.
		DataObject device = DeviceUtil.getDeviceDetailsDO(deviceID);
		if (device != null && DeviceCategoryConstants.AS400.equals(device.getFirstValue("HostDetails", "TYPE"))) {
			startPoll(deviceID, (Long) device.getFirstValue("HostDetails", "MON_INTERVAL"));
		}
	}

	/**
	 * Called when the log collection of the IBM AS/400 device with this DNS name is enabled or
	 * disabled, before the new status is stored; (re)starts its poll, which reads the status each
	 * time it runs.
	 */
	@Override
	public void handleIBMScheduleDetails(String resourceName) throws Exception {
		// The DNS name is matched ignoring case (the false argument).
		Criteria criteria = new Criteria(Column.getColumn("Hosts", "DNS_NAME"), resourceName, QueryConstants.EQUAL, false);
		criteria = criteria.and(new Criteria(Column.getColumn("HostDetails", "TYPE"), DeviceCategoryConstants.AS400, QueryConstants.EQUAL));
		DataObject device = DeviceUtil.getDeviceDetailsDO(criteria);
		if (device == null) {
			LOGGER.log(Level.INFO, "No IBM AS/400 device named {0}", resourceName);
			return;
		}
		Row details = device.getFirstRow("HostDetails");
		// Restarting is enough to apply a new status, since every run reads the status itself.
		startPoll((Long) details.get("HOST_ID"), (Long) details.get("MON_INTERVAL"));
	}

	private static void setMonitorInterval(Long deviceID, Long monitorInterval) throws DataAccessException {
		DataBaseReqestProcessor.executeUpdateQuery("HostDetails", "MON_INTERVAL", monitorInterval,
				new Criteria(Column.getColumn("HostDetails", "HOST_ID"), deviceID, QueryConstants.EQUAL));
	}

	/**
	 * Replaces the device's poll with one every interval minutes (the program's default of 10 when
	 * the device has none).
	 */
	private static synchronized void startPoll(Long deviceID, Long interval) {
		// A null or non-positive interval gives 10 minutes. With 30, the first run is 30 minutes
		// from now and each later one 30 minutes after the previous run ends.
		long minutes = (interval == null || interval <= 0) ? 10L : interval;
		// The old poll is cancelled first, so a device never has two. cancel(false) lets a fetch
		// that is running finish.
		ScheduledFuture<?> old = POLLS.remove(deviceID);
		if (old != null) {
			old.cancel(false);
		}
		POLLS.put(deviceID, SCHEDULER.scheduleWithFixedDelay(() -> poll(deviceID), minutes, minutes, TimeUnit.MINUTES));
	}

	/**
	 * One run of a poll: fetches while collection is enabled, and ends the poll once the device is
	 * gone.
	 */
	private static void poll(Long deviceID) {
		try {
			DataObject device = DeviceUtil.getDeviceDetailsDO(deviceID);
			if (device == null) {
				// The poll removes itself; if the device comes back, it has no poll until
				// startPoll runs again.
				ScheduledFuture<?> poll = POLLS.remove(deviceID);
				if (poll != null) {
					poll.cancel(false);
				}
				return;
			}
			// Disabled collection skips the fetch but keeps the schedule, so enabling again needs
			// no restart.
			if (DeviceUtil.getLogCollectionStatus(device.getFirstRow("HostDetails")) == LogCollectionStatus.ENABLED) {
				AS400Handler.fetchTask((String) device.getFirstValue("Hosts", "DNS_NAME"), deviceID);
			}
		} catch (Exception e) {
			// Everything is caught because an exception escaping a scheduleWithFixedDelay task
			// stops all its later runs.
			LOGGER.log(Level.SEVERE, "Poll of IBM AS/400 device " + deviceID + " failed", e);
		}
	}
}
