/*
 * Runs a client table of event-file entries stored in ELAWindowsEvtFilesInfo for a single device,
 * whose id arrives as the DEVICE_ID request parameter. selectColumnsForTable sets the base table,
 * getDefaultCriteria limits it to that device and getDefaultSortColumn orders it by EVTFILE_NAME.
 * preAction attaches a discovery status to the response. customizeSearchResults then marks each
 * returned row with an isCheckedDisabled flag, using the static getConfiguredFileList lookup.
 */
package com.calvodex.itsf.common.settings.model.database.configuration;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.client.request.handler.ClientRequestHandler;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.response.ResponseBuilder;
import com.calvodex.ads.fw.common.table.adapter.ClientTableDBDataAdapter;
import com.calvodex.ads.fw.common.table.adapter.ClientTableDataAdapter;
import com.calvodex.ads.fw.common.table.model.ClientTableDBModel;
import com.calvodex.ads.fw.common.table.request.handler.BaseClientTableRequestHandler;
import com.calvodex.ads.fw.common.table.request.handler.ClientTableDBRequestHandler;
import com.calvodex.itsf.common.discovery.DiscoveryUtilHandler;
import com.calvodex.itsf.common.util.PersistenceHandler;
import com.calvodex.itsf.common.windows.evtfile.constants.EvtFileConfigConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvtFileTableModel extends ClientTableDBModel implements Serializable {


    @Override
    public void selectColumnsForTable(ClientRequestHandler requestHandler, BaseClientTableRequestHandler tableRequestHandler, ClientTableDataAdapter tableDataAdapter)
            throws BaseStatusCode, JSONException {
        // Only the table is set here and no columns are added. The column list is left to the
        // parent call that follows, which reaches this query through the adapter.
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ELAWindowsEvtFilesInfo"));
        ((ClientTableDBDataAdapter) tableDataAdapter).setSelectQuery(selectQuery);
        super.selectColumnsForTable(requestHandler, tableRequestHandler, tableDataAdapter);
    }

    public void preAction(ClientRequestHandler requestHandler, BaseClientTableRequestHandler tableRequestHandler, ResponseBuilder responseBuilder) throws BaseStatusCode {
        try {
        	
        	Long deviceId = tableRequestHandler.getLong("DEVICE_ID");
			responseBuilder.setStatus(DiscoveryUtilHandler.getObjectsDiscoveryStatus(3, 10, deviceId, requestHandler.getLocale()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JSONArray customizeSearchResults(ClientRequestHandler requestHandler, BaseClientTableRequestHandler tableRequestHandler, JSONArray resultJsonArray) throws BaseStatusCode
    {
        try
        {
            for (int i = 0; i < resultJsonArray.length(); i++) {
                JSONObject object = resultJsonArray.getJSONObject(i);
                // The list holds the EVTFILE_NAME values marked ISCONFIGURED for the device named
                // in the request.
                List<String> configuredFileList = getConfiguredFileList(tableRequestHandler.getLong("DEVICE_ID"));
                // Result rows are keyed by the table-prefixed column name. A row without this key
                // makes get throw, and that ends the whole method in the catch below.
                String evtFileName = (String) object.get("ELAWindowsEvtFilesInfo_EVTFILE_NAME");
                // The flag is true only when the name is in PREDEFINED_EVENTSOURCEFILES and is
                // also configured for the device. A predefined file that is not yet configured
                // gets false, and so does a configured file that is not predefined.
                object.put("isCheckedDisabled", EvtFileConfigConstants.PREDEFINED_EVENTSOURCEFILES.contains(evtFileName) && configuredFileList.contains(evtFileName));
            }
        } catch (Exception e) {
           // Any failure discards the whole result and returns null, even though rows handled
           // before the failure were already changed in place.
           return null;
        }
        return resultJsonArray;
    }

    protected Criteria getDefaultCriteria(ClientRequestHandler elarequestHandler, ClientTableDBRequestHandler requestHandler) throws BaseStatusCode {
        try {
            // If DEVICE_ID cannot be read, the catch prints the stack trace and the method returns
            // null instead of a device filter.
            long deviceID = requestHandler.getLong("DEVICE_ID");
            return new Criteria(Column.getColumn("ELAWindowsEvtFilesInfo", "DEVICE_ID"), deviceID, QueryConstants.EQUAL);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    protected SortColumn getDefaultSortColumn(ClientRequestHandler elarequestHandler, ClientTableDBRequestHandler requestHandler) {
        return new SortColumn(Column.getColumn("ELAWindowsEvtFilesInfo", "EVTFILE_NAME"), true);
    }

    /**
     * Fetches the rows where DEVICE_ID equals deviceId and ISCONFIGURED is true, and collects
     * their file names. The list is empty when no row matches, and its order follows the
     * DataObject row iterator.
     */
    public static List<String> getConfiguredFileList(long deviceId) throws DataAccessException {

        List<String> configuredFileList = new ArrayList<>();
        Criteria crit = new Criteria(Column.getColumn("ELAWindowsEvtFilesInfo", "DEVICE_ID"), deviceId, QueryConstants.EQUAL);
        crit = crit.and(new Criteria(Column.getColumn("ELAWindowsEvtFilesInfo", "ISCONFIGURED"), true, QueryConstants.EQUAL));

        DataObject dobj = PersistenceHandler.getPersistence().get("ELAWindowsEvtFilesInfo", crit);

        Iterator itr = dobj.getRows("ELAWindowsEvtFilesInfo");

        while(itr.hasNext())
        {
            Row row = (Row) itr.next();
            // The cast assumes EVTFILE_NAME holds strings; a null column value is added to the
            // list as null.
            configuredFileList.add((String) row.get("EVTFILE_NAME"));

        }

        return configuredFileList;
    }


}
