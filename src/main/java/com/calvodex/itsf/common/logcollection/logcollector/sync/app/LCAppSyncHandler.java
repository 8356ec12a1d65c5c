/*
 * Records and reads back application sync entries for a log collector. addToDB applies an
 * application holder to the sync rows of one collector and device, then writes the changed
 * DataObject in a single update. collectSyncData reads the collector's application entries past a
 * marker, joins each base row to its device and app rows, and turns each into a JSON change
 * message. ADD messages also pull the matching AppResources row. Both methods use the criteria and
 * query helpers inherited from LCBaseSyncHandler.
 */
package com.calvodex.itsf.common.logcollection.logcollector.sync.app;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.itsf.common.importlog.datasource.ITSFFormatUtil;
import com.calvodex.itsf.common.logcollection.logcollector.request.RLCDataUtil;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedCategory;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedOperation;
import com.calvodex.itsf.common.logcollection.logcollector.sync.base.LCBaseSyncDataHolder;
import com.calvodex.itsf.common.logcollection.logcollector.sync.base.LCBaseSyncHandler;
import com.calvodex.itsf.common.logsource.constants.LogFormats;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LCAppSyncHandler extends LCBaseSyncHandler {
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static LCAppSyncHandler instance = null;

	public static LCAppSyncHandler getInstance() {
		if(instance == null){
			instance = new LCAppSyncHandler();
		}
		return instance;
	}

	@Override
	public void addToDB(LCBaseSyncDataHolder data) throws DataAccessException {
		// The cast throws ClassCastException for any holder that is not an LCAppSyncDataHolder, so
		// callers must route only application records here.
		LCAppSyncDataHolder appSyncDataHolder = (LCAppSyncDataHolder)data;
		Criteria baseCriteria = getBaseCriteria(appSyncDataHolder.getCollectorId(), appSyncDataHolder.getDeviceId());
		Criteria appCriteria = new Criteria(Column.getColumn("LCSyncDataHolder", "CATEGORY"),LCModifiedCategory.APPLICATION.getName(),QueryConstants.EQUAL);
		appCriteria = appCriteria.and(new Criteria(Column.getColumn("LCAppSyncDataHolder", "FORMAT_ID"),appSyncDataHolder.getFormatId(),QueryConstants.EQUAL));
		// The DataObject is loaded for the whole collector/device scope, so the steps below change
		// it in memory and the single update at the end saves them together. Operations other than
		// ADD and DELETE change nothing but still reach that update.
		DataObject currentDo = getDO(baseCriteria);
		switch (data.getOperation()) {
		case ADD:
			addOperation(currentDo,appSyncDataHolder);
			break;
		case DELETE:
			deleteOperation(currentDo, baseCriteria.and(appCriteria));
			// record the delete operation after clearing the earlier entries for this app
			addOperation(currentDo,appSyncDataHolder);
			break;
		}
		PersistenceHandler.getPersistence().update(currentDo);
	}

	@Override
	public JSONArray collectSyncData(Long colId, Long markerId) {
		Criteria criteria = getCategoryCriteria(LCModifiedCategory.APPLICATION).and(getCollectorCriteria(colId)).and(getMarkerCriteria(markerId, true));
		SelectQuery selectQuery = getDefSelectQuery();
		selectQuery.setCriteria(criteria);
		JSONArray returnArray = new JSONArray();
		try {
			DataObject dataObject = PersistenceHandler.getPersistence().get(selectQuery);
			Iterator rows = dataObject.getRows("LCSyncDataHolder");
			while (rows.hasNext()){
				Row baseSyncRow = (Row)rows.next();
				// Each base row leads to its LCExtendedSyncDataHolder row, which holds the device
				// id; that row leads to its LCAppSyncDataHolder row, which holds the format id.
				Row deviceSyncRow = dataObject.getRow("LCExtendedSyncDataHolder",baseSyncRow);
				Row appSyncRow = dataObject.getRow("LCAppSyncDataHolder",deviceSyncRow);
				Long formatId = (Long)appSyncRow.get("FORMAT_ID");
				Long deviceId = (Long)deviceSyncRow.get("DEVICE_ID");
				// The format id is mapped to a report name and then to a format name; further
				// down, that name is turned back into an id for the store details.
				String format = LogFormats.getFormat(ITSFFormatUtil.getReportName(formatId));
				LCModifiedOperation lcModifiedOperation = LCModifiedOperation.getOperation((String)baseSyncRow.get("OPERATION"));
				JSONObject resultJson = new JSONObject();
				// Rows whose stored operation text has no matching LCModifiedOperation are left
				// out. Any operation other than ADD or DELETE is still added, with only OPERATION
				// and TARGET set.
				if(lcModifiedOperation != null){
					resultJson.put("OPERATION",lcModifiedOperation.getName());
					resultJson.put("TARGET",LCModifiedCategory.APPLICATION.getName());
					switch (lcModifiedOperation){
						case ADD:
							SelectQuery sq = new SelectQueryImpl(Table.getTable("AppResources"));
							sq.addSelectColumn(Column.getColumn("AppResources", "*"));
							Criteria appCriteria = new Criteria(Column.getColumn("AppResources","HOSTID"), deviceId, QueryConstants.EQUAL);
							appCriteria = appCriteria.and(Column.getColumn("AppResources","FORMATID"), formatId, QueryConstants.EQUAL);
							sq.setCriteria(appCriteria);
							DataObject dObj = PersistenceHandler.getPersistence().get(sq);
							Iterator<?> itr = dObj.getRows("AppResources");
							// Takes the first AppResources row for this host and format; if none
							// exists, this sync row is skipped.
							if(!itr.hasNext()){
								continue;
							}
							Row row = (Row)itr.next();
							JSONObject json1 = new JSONObject();
							json1.put("FORMATID",formatId);
							json1.put("APPID",row.get("APPID"));
							json1.put("TYPE",row.get("FGROUP"));
							json1.put("STORE_INFO",RLCDataUtil.getAppStoreDetails(colId, deviceId, LogFormats.getFormatID(format)));
							json1.put("APP_CATEGORY",row.get("TYPE"));
							// The shape is {VALUE: {DEVICE: {<deviceId>: {CONFIGUREDCOLLECTIONS:
							// {APPLICATION: [json1]}}}}}, where TYPE comes from the FGROUP column
							// and APP_CATEGORY from the TYPE column.
							resultJson.put("VALUE",new JSONObject().put("DEVICE",
									new JSONObject().put(deviceId.toString(),new JSONObject()
									.put("CONFIGUREDCOLLECTIONS",
									new JSONObject().put("APPLICATION",
											new JSONArray().put(json1))))));
							break;
						case DELETE:
							resultJson.put("VALUE",new JSONObject().put("DEVICE",
									new JSONObject().put(deviceId.toString(),new JSONObject().put("FORMAT_ID",formatId))));
							break;
					}
					returnArray.put(resultJson);
				}
			}
		}catch (DataAccessException | JSONException e){
			// A database or JSON failure ends the loop, and the entries built before it are still
			// returned, so callers may get a partial list.
			e.printStackTrace();
		}
		return returnArray;
	}
}
