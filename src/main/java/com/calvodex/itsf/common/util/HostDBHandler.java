package com.calvodex.itsf.common.util;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.util.ObjectFactory;

/**
 * Static facade that forwards every host cache call to one adapter chosen once, when the class
 * loads.
 */
public class HostDBHandler {

    private static final HostDBBase HOSTDB_ADAPTER;
    static{
        // Stays null if the lookup throws, so the final field is still assigned exactly once in
        // the finally block.
        HostDBBase HOSTDBAdapter = null;
        try {
            // The implementation is resolved by the "HOSTDB_IMPL" key; the exception is only
            // printed, so class loading still succeeds.
            HOSTDBAdapter = (HostDBBase) ObjectFactory.getInstance().getImpl("HOSTDB_IMPL", new boolean[0]);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Assigning in finally is what lets a static final field be set on both the success
            // path and the failure path.
            HOSTDB_ADAPTER = HOSTDBAdapter;
        }

    }

    /**
     *  Add/update the raw host(s) in HostsCache table
     * @param dobj
     * @return
     */
    public static boolean addOrUpdateHostsCache(DataObject dobj) {
        // If the adapter lookup failed, HOSTDB_ADAPTER is null and every method here throws
        // NullPointerException.
        return HOSTDB_ADAPTER.addOrUpdateHostsCache(dobj);
    }

    /**
     *  Synchronize all the dirty hosts to db
     *  @param restrictToServer - true when Continuous DC restricted the incoming sync request of a particular host
     *  @param triggerAction - excludeOwner or all
     */
    public static void synchronizeNow(String triggerAction, boolean restrictToServer) {
        HOSTDB_ADAPTER.synchronizeNow(triggerAction, restrictToServer);
    }


    /**
     * To sync local host details to all dc nodes
     *
     * @param rowToBeUpdated - raw host row
     * @param eventIdRow eventId row <br>
     *                   	 Keys :<br>
     *                   	 	* START_TIME <br>
     *							* END_TIME <br>
     *							* EVENT_NAME <br>
     * @param hostType Integer variable to denote the type of change to the host cache.
     * @param directSyncToSystemDC true when isDCLocalListenerRegistered() call done for the host in ContinuousDC
     * @throws Exception
     */
    public static void updateHost(DataObject rowToBeUpdated, Row eventIdRow, Integer hostType, boolean... directSyncToSystemDC) throws Exception {
        // The varargs flag array is passed through as is, so an empty array reaches the adapter
        // when the caller gives no flag.
        HOSTDB_ADAPTER.updateHost(rowToBeUpdated, eventIdRow, hostType, directSyncToSystemDC);
    }

    /**
     *  Delete raw host DataObject
     *  while deletion we will get DataObject and add it to HostCache
     *  syncing of deleted host details will be done by other thread.
     * @param hostIds
     * @param deleteFromCache <br>
     *                        true when deleteFromCache is called in hostsCacheReference worker thread call flow which when executes from service
     *	                      hostsCacheReference will be dirty. Hence the deletion of host details is handled separately.
     */
    public static DataObject getDeleteDataObject(String hostIds, boolean... deleteFromCache) throws Exception {
        // Both getDeleteDataObject overloads forward to the adapter with the matching hostIds
        // type.
        return HOSTDB_ADAPTER.getDeleteDataObject(hostIds, deleteFromCache);

    }

    /**
     *  Get Delete dataObject
     * @param hostIds
     * @param deleteFromCache <br>
     *                        true when deleteFromCache is called in hostsCacheReference worker thread call flow
     *  which when executes from service hostsCacheReference will be dirty. Hence the deletion of host details is handled separately.
     */
    public static DataObject getDeleteDataObject(Long[] hostIds, boolean... deleteFromCache) throws Exception {
        return HOSTDB_ADAPTER.getDeleteDataObject(hostIds, deleteFromCache);
    }

}
