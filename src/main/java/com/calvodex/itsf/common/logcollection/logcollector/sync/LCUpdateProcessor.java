/*
 * Consumes queued change records for log collectors, writing each one into the sync tables through
 * the handler for its category and counting changes per collector in the quick-sync cache. A
 * record with no collector is first attached to the remote collector of its device or, failing
 * that, to the default native collector. getSyncData later reads those tables back for one
 * collector, either as the changes after a marker or as its full configuration. A static map,
 * shared by every instance, caches each collector's home directory and mirrors changes to it into
 * ELALogCollectorExtndInfo.
 */
package com.calvodex.itsf.common.logcollection.logcollector.sync;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.calvodex.itsf.common.executors.processor.ConcurrentQueueProcessor;
import com.calvodex.itsf.common.executors.queue.ConcurrentQueue;
import com.calvodex.itsf.common.logcollection.logcollector.ITSFLogCollectorUtil;
import com.calvodex.itsf.common.logcollection.logcollector.LCCommonDataProvider;
import com.calvodex.itsf.common.logcollection.logcollector.constants.LCDataSyncType;
import com.calvodex.itsf.common.logcollection.logcollector.request.RLCDataUtil;
import com.calvodex.itsf.common.logcollection.logcollector.sync.addon.LCAddonSyncHandler;
import com.calvodex.itsf.common.logcollection.logcollector.sync.app.LCAppSyncHandler;
import com.calvodex.itsf.common.logcollection.logcollector.sync.base.LCBaseSyncDataHolder;
import com.calvodex.itsf.common.logcollection.logcollector.sync.base.LCBaseSyncHandler;
import com.calvodex.itsf.common.logcollection.logcollector.sync.device.LCDeviceSyncHandler;
import com.calvodex.itsf.common.logcollection.logcollector.sync.filter.LCFilterSyncHandler;
import com.calvodex.itsf.common.logcollection.logcollector.sync.fim.LCFIMSyncHandler;
import com.calvodex.itsf.common.logcollection.logcollector.sync.port.LCPortSyncHandler;
import com.calvodex.itsf.common.logcollection.logcollector.sync.quicksync.LCQuickSyncHandler;
import com.calvodex.itsf.common.logcollection.logcollector.sync.remoteaddondevice.LCRemoteAddonDeviceSyncHandler;
import com.calvodex.itsf.common.logcollection.logcollector.sync.remoteappdevice.LCRemoteAppDeviceSyncHandler;
import com.calvodex.itsf.common.util.JSONUtil;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Processes the LCModifiedData objects queued as a result of actions performed in the product.
 * For each data item,
 * <ol>
 *     <li> a LCBaseSyncDataHolder is created from it and stored in the DB by the handler of its category,</li>
 *     <li> the collector's change count is added to the LCQuickSyncHandler cache.</li>
 * </ol>
 * Once the change count reaches MAX_CHANGESET_FOR_QUICK_SYNC, the collector is removed from that cache.
 */
public class LCUpdateProcessor extends ConcurrentQueueProcessor<LCModifiedData>
{
    // storage for the collectors path
    private static ConcurrentMap<Long, String> collectorHomeDirMap = new ConcurrentHashMap<Long, String>();

    /**
     * Threshold for the count returned by LCQuickSyncHandler.addToCache: a count of 5 or more
     * makes process remove that collector from the quick-sync cache.
     */
    private static final Integer MAX_CHANGESET_FOR_QUICK_SYNC = 5;

    /**
     * The queue is handed to ConcurrentQueueProcessor unchanged; this class adds only the per-item
     * process step.
     */
    public LCUpdateProcessor(ConcurrentQueue<LCModifiedData> queue) throws IllegalArgumentException
    {
        super(queue);
    }

    private static final Logger LOGGER = Logger.getLogger(LCUpdateProcessor.class.getName());

    /**
     * Reads only the in-memory cache, so it returns null for a collector whose directory has not
     * been added since the map was last set, even if the DB row holds a path.
     */
    public static String getCollectorHomeDir(Long colId)
    {
        return collectorHomeDirMap.get(colId);
    }

