package com.calvodex.itsf.common.logcollection.logcollector.sync.fim;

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
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for handling fim related sync.
 *
 *
 */
public class LCFIMSyncHandler extends LCBaseSyncHandler {

	private static LCFIMSyncHandler instance = null;

	/**
	 * Gives the instance of the class.
	 *
	 * @return The instance.
	 */
	public static LCFIMSyncHandler getInstance() {
		if (instance == null) {
			instance = new LCFIMSyncHandler();
		}
		return instance;
	}

	/**
	 * Adds fim data into DB from FIMSyncDataHolder object.
	 *
	 * @param data
	 *            DataHolder to hold fim sync information.
	 * @throws DataAccessException
	 *             if data can't be added to the DB.
	 */
	@Override
	public void addToDB(LCBaseSyncDataHolder data) throws DataAccessException {
		// The cast fails with ClassCastException unless the caller passes a FIM holder.
		LCFIMSyncDataHolder lcfimSyncDataHolder = (LCFIMSyncDataHolder) data;

		Criteria baseCriteria = getBaseCriteria(lcfimSyncDataHolder.getCollectorId(), lcfimSyncDataHolder.getDeviceId());
		Criteria fimCriteria = new Criteria(Column.getColumn("LCSyncDataHolder", "CATEGORY"), LCModifiedCategory.FIM.getName(), QueryConstants.EQUAL);
		DataObject currentDo = getDO(baseCriteria);
		// Every pending FIM row for the device is cleared first, so at most one FIM change is
		// queued per collector and device.
		deleteOperation(currentDo, baseCriteria.and(fimCriteria));
		switch(lcfimSyncDataHolder.getOperation()) {
		case ENABLE:
		case ADD:
		case UPDATE:
			addOperation(currentDo, lcfimSyncDataHolder);
			break;
		case DISABLE:
			// Disable is stored as DELETE, so collectSyncData sees DELETE for a disabled FIM; the
			// caller's holder is also changed.
			lcfimSyncDataHolder.setOperation(LCModifiedOperation.DELETE);
			addOperation(currentDo, lcfimSyncDataHolder);
			break;
		}
		// Operations with no case above, such as DELETE, still remove the pending FIM rows and
		// queue nothing.
		PersistenceHandler.getPersistence().update(currentDo);
	}

	/**
	 * Collects the FIM Sync data from the DB and packs them as a JSONArray
	 *
	 * @param colId Collector Id is used to filter information based on collector.
	 * @param markerId Marker Id is used to filter information based on syncMarker.
	 * @return JSONArray which represents the FIM sync data with respect to a
	 *         collector.
	 */
	@Override
	public JSONArray collectSyncData(Long colId, Long markerId) {
		Criteria criteria = getCategoryCriteria(LCModifiedCategory.FIM)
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
				// Rows whose operation string matches no constant are skipped, unlike the device
				// handler, which adds an empty object for them.
				if (lcModifiedOperation != null) {
					resultJson.put("TARGET", LCModifiedCategory.FIM.getName());
					resultJson.put("OPERATION", lcModifiedOperation.getName());
					switch(lcModifiedOperation) {
					case ENABLE:
					case ADD:
					case UPDATE:
						JSONObject fimDetails = RLCDataUtil.getFIMDetail(colId, deviceId);
						// When no FIM details remain, the change is sent as DISABLE rather than as
						// the stored operation.
						if (fimDetails != null) {
							resultJson.put("VALUE", new JSONObject().put("DEVICE", new JSONObject().put(deviceId.toString(), new JSONObject().put("CONFIGUREDCOLLECTIONS", new JSONObject().put("FIM", fimDetails)))));
						} else {
							// No FIM details left, so report it as disabled
							resultJson.put("VALUE", new JSONObject().put("DEVICE_ID", deviceId));
							resultJson.put("OPERATION", LCModifiedOperation.DISABLE.getName());
						}
						break;
					case DISABLE:
					case DELETE:
						// This falls through to default, which only breaks.
						resultJson.put("VALUE", new JSONObject().put("DEVICE_ID", deviceId));
					default:
						break;
					}
					returnArray.put(resultJson);
				}
			}
		} catch (DataAccessException | JSONException e) {
			e.printStackTrace();
		}
		return returnArray;
	}
}
