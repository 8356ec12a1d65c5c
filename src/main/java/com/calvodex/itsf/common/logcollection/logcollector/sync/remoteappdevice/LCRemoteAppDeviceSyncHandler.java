/*
 * Keeps and reads remote-app-device sync entries for a log collector. addToDB loads the
 * collector's current sync rows into one DataObject, changes it according to the holder's
 * operation, and writes it back. collectSyncData reads the category's rows for a collector past a
 * marker and turns each into a JSON entry. The base sync row and the
 * "LCRemoteAppDeviceSyncDataHolder" row are read together and joined. For ADD entries the device
 * details, configured collections and filters are fetched from RLCDataUtil.
 */
package com.calvodex.itsf.common.logcollection.logcollector.sync.remoteappdevice;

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

public class LCRemoteAppDeviceSyncHandler extends LCBaseSyncHandler {

	private static LCRemoteAppDeviceSyncHandler instance = null;

	

	public static LCRemoteAppDeviceSyncHandler getInstance() {
		if (instance == null) {
			instance = new LCRemoteAppDeviceSyncHandler();
		}
		return instance;
	}

	/**
	 * The holder must be an LCRemoteAppDeviceSyncDataHolder, or the cast fails. baseCriteria
	 * selects every sync row of the collector. addonCriteria narrows that to this category and
	 * device, and is used only when deleting.
	 */
	public void addToDB(LCBaseSyncDataHolder data) throws DataAccessException {
		LCRemoteAppDeviceSyncDataHolder holder = (LCRemoteAppDeviceSyncDataHolder) data;
		Criteria baseCriteria = new Criteria(Column.getColumn("LCSyncDataHolder", "COLLECTOR_ID"),
				holder.getCollectorId(), QueryConstants.EQUAL);
		Criteria addonCriteria = new Criteria(Column.getColumn("LCSyncDataHolder", "CATEGORY"),
				LCModifiedCategory.REMOTE_APP_DEVICE.getName(), QueryConstants.EQUAL);
		addonCriteria = addonCriteria.and(new Criteria(Column.getColumn("LCRemoteAppDeviceSyncDataHolder", "DEVICE_ID"),
				holder.getDeviceId(), QueryConstants.EQUAL));
		DataObject currentDo = getDO(baseCriteria);
		// DELETE first removes the device's earlier entries for this collector, then records the
		// holder itself through addOperation. The delete is therefore kept as an entry of its own
		// and not simply dropped.
		switch (holder.getOperation()) {
			case ADD:
				addOperation(currentDo, holder);
				break;
			case DELETE:
				deleteOperation(currentDo, baseCriteria.and(addonCriteria));
				addOperation(currentDo, holder);
				break;
			// Any other operation leaves currentDo unchanged, but it is still written back below.
			default:
				break;
		}
		// All changes made above reach the database only through this single update.
		PersistenceHandler.getPersistence().update(currentDo);
	}

	public JSONArray collectSyncData(Long colId, Long markerId) {

		// The result is limited to this category, this collector and the marker condition given by
		// getMarkerCriteria with true.
		Criteria criteria = getCategoryCriteria(LCModifiedCategory.REMOTE_APP_DEVICE).and(getCollectorCriteria(colId))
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
				// The device row is the one joined to this base row, and it supplies the device
				// and format ids for either operation.
				Row deviceSyncRow = dataObject.getRow("LCRemoteAppDeviceSyncDataHolder", baseSyncRow);

				Long deviceId = (Long) deviceSyncRow.get("DEVICE_ID");
				Long formatId = (Long) deviceSyncRow.get("FORMAT_ID");

				LCModifiedOperation lcModifiedOperation = LCModifiedOperation.getOperation((String)baseSyncRow.get("OPERATION"));
				// If OPERATION names no known operation, resultJson stays empty, yet it is still
				// added to the array below.
				if (lcModifiedOperation != null) {
					resultJson.put("TARGET", LCModifiedCategory.REMOTE_APP_DEVICE.getName());
					resultJson.put("OPERATION", lcModifiedOperation.getName());
					switch (lcModifiedOperation) {
						case ADD:	
							// Each part of the ADD value is optional. DEVICEIDENTITY is set only
							// when device details are found.
							JSONObject json = RLCDataUtil.getDeviceDetails(deviceId);
							JSONObject value = new JSONObject();
							if (!JSONUtil.isEmpty(json)) {
								value.put("DEVICEIDENTITY", json);
							}
							// A separate object is passed here and then checked, since this call
							// fills it before it is used as CONFIGUREDCOLLECTIONS.
							JSONObject collectionsJson = new JSONObject();
							RLCDataUtil.addSysAppDetail(colId,deviceId,collectionsJson);
							if (!JSONUtil.isEmpty(collectionsJson)) {
								value.put("CONFIGUREDCOLLECTIONS", collectionsJson);
								// Filters are looked up only when the device has configured
								// collections, so a device without them never gets FILTERS.
								JSONArray array = RLCDataUtil.getFilterForDevice(deviceId);
								if (!JSONUtil.isEmpty(array)) {
									value.put("FILTERS", array);
								}
							}
							// The value is keyed by the device id as text. For device 42 it has
							// the form {"DEVICE":{"42":{...}}}, and the inner object may be empty.
							resultJson.put("VALUE", new JSONObject().put("DEVICE", new JSONObject().put(deviceId.toString(), value)));
							
							break;
						case DELETE:
							JSONObject deleteValue = new JSONObject();
							deleteValue.put("DEVICE_ID", deviceId);
							deleteValue.put("FORMAT_ID", formatId);
							resultJson.put("VALUE", deleteValue);
							break;
						default:
							break;
					}
				}
				returnArray.put(resultJson);
			}
		} catch (DataAccessException | JSONException e) {
			e.printStackTrace();
		}
		return returnArray;
	}

	

}
