/*
 * Stores addon changes for a device in the sync tables and turns them back into JSON change
 * entries when a collector syncs. addToDB edits the rows for one collector and device through the
 * LCBaseSyncHandler helpers and saves them in one update. collectSyncData reads the rows after a
 * marker, joining base, extended and addon rows for each change. An added addon is sent with its
 * SyslogAddons details looked up at sync time, while a delete carries only the device and security
 * id.
 */
package com.calvodex.itsf.common.logcollection.logcollector.sync.addon;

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
 * Class to update the Addon info.
 * This is used to store addon changes in the sync tables and to collect them for a collector's sync.
 */
public class LCAddonSyncHandler extends LCBaseSyncHandler
{
    /**
     * Shared by every getInstance caller and created on first use.
     */
    private static LCAddonSyncHandler instance = null;

    public static LCAddonSyncHandler getInstance()
    {
        if(instance == null)
        {
            instance = new LCAddonSyncHandler();
        }
        return instance;
    }

    /**
     * Records one addon change for a collector and device; only ADD and DELETE change the loaded
     * rows.
     */
    @Override
    public void addToDB(LCBaseSyncDataHolder data) throws DataAccessException
    {
        LCAddonSyncDataHolder addonSyncDataHolder = (LCAddonSyncDataHolder)data;
        // Rows for this collector and device are loaded once, edited in currentDo and saved by the
        // single update at the end.
        Criteria baseCriteria = getBaseCriteria(addonSyncDataHolder.getCollectorId(), addonSyncDataHolder.getDeviceId());
        DataObject currentDo = getDO(baseCriteria);
        Criteria addonCriteria = new Criteria(Column.getColumn("LCSyncDataHolder", "CATEGORY"), LCModifiedCategory.ADDON.getName(), QueryConstants.EQUAL);
        // Narrows the match to ADDON rows with this security id, so the delete criteria do not
        // match other addons of the same device.
        addonCriteria = addonCriteria.and(new Criteria(Column.getColumn("LCAddonSyncDataHolder", "SECURITY_ID"), addonSyncDataHolder.getSecurityId(), QueryConstants.EQUAL));
        switch (addonSyncDataHolder.getOperation())
        {
            case ADD:
                addOperation(currentDo, addonSyncDataHolder);
                break;

            // deleteOperation gets the base criteria joined with the addon criteria, then the
            // delete itself is recorded through addOperation like an add.
            case DELETE:
                deleteOperation(currentDo, baseCriteria.and(addonCriteria));
                addOperation(currentDo, addonSyncDataHolder);
                break;

            // Other operations leave currentDo unchanged, though the update below still runs.
            default:
                break;
        }
        PersistenceHandler.getPersistence().update(currentDo);
    }

    /**
     * Selects ADDON rows for colId past markerId and turns each into an entry with OPERATION,
     * TARGET and VALUE.
     */
    @Override
    public JSONArray collectSyncData(Long colId, Long markerId)
    {
        Criteria criteria = getCategoryCriteria(LCModifiedCategory.ADDON).and(getCollectorCriteria(colId)).and(getMarkerCriteria(markerId, true));
        SelectQuery selectQuery = getDefSelectQuery();
        selectQuery.setCriteria(criteria);
        JSONArray returnArray = new JSONArray();
        try
        {
            DataObject dataObject = PersistenceHandler.getPersistence().get(selectQuery);
            Iterator<?> rows = dataObject.getRows("LCSyncDataHolder");
            while(rows.hasNext())
            {
                Row baseSyncRow = (Row) rows.next();
                // Each base row is followed to its extended row for the device id, and from there
                // to its addon row for the security id.
                Row deviceSyncRow = dataObject.getRow("LCExtendedSyncDataHolder", baseSyncRow);
                Row addonSyncRow = dataObject.getRow("LCAddonSyncDataHolder", deviceSyncRow);
                Long deviceId = (Long)deviceSyncRow.get("DEVICE_ID");
                Long securityId = (Long)addonSyncRow.get("SECURITY_ID");
                LCModifiedOperation lcModifiedOperation = LCModifiedOperation.getOperation((String) baseSyncRow.get("OPERATION"));
                // An operation string that getOperation does not recognise yields null, and the
                // row is skipped with no entry.
                if(lcModifiedOperation!=null)
                {
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("OPERATION", lcModifiedOperation.getName());
                    resultJson.put("TARGET", LCModifiedCategory.ADDON.getName());
                    switch (lcModifiedOperation)
                    {
                        case ADD:
                            // ADD reads the addon's current details from SyslogAddons by host and
                            // security id, so the collector gets the state at sync time, not at
                            // change time.
                            Criteria addonCriteria = new Criteria(Column.getColumn("SyslogAddons", "HOSTID"), deviceId, QueryConstants.EQUAL);
                            addonCriteria = addonCriteria.and(new Criteria(Column.getColumn("SyslogAddons", "SECURITYID"), securityId, QueryConstants.EQUAL));
                            JSONArray addOnDetails = RLCDataUtil.getSyslogAddonDetail(addonCriteria);
                            // Example for device 42: VALUE is
                            // {"DEVICE":{"42":{"CONFIGUREDCOLLECTIONS":{"ADDON":[...]}}}}.
                            resultJson.put("VALUE", new JSONObject().put("DEVICE", new JSONObject().put(deviceId.toString(), new JSONObject().put("CONFIGUREDCOLLECTIONS", new JSONObject().put("ADDON", addOnDetails)))));
                            break;

                        case DELETE:
                            // Example for device 42 and security id 7: VALUE is
                            // {"DEVICE":{"42":{"SECURITYID":7}}}.
                            resultJson.put("VALUE", new JSONObject().put("DEVICE", new JSONObject().put(deviceId.toString(), new JSONObject().put("SECURITYID", securityId))));
                            break;

                        default:
                            break;
                    }
                    // A recognised operation other than ADD or DELETE still adds an entry, but
                    // without VALUE.
                    returnArray.put(resultJson);
                }
            }
        }
        catch (DataAccessException | JSONException e)
        {
            // On a query or JSON failure, the entries built before it are still returned.
            e.printStackTrace();
        }
        return returnArray;
    }
}
