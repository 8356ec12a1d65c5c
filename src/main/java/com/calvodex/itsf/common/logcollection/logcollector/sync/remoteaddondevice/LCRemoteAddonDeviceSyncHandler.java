/*
 * Records remote add-on device changes for a collector as pending sync rows, and later turns rows
 * past a marker into JSON commands. addToDB loads the collector's rows and appends the new row for
 * an ADD. For a DELETE, it first calls deleteOperation with criteria for this device and then
 * appends the row. It then writes the data object back. collectSyncData resolves ADD entries into
 * full device details and DELETE entries into the device and security ids.
 */
package com.calvodex.itsf.common.logcollection.logcollector.sync.remoteaddondevice;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.itsf.common.logcollection.logcollector.request.RLCDataUtil;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedCategory;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedOperation;
import com.calvodex.itsf.common.logcollection.logcollector.sync.base.LCBaseSyncDataHolder;
import com.calvodex.itsf.common.logcollection.logcollector.sync.base.LCBaseSyncHandler;
import com.calvodex.itsf.common.util.JSONUtil;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LCRemoteAddonDeviceSyncHandler extends LCBaseSyncHandler {

	/**
	 * Shared instance, created on the first getInstance call and reused afterwards.
	 */
	private static LCRemoteAddonDeviceSyncHandler instance = null;

	public static LCRemoteAddonDeviceSyncHandler getInstance() {
		if(instance == null) {
			instance = new LCRemoteAddonDeviceSyncHandler();
		}
		return instance;
	}

	@Override
	public void addToDB(LCBaseSyncDataHolder data) throws DataAccessException {
		LCRemoteAddonDeviceSyncDataHolder holder = (LCRemoteAddonDeviceSyncDataHolder) data;
		// All sync rows of this collector are loaded; addonCriteria narrows them to this category
		// and device through DEVICE_ID.
		Criteria baseCriteria = new Criteria(Column.getColumn("LCSyncDataHolder", "COLLECTOR_ID"), holder.getCollectorId(), QueryConstants.EQUAL);
		Criteria addonCriteria = new Criteria(Column.getColumn("LCSyncDataHolder", "CATEGORY"), LCModifiedCategory.REMOTE_ADDON_DEVICE.getName(), QueryConstants.EQUAL);
		addonCriteria = addonCriteria.and(new Criteria(Column.getColumn("LCRemoteAddonDeviceSyncDataHolder", "DEVICE_ID"), holder.getDeviceId(), QueryConstants.EQUAL));
		DataObject currentDo = getDO(baseCriteria);
		// Only ADD and DELETE are handled; any other operation adds no row but still reaches the
		// update call below.
		switch (holder.getOperation()) {
			case ADD:
				addOperation(currentDo, holder);
				break;
			case DELETE:
				// deleteOperation gets criteria for this collector, category and device before the
				// DELETE row is added.
				deleteOperation(currentDo, baseCriteria.and(addonCriteria));
				addOperation(currentDo, holder);
				break;
		}
		PersistenceHandler.getPersistence().update(currentDo);
	}

	@Override
	public JSONArray collectSyncData(Long colId, Long markerId) {
		Criteria criteria = getCategoryCriteria(LCModifiedCategory.REMOTE_ADDON_DEVICE).and(getCollectorCriteria(colId)).and(getMarkerCriteria(markerId, true));
		SelectQuery selectQuery = getDefSelectQuery();
		selectQuery.setCriteria(criteria);
		JSONArray returnArray = new JSONArray();
		try {
			DataObject dataObject = PersistenceHandler.getPersistence().get(selectQuery);
			Iterator<?> rows = dataObject.getRows("LCSyncDataHolder");
			while (rows.hasNext()) {
				JSONObject resultJson = new JSONObject();
				Row baseSyncRow = (Row) rows.next();
				// Device row joined to this base row; its ids are read before the operation is
				// checked.
				Row deviceSyncRow = dataObject.getRow("LCRemoteAddonDeviceSyncDataHolder", baseSyncRow);
				Long deviceId = (Long) deviceSyncRow.get("DEVICE_ID");
				Long securityId = (Long) deviceSyncRow.get("SECURITY_ID");
				LCModifiedOperation lcModifiedOperation = LCModifiedOperation.getOperation((String) baseSyncRow.get("OPERATION"));
				if (lcModifiedOperation != null) {
					resultJson.put("TARGET", LCModifiedCategory.REMOTE_ADDON_DEVICE.getName());
					resultJson.put("OPERATION", lcModifiedOperation.getName());
					switch (lcModifiedOperation) {
						// Worked example for ADD: device 42 gives VALUE {DEVICE: {"42":
						// {DEVICEIDENTITY, CONFIGUREDCOLLECTIONS, FILTERS}}}, with each key
						// present only when its lookup came back non-empty.
						case ADD: {
							JSONObject json = RLCDataUtil.getDeviceDetails(deviceId);
							JSONObject value = new JSONObject();
							if (!JSONUtil.isEmpty(json)) {
								value.put("DEVICEIDENTITY", json);
							}
							json = RLCDataUtil.getAddonDetails(deviceId);
							if (!JSONUtil.isEmpty(json)) {
								value.put("CONFIGUREDCOLLECTIONS", json);
								// Filters are looked up only when add-on details exist, so a
								// device without them never gets a FILTERS key.
								JSONArray array = RLCDataUtil.getFilterForDevice(deviceId);
								if (!JSONUtil.isEmpty(array)) {
									value.put("FILTERS", array);
								}
							}
							resultJson.put("VALUE", new JSONObject().put("DEVICE", new JSONObject().put(deviceId.toString(), value)));
							break;
						}
						// DELETE sends only the two ids and does not look up device details.
						case DELETE: {
							JSONObject deleteValue = new JSONObject();
							deleteValue.put("DEVICE_ID", deviceId);
							deleteValue.put("SECURITY_ID", securityId);
							resultJson.put("VALUE", deleteValue);
							break;
						}
					}
				}
				// Runs for every row, so a row whose operation is not recognised adds an empty
				// JSON object to the array.
				returnArray.put(resultJson);
			}
		} catch (DataAccessException | JSONException e) {
			// A query or JSON failure is printed, and the entries built so far are returned.
			e.printStackTrace();
		}
		return returnArray;
	}
}
