package com.calvodex.itsf.common.logcollection.logcollector.sync.device;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedCategory;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedOperation;
import com.calvodex.itsf.common.logcollection.logcollector.sync.base.LCBaseSyncDataHolder;
import com.calvodex.itsf.common.logcollection.logcollector.sync.base.LCBaseSyncHandler;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is responsible for handling device related sync for a device.
 *
 *
 */
public class LCDeviceSyncHandler extends LCBaseSyncHandler {

	private static LCDeviceSyncHandler instance = null;

	/**
	 * Gives the instance of the class.
	 *
	 * @return The instance.
	 */
	public static LCDeviceSyncHandler getInstance() {
		if (instance == null) {
			instance = new LCDeviceSyncHandler();
		}
		return instance;
	}

	/**
	 * Records a device change based on DeviceSyncDataHolder information.
	 *
	 * @param data
	 *            Holds DeviceSyncData information.
	 * @throws DataAccessException
	 *             if data can't be added to the DB.
	 */
	@Override
	public void addToDB(LCBaseSyncDataHolder data) throws DataAccessException {
		// The cast fails with ClassCastException unless the caller passes a device holder or a
		// subclass of one.
		LCDeviceSyncDataHolder deviceSyncDataHolder = (LCDeviceSyncDataHolder) data;
		Criteria baseCriteria = getBaseCriteria(deviceSyncDataHolder.getCollectorId(),
				deviceSyncDataHolder.getDeviceId());
		Criteria deviceCriteria = new Criteria(Column.getColumn("LCSyncDataHolder", "CATEGORY"),
				LCModifiedCategory.DEVICE.getName(), QueryConstants.EQUAL);
		Criteria deleteDeviceCriteria = new Criteria(Column.getColumn("LCSyncDataHolder", "OPERATION"), LCModifiedOperation.DELETE.getName(), QueryConstants.NOT_EQUAL);

		// The rows matching this collector and device are loaded once, so that deletes and adds go
		// into one DataObject and are written together by the single update at the end.
		DataObject currentDo = getDO(baseCriteria);
		switch (deviceSyncDataHolder.getOperation()) {
		case ADD:
			// Only the left half of the base criteria is used here, and rows already marked DELETE
			// are spared, so a re-add keeps a pending delete instead of wiping it.
			deleteOperation(currentDo, (baseCriteria.getLeftCriteria()).and(deleteDeviceCriteria));
			addOperation(currentDo, deviceSyncDataHolder);
			break;
		case UPDATE:
			addOperation(currentDo, deviceSyncDataHolder);
			break;
		case SCAN_NOW:
		case ENABLE:
		case DISABLE:
			// Fall Through
			Criteria operationCriteria = baseCriteria.and(deviceCriteria)
					.and(new Criteria(Column.getColumn("LCSyncDataHolder", "OPERATION"), LCModifiedOperation.ENABLE.getName(), QueryConstants.EQUAL)
							.or(new Criteria(Column.getColumn("LCSyncDataHolder", "OPERATION"), LCModifiedOperation.DISABLE.getName(), QueryConstants.EQUAL))
							.or(new Criteria(Column.getColumn("LCSyncDataHolder", "OPERATION"), LCModifiedOperation.SCAN_NOW.getName(), QueryConstants.EQUAL)));
			deleteOperation(currentDo, operationCriteria);
			addOperation(currentDo, deviceSyncDataHolder);
			break;
		case DELETE:
			// A delete supersedes every pending change for this collector and device, whatever its
			// category, and then queues the delete itself.
			deleteOperation(currentDo, baseCriteria);
			addOperation(currentDo, deviceSyncDataHolder);
			break;
		}
		// Nothing is persisted until this call; an operation with no case above still writes the
		// loaded DataObject unchanged.
		PersistenceHandler.getPersistence().update(currentDo);
	}

	/**
	 * Collects the Device Sync data (added, modified, deleted devices) from
	 * the DB and packs them as a JSONArray
	 *
	 * @param colId Collector Id is used to filter information based on collector.
	 * @param markerId Marker Id is used to filter information based on syncMarker.
	 * @return JSONArray which represents the device sync data with respect to a
	 *         collector.
	 */
	@Override
	public JSONArray collectSyncData(Long colId, Long markerId) {
		// Only device rows for this collector that pass the marker check are read.
		Criteria criteria = getCategoryCriteria(LCModifiedCategory.DEVICE)
				.and(getCollectorCriteria(colId))
				.and(getMarkerCriteria(markerId, true));
		SelectQuery selectQuery = getDefSelectQuery();
		selectQuery.setCriteria(criteria);

		JSONArray returnArray = new JSONArray();
		try {
			DataObject dataObject = PersistenceHandler.getPersistence().get(selectQuery);
			Iterator<?> rows = dataObject.getRows("LCSyncDataHolder");
			while (rows.hasNext()) {
				JSONObject resultJson = new JSONObject();
				Row baseSyncRow = (Row) rows.next();
				Row deviceSyncRow = dataObject.getRow("LCExtendedSyncDataHolder", baseSyncRow);
				Long deviceId = (Long)deviceSyncRow.get("DEVICE_ID");
				LCModifiedOperation lcModifiedOperation = LCModifiedOperation.getOperation((String) baseSyncRow.get("OPERATION"));
				// An operation string that no constant matches still adds an empty JSON object to
				// the array.
				if (lcModifiedOperation != null) {
					resultJson = LCDeviceSyncUtil.getDeviceUpdates(deviceId, colId, lcModifiedOperation);
				}
				returnArray.put(resultJson);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnArray;
	}

}