    /**
     * Writes the path into COLLECTOR_PATH of the ELALogCollectorExtndInfo row whose COLLECTOR_ID
     * equals colId.
     */
    public static void updatePathInDB(Long colId, String directory)
    {
        UpdateQuery uq = new UpdateQueryImpl("ELALogCollectorExtndInfo");
        uq.setCriteria(new Criteria(Column.getColumn("ELALogCollectorExtndInfo", "COLLECTOR_ID"), colId, QueryConstants.EQUAL));
        uq.setUpdateColumn("COLLECTOR_PATH", directory);
        try
        {
            if (uq.getUpdateColumns().size()>0)
            {
                PersistenceHandler.getPersistence().update(uq);
            }
        }
        catch (Exception e)
        {
            // Errors are only printed and not rethrown, so addCollectorHomeDir carries on and its
            // cache keeps the new path even when the DB write failed.
            e.printStackTrace();
        }
    }

    /**
     * Records a collector's home directory in the cache and persists it only when it is new or
     * changed, so repeated reports of the same path cause no DB update.
     */
    public static void addCollectorHomeDir(Long colId, String directory)
    {
        if(collectorHomeDirMap.get(colId) == null)
        {
            collectorHomeDirMap.put(colId, directory);
        }
        else
        {
            // Example: the cache holds "/opt/lc" and "/opt/lc" arrives again, so the method
            // returns here; if "/opt/lc2" arrives, it replaces the entry and goes on to the DB
            // write.
            String path = collectorHomeDirMap.get(colId);
            if(path.equals(directory))
            {
                return;
            }
            collectorHomeDirMap.put(colId, directory);
        }
        // An empty path is cached but never written, so the DB row keeps the path it had before.
        if(directory.length()>0)
        {
            updatePathInDB(colId, directory);
        }
    }

    /**
     * Stores one change record in the sync tables and counts it for its collector; every failure
     * is logged and swallowed, so the queue moves on to the next record.
     */
    @Override
    public void process(LCModifiedData data) throws Exception
    {
        try
        {
            Long collectorId = data.getCollectorId();
            // The resolved id is stored back on data before getSyncDataHolder runs, so the stored
            // holder and the quick-sync count use the same collector id.
            if(collectorId == null)
            {
                if (data.getDeviceId() != null)
                {
                    collectorId = ITSFLogCollectorUtil.getAssociatedRLCID(data.getDeviceId());
                }
                if (collectorId == null)
                {
                    // Reached when the record has no device or its device has no associated remote
                    // collector.
                    collectorId = LCCommonDataProvider.getDefaultnativeCollectorID();
                }
                data.setCollectorId(collectorId);
            }
            try
            {
                LCBaseSyncDataHolder baseSyncDataHolder = LCBaseSyncDataHolder.getSyncDataHolder(data);
                // A null holder means the record yields nothing to sync, so neither the DB nor the
                // quick-sync count is touched.
                if (baseSyncDataHolder != null)
                {
                    // The DB write comes before the count, so a failed insert leaves the
                    // collector's change count as it was.
                    LCBaseSyncHandler.getInstance(baseSyncDataHolder.getCategory()).addToDB(baseSyncDataHolder);
                    Integer refCount = LCQuickSyncHandler.addToCache(collectorId);
                    // Example: if addToCache returns 4 the collector stays cached; if it returns
                    // 5, it is removed here.
                    if (refCount >= MAX_CHANGESET_FOR_QUICK_SYNC)
                    {
                        LCQuickSyncHandler.deleteFromCache(collectorId);
                    }
                }
            }
            catch (Exception e)
            {
                // A foreign key failure on lcsyncdataholder is recognised by its message text and
                // logged as the collector having been deleted; any other failure is logged with
                // its message.
                if(e.getMessage().indexOf("insert or update on table \"lcsyncdataholder\" violates foreign key constraint \"lcsyncdataholder_fk\"") != -1)
                {
                    LOGGER.log(Level.INFO,"Entry Not Inserted into lcsyncdataholder due to Collector Getting Deleted ");
                }
                else
                {
                    LOGGER.log(Level.INFO, "Exception occurred while processing update - {0}", e.getMessage());
                }
            }
        }
        catch (Exception e)
        {
            // Catches failures while resolving the collector id, which happen before the inner
            // try.
            LOGGER.log(Level.INFO, "Exception occurred while processing update - {0}", e.getMessage());
        }
    }

