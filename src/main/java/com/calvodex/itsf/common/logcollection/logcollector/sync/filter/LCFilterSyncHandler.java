/*
 * Records filter changes for a collector and device as sync rows, and turns the pending filter
 * rows back into JSON updates for that collector. addToDB loads the rows matching the collector
 * and device, changes them in memory according to the operation, and writes them back in one
 * update. collectSyncData selects FILTER rows by collector and marker and rebuilds each device's
 * current filter list.
 */
package com.calvodex.itsf.common.logcollection.logcollector.sync.filter;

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

/**
 * This class is responsible for handling Filter related sync.
 *
 *
 */
public class LCFilterSyncHandler extends LCBaseSyncHandler {

	/**
	 * Shared instance, created on the first getInstance call.
	 */
	private static LCFilterSyncHandler instance = null;

	/**
	 * Gives the instance of the class.
	 *
	 * @return The instance.
	 */
	public static LCFilterSyncHandler getInstance() {
		if (instance == null) {
			instance = new LCFilterSyncHandler();
		}
		return instance;
	}

	/**
	 * Casts data to LCFilterSyncDataHolder, so any other holder type throws ClassCastException.
	 * ADD and UPDATE only append a row. DELETE first removes the existing FILTER-category rows for
	 * the same collector and device.
	 */
	@Override
	public void addToDB(LCBaseSyncDataHolder data) throws DataAccessException {
		LCFilterSyncDataHolder filterSyncDataHolder = (LCFilterSyncDataHolder) data;
		Criteria baseCriteria = getBaseCriteria(filterSyncDataHolder.getCollectorId(), filterSyncDataHolder.getDeviceId());
		Criteria filterCriteria = new Criteria(Column.getColumn("LCSyncDataHolder", "CATEGORY"), LCModifiedCategory.FILTER.getName(), QueryConstants.EQUAL);
		// The deletes and adds below change only this loaded object and reach the database at the
		// final update.
		DataObject currentDo = getDO(baseCriteria);
		switch(filterSyncDataHolder.getOperation()) {
		case ADD:
			addOperation(currentDo, filterSyncDataHolder);
			break;
		case UPDATE:
			addOperation(currentDo, filterSyncDataHolder);
			break;
		case DELETE:
			deleteOperation(currentDo, baseCriteria.and(filterCriteria));
			addOperation(currentDo, filterSyncDataHolder);
			break;
		}
		// Runs even when no case matched, such as ENABLE, and then writes back an unchanged
		// object.
		PersistenceHandler.getPersistence().update(currentDo);
	}

	/**
	 * Reports each device's current filters rather than its stored operation. Example: device 42
	 * with two filters gives OPERATION UPDATE and VALUE {DEVICE:{"42":{FILTERS:[…]}}}; with no
	 * filters it gives DELETE and VALUE {DEVICE_ID:42}.
	 */
	@Override
	public JSONArray collectSyncData(Long colId, Long markerId) {
		Criteria criteria = getCategoryCriteria(LCModifiedCategory.FILTER)
				.and(getCollectorCriteria(colId))
				.and(getMarkerCriteria(markerId, true));
		SelectQuery selectQuery = getDefSelectQuery();
		selectQuery.setCriteria(criteria);

		JSONArray returnArray = new JSONArray();
		try {
			DataObject dataObject = PersistenceHandler.getPersistence().get(selectQuery);
			// Gives one entry per extended row, and the base row's OPERATION column is never read
			// here.
			Iterator<?> rows = dataObject.getRows("LCExtendedSyncDataHolder");
			while(rows.hasNext()) {
				Row row = (Row)rows.next();
				Long deviceId = (Long)row.get("DEVICE_ID");
				JSONArray filters = RLCDataUtil.getFilterForDevice(deviceId);
				JSONObject resultJson = new JSONObject();
				resultJson.put("TARGET", LCModifiedCategory.FILTER.getName());
				if (!JSONUtil.isEmpty(filters)) {
					JSONObject value = new JSONObject();
					value.put("FILTERS", filters);
					resultJson.put("VALUE", new JSONObject().put("DEVICE", new JSONObject().put(deviceId.toString(), value)));
					resultJson.put("OPERATION", LCModifiedOperation.UPDATE.getName());
				} else {
					resultJson.put("OPERATION", LCModifiedOperation.DELETE.getName());
					resultJson.put("VALUE", new JSONObject().put("DEVICE_ID", deviceId));
				}
				returnArray.put(resultJson);
			}
		} catch (DataAccessException | JSONException e) {
			// Errors are only printed. Entries built before the failure are still returned, and a
			// failed query gives an empty array.
			e.printStackTrace();
		}
		return returnArray;
	}

}
