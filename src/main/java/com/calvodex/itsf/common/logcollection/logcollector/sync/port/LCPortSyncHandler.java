/*
 * Records syslog port changes for a collector as pending sync rows, and later turns the rows past
 * a marker into JSON commands for that collector. addToDB loads all of the collector's sync rows
 * and normalises the operation. It appends the new row; for a DELETE, it first calls
 * deleteOperation with criteria limited to this collector, the port category and this port. It
 * then writes the whole data object back. collectSyncData reads the rows through the base
 * handler's default query. It resolves ADD and UPDATE entries into current port details, while
 * DELETE entries carry only the port id.
 */
package com.calvodex.itsf.common.logcollection.logcollector.sync.port;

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

public class LCPortSyncHandler extends LCBaseSyncHandler {

    /**
     * Lazily created shared instance: getInstance builds it on the first call and returns the same
     * object afterwards.
     */
    private static LCPortSyncHandler instance = null;
    public static LCPortSyncHandler getInstance() {
        if (instance == null) {
            instance = new LCPortSyncHandler();
        }
        return instance;
    }

    @Override
    public void addToDB(LCBaseSyncDataHolder data) throws DataAccessException {
        LCPortSyncDataHolder portSyncDataHolder = (LCPortSyncDataHolder) data;
        // getDO loads with this criteria, so the data object written back at the end covers this
        // collector's sync rows.
        Criteria baseCriteria = new Criteria(Column.getColumn("LCSyncDataHolder", "COLLECTOR_ID"), portSyncDataHolder.getCollectorId(), QueryConstants.EQUAL);
        Criteria portCriteria = new Criteria(Column.getColumn("LCSyncDataHolder", "CATEGORY"), LCModifiedCategory.SYSLOG_PORTS.getName(), QueryConstants.EQUAL);
        // Narrows to port-category rows for this exact port through the port table's PORT_ID; only
        // the DELETE branch uses it.
        portCriteria = portCriteria.and(new Criteria(Column.getColumn("LCPortSyncDataHolder", "PORT_ID"), portSyncDataHolder.getPortId(), QueryConstants.EQUAL));
        DataObject currentDo = getDO(baseCriteria);
        switch (portSyncDataHolder.getOperation()) {
            case ADD:
                addOperation(currentDo, portSyncDataHolder);
                break;
            // UPDATE, ENABLE and DISABLE are all stored as UPDATE, so this method writes only ADD,
            // UPDATE or DELETE rows for ports; the caller's holder is changed in place.
            case UPDATE:
            case ENABLE:
            case DISABLE:
                portSyncDataHolder.setOperation(LCModifiedOperation.UPDATE);
                addOperation(currentDo, portSyncDataHolder);
                break;
            case DELETE:
                // deleteOperation is given criteria for this collector, category and port, and a
                // row recording the DELETE is then added.
                deleteOperation(currentDo, baseCriteria.and(portCriteria));
                addOperation(currentDo, portSyncDataHolder);
                break;
        }
        // Persists all changes made to currentDo in one call; an operation outside the listed
        // cases reaches this point with nothing changed.
        PersistenceHandler.getPersistence().update(currentDo);
    }

    @Override
    public JSONArray collectSyncData(Long colId, Long markerId) {
        // Rows of the port category for this collector, further filtered by the base handler's
        // marker criteria.
        Criteria criteria = getCategoryCriteria(LCModifiedCategory.SYSLOG_PORTS).and(getCollectorCriteria(colId)).and(getMarkerCriteria(markerId, true));
        SelectQuery selectQuery = getDefSelectQuery();
        selectQuery.setCriteria(criteria);
        JSONArray returnArray = new JSONArray();
        try {
            DataObject dataObject = PersistenceHandler.getPersistence().get(selectQuery);
            Iterator<?> rows = dataObject.getRows("LCSyncDataHolder");
            while (rows.hasNext()) {
                Row baseSyncRow = (Row) rows.next();
                // The port row is the one joined to this base row within the same data object.
                Row portSyncRow = dataObject.getRow("LCPortSyncDataHolder", baseSyncRow);
                JSONObject resultJson = new JSONObject();
                LCModifiedOperation lcModifiedOperation = LCModifiedOperation.getOperation((String) baseSyncRow.get("OPERATION"));
                Long portId = (Long) portSyncRow.get("PORT_ID");
				// An operation string that getOperation cannot map gives null, and that row adds
				// nothing to the result.
				if (lcModifiedOperation != null) {
					resultJson.put("TARGET", LCModifiedCategory.SYSLOG_PORTS.getName());
					switch (lcModifiedOperation) {
						// ADD and UPDATE both send the port's current details, for example
						// {TARGET, OPERATION: ADD, VALUE: {SYSLOGPORT: ...}}; a known operation
						// without a case here yields an object holding only TARGET.
						case ADD:
						case UPDATE: {
							Criteria portCriteria = new Criteria(Column.getColumn("SysLogListenerPorts", "ID"), portId, QueryConstants.EQUAL);
							resultJson.put("OPERATION", lcModifiedOperation.getName());
							resultJson.put("VALUE", new JSONObject().put("SYSLOGPORT", RLCDataUtil.getSyslogPortDetails(portCriteria, colId)));
							break;
						}
						// A deleted port is not looked up, so only its id is sent, for example
						// VALUE {PORT_ID: 12}.
						case DELETE: {
							resultJson.put("OPERATION", lcModifiedOperation.getName());
							resultJson.put("VALUE", new JSONObject().put("PORT_ID", portId));
							break;
						}
					}
					returnArray.put(resultJson);
				}
            }
        } catch (DataAccessException | JSONException e) {
            // A query or JSON failure is printed, and the entries built so far are still returned.
            e.printStackTrace();
        }
        return returnArray;
    }
}
