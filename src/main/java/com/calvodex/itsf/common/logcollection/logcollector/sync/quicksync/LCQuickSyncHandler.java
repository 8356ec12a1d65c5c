/*
 * Coalesces requests to push an update to a collector. addToCache counts requests per collector
 * id. A background sweep, started when the class loads, runs every 30 seconds; for each cached
 * collector it triggers an update request and drops the entry. Several additions for the same
 * collector between sweeps therefore lead to one triggered update. All members are static and
 * share the one map and listener.
 */
package com.calvodex.itsf.common.logcollection.logcollector.sync.quicksync;

import com.calvodex.itsf.common.logcollection.logcollector.request.LCUpdateHandler;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LCQuickSyncHandler {

    /**
     * Maps collector id to the number of addToCache calls since its entry was last removed.
     */
    private static ConcurrentMap<Long, Integer> quickSyncCache = new ConcurrentHashMap<>();
    public static final Logger LOGGER = Logger.getLogger(LCQuickSyncHandler.class.getName());

    private static LCQuickSyncListener quickSyncListener = new LCQuickSyncListener();
    static {
        // Single scheduler thread created at class load; the sweep runs at once with no delay,
        // then every 30 seconds.
        ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
        scheduler.scheduleAtFixedRate(new Runnable() {
            public void run() {
                cleanUp();
            }
        }, 0, 30, TimeUnit.SECONDS);
    }

    private static void cleanUp() {
        try {
            // Visits every cached collector; ConcurrentHashMap iteration tolerates the removals
            // that deleteFromCache makes during the walk.
            quickSyncCache.forEach((key, value) -> deleteFromCache(key));
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception occurred while performing cleanup for quick sync cache : {0}", e.getMessage());
        }
    }

    public static void deleteFromCache(Long colId) {
        try {
            // The update is triggered before the entry is removed, and onRemoval catches its own
            // exceptions, so a failed trigger still lets the removal run.
            quickSyncListener.onRemoval(colId);
            quickSyncCache.remove(colId);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception occurred while deleting from quick sync cache : {0}", e.getMessage());
        }
    }

    /**
     * Worked example: two calls for collector 7 before a sweep return 1, then 2; the next sweep
     * triggers one update for 7 and clears it, so a later call returns 1 again. The method returns
     * 0 only when an exception is caught.
     */
    public static Integer addToCache(Long colId) {
        try {
            Integer refCount = quickSyncCache.get(colId);
            refCount = refCount == null ? 0 : refCount;
            quickSyncCache.put(colId, ++refCount);
            return refCount;
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception occurred while adding to quick sync cache : {0}", e.getMessage());
        }
        return 0;
    }

    /**
     * Holds the action run as a collector leaves the cache: asking LCUpdateHandler to send that
     * collector an update request.
     */
    private static class LCQuickSyncListener {
        private void onRemoval(Long colId) {
            try {
                LOGGER.log(Level.INFO, "Going to execute quick sync for collector : {0}", colId);
                LCUpdateHandler.triggerCollectorUpdateRequest(colId);
            } catch (Exception e) {
                LOGGER.log(Level.INFO, "Exception occurred while quick sync for collector : {0} with message : {1}", new Object[]{colId, e.getMessage()});
            }
        }
    }

}