    /**
     * Replaces the shared cache for all instances; entries in the previous map are no longer seen
     * by the getters.
     */
    public static void setCollectorHomeDirMap(ConcurrentMap<Long, String> collectorHomeDirMap)
    {
        LCUpdateProcessor.collectorHomeDirMap = collectorHomeDirMap;
    }

    /**
     * Method to collect the sync information recorded after the given marker for a collector.
     *
     * @param colId           the collectorID to collect the syncInformation for.
     * @param markerId        the markerID to collect syncInformation from to current
     * @param partialSync     checks whether it is a Delta or Full Sync
     * @return JSON containing the latest marker ID, the sync type & LogCollector Configurations
     */
    public static JSONObject getSyncData(Long colId, Long markerId, boolean partialSync)
    {
        JSONObject returnJson = new JSONObject();
        try
        {
            // Old sync info for this collector is cleared against the given marker before anything
            // is read.
            LCBaseSyncHandler.deleteOldSyncInfo(markerId, colId);
            // The latest marker is taken before the changes are collected and is returned to the
            // collector as its next starting point.
            Long latestMarkerId = LCBaseSyncHandler.getLatestMarkerId(markerId);
            returnJson.put("MARKER_ID", latestMarkerId);
            if(partialSync)
            {
                /*
                 * Collecting delta data for each table using its corresponding handler
                 */
                JSONArray syncDataJsonArray = new JSONArray();
                // Each handler returns its own category's entries for colId after markerId, and
                // they are merged into one array in this order, addon entries first.
                JSONUtil.mergeJsonArray(syncDataJsonArray, LCAddonSyncHandler.getInstance().collectSyncData(colId, markerId));
                JSONUtil.mergeJsonArray(syncDataJsonArray, LCAppSyncHandler.getInstance().collectSyncData(colId, markerId));
                JSONUtil.mergeJsonArray(syncDataJsonArray, LCPortSyncHandler.getInstance().collectSyncData(colId, markerId));
                JSONUtil.mergeJsonArray(syncDataJsonArray, LCFIMSyncHandler.getInstance().collectSyncData(colId, markerId));
                JSONUtil.mergeJsonArray(syncDataJsonArray, LCDeviceSyncHandler.getInstance().collectSyncData(colId, markerId));
                JSONUtil.mergeJsonArray(syncDataJsonArray, LCFilterSyncHandler.getInstance().collectSyncData(colId, markerId));
                JSONUtil.mergeJsonArray(syncDataJsonArray, LCRemoteAddonDeviceSyncHandler.getInstance().collectSyncData(colId, markerId));
                JSONUtil.mergeJsonArray(syncDataJsonArray, LCRemoteAppDeviceSyncHandler.getInstance().collectSyncData(colId, markerId));
                returnJson.put("DATA", syncDataJsonArray);
                returnJson.put("SYNC_TYPE", LCDataSyncType.PARTIAL.getValue());
            }
            else
            {
                // A full sync sends the collector's whole configuration as one object under DATA
                // instead of an array of changes.
                JSONObject response = RLCDataUtil.getLogCollInfo(colId);
                returnJson.put("DATA", response);
                returnJson.put("SYNC_TYPE", LCDataSyncType.FULLUPDATE.getValue());
            }
        }
        catch (Exception e)
        {
            // On failure no MARKER_ID is returned, so the collector asks again from its old marker
            // and the changes after it are not skipped.
            LOGGER.log(Level.INFO, "Exception occurred while collecting sync data - {0}", e.getMessage());
            returnJson.remove("MARKER_ID");
        }
        return returnJson;
    }

    /**
     * Removes only the cached path; the COLLECTOR_PATH column in the DB is left as it is.
     */
    public static void removeCollectorHomeDir(Long colId)
    {
        collectorHomeDirMap.remove(colId);
    }
}
