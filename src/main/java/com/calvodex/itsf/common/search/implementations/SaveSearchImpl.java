/*
 * Persists and reloads the hosts and host groups linked to a saved search, using two link tables
 * keyed by SAVEDSEARCH_ID. modifySavedSearchQuery left-joins both link tables onto the
 * saved-search query, so their rows arrive in the same DataObject as the search.
 * modifySaveSearchDO adds one link row for each selected id when a search is saved.
 * getCustomParams reads those rows back for one search id and returns the ids along with a display
 * text for the selection. The keys SELECTED_DEVICES and SELECTED_GROUPS are used both in the save
 * request and in the returned parameters.
 */
package com.calvodex.itsf.common.search.implementations;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.search.adapters.SaveSearchAdapter;
import com.calvodex.ads.fw.common.util.ObjectFactory;
import com.calvodex.itsf.common.search.DeviceTextAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveSearchImpl implements SaveSearchAdapter
{

    public void modifySavedSearchQuery( SelectQuery savedSearchSQ )
    {
        // Left joins keep saved searches that have no linked hosts or groups; an inner join would
        // drop them from the result.
        savedSearchSQ.addJoin(new Join(Table.getTable("ADSSavedSearches"), Table.getTable("ITSFSavedSearchVsHosts"), new String[]{"SAVEDSEARCH_ID"}, new String[]{"SAVEDSEARCH_ID"}, Join.LEFT_JOIN));
        savedSearchSQ.addJoin(new Join(Table.getTable("ADSSavedSearches"), Table.getTable("ITSFSavedSearchVsHostGroup"), new String[]{"SAVEDSEARCH_ID"}, new String[]{"SAVEDSEARCH_ID"}, Join.LEFT_JOIN));
        // Selecting every column of both link tables brings their rows into the DataObject that
        // getCustomParams later filters by search id.
        savedSearchSQ.addSelectColumn(Column.getColumn("ITSFSavedSearchVsHosts", "*"));
        savedSearchSQ.addSelectColumn(Column.getColumn("ITSFSavedSearchVsHostGroup", "*"));
    }

    public void modifySaveSearchDO( JSONObject request, Row adsSearchRow, DataObject saveSearchDO ) throws DataAccessException, JSONException
    {
        // The request must hold a DEVICES object with both arrays, or getJSONObject and
        // getJSONArray throw JSONException; an empty array adds no rows.
        JSONObject devices=request.getJSONObject("DEVICES");
        JSONArray hostIds=devices.getJSONArray("SELECTED_DEVICES");
        JSONArray groupIds=devices.getJSONArray("SELECTED_GROUPS");
        if(hostIds.length()>0){
            for(int index=0; index<hostIds.length(); index++){
                Row hostRow=new Row("ITSFSavedSearchVsHosts");
                // Each array element, duplicates included, yields its own link row carrying the id
                // taken from the saved search row.
                hostRow.set("SAVEDSEARCH_ID",adsSearchRow.get("SAVEDSEARCH_ID"));
                hostRow.set("HOST_ID",hostIds.get(index));
                saveSearchDO.addRow(hostRow);
            }
        }
        if(groupIds.length()>0){
            for(int index=0; index<groupIds.length(); index++){
                Row hostGroupRow=new Row("ITSFSavedSearchVsHostGroup");
                hostGroupRow.set("SAVEDSEARCH_ID",adsSearchRow.get("SAVEDSEARCH_ID"));
                hostGroupRow.set("GROUP_ID",groupIds.get(index));
                saveSearchDO.addRow(hostGroupRow);
            }
        }
    }

    public JSONObject getCustomParams( DataObject savedSearchDO, long sID ) throws Exception
    {
        JSONObject customParams=new JSONObject();
        List<Long> hostIds=new ArrayList<Long>();
        List<Long> groupIds=new ArrayList<Long>();
        // Filtering on this search id skips link rows that belong to other saved searches held in
        // the same DataObject.
        Criteria cri=new Criteria(Column.getColumn("ITSFSavedSearchVsHosts","SAVEDSEARCH_ID"),sID,QueryConstants.EQUAL);
        Iterator savedDevices=savedSearchDO.getRows("ITSFSavedSearchVsHosts",cri);
        while(savedDevices.hasNext()){
            Row savedDevicesRow=(Row)savedDevices.next();
            // The cast unboxes the stored value and expects it to be a Long.
            hostIds.add((long)savedDevicesRow.get("HOST_ID"));
        }
        cri=new Criteria(Column.getColumn("ITSFSavedSearchVsHostGroup","SAVEDSEARCH_ID"),sID,QueryConstants.EQUAL);
        Iterator savedGroups=savedSearchDO.getRows("ITSFSavedSearchVsHostGroup",cri);
        while(savedGroups.hasNext()){
            Row savedGroupsRow=(Row)savedGroups.next();
            groupIds.add((long)savedGroupsRow.get("GROUP_ID"));
        }
        customParams.put("SELECTED_DEVICES", new JSONArray(hostIds));
        // The display text is built from both id lists by the implementation registered under
        // DEVICE_TEXT_IMPL.
        customParams.put("DEVICES_TEXT", ((DeviceTextAdapter) ObjectFactory.getInstance().getImpl("DEVICE_TEXT_IMPL")).getDeviceText(hostIds,groupIds));
        customParams.put("SELECTED_GROUPS", new JSONArray(groupIds));
        return customParams;
    }

}
