/*
 * Queries and reshapes device group data: groups are HostGroup rows, device membership is
 * HostGroupMapping rows keyed by GROUPID and HOSTID, and device names come from Hosts. Criteria
 * builders feed shared query helpers such as getGroupDetailedDO, and the collect methods flatten
 * the resulting DataObjects into ID arrays or JSON. The IDs of the three built-in groups are
 * resolved by name through a map kept in CacheHandler under GRPIDCACHE. The delete, update and
 * rename checks compare requested group IDs against those built-in IDs.
 */
package com.calvodex.itsf.common.logsource.device.group;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.cache.CacheHandler;
import com.calvodex.itsf.common.delegation.info.UserAccessResource;
import com.calvodex.itsf.common.util.DBUtilHandler;
import com.calvodex.itsf.common.util.ITSFDBUtil;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceGroupUtil {
	
    public static final long MANAGEDSERVER_INITIAL_CRUNCHER = 1000000000;
    /**
     * Hold the last resolved built-in group IDs; each getter assigns its field from the cache or
     * database before returning, so these initial values are replaced on the first call.
     */
    private static long windowsGroupID = 2, defaultGroupID = 1, unixGroupID = 3;
    private static final Logger LOGGER = Logger.getLogger(DeviceGroupUtil.class.getName());

    /**
     * Returns the Device size in a particular group
     *
     * @param groupID
     * @return Object
     */
    public static Object getDeviceCount(Object groupID) {
        // Counts mapping rows for the group, that is the number of device memberships it has; the
        // result is whatever DBUtilHandler.getCountLong returns.
        Criteria criteria = new Criteria(Column.getColumn("HostGroupMapping", "GROUPID"), groupID, QueryConstants.EQUAL);
        return DBUtilHandler.getCountLong("HostGroupMapping", criteria);
    }

    /**
     * Returns the group id for the given group name
     *
     * @param groupName
     * @return Long
     */
    public static Long getDeviceGroupId(String groupName) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("HostGroup", "NAME"), groupName, QueryConstants.EQUAL, false);
            DataObject dataObject = PersistenceHandler.getPersistenceLite().get("HostGroup", criteria);
            // A name with no match, or a DataAccessException, falls through to 1L, so an unknown
            // name resolves to ID 1 rather than null.
            if (!dataObject.isEmpty()) {
                return (Long) dataObject.getFirstRow("HostGroup").get("ID");
            }
        } catch (DataAccessException e) {
            e.printStackTrace();
        }
        return 1L;
    }
    
    public static DataObject getGroupDO(Long groupID) throws DataAccessException {
    	Criteria criteria = new Criteria(Column.getColumn("HostGroup", "ID"), groupID, QueryConstants.EQUAL);
        return PersistenceHandler.getPersistenceLite().get("HostGroup", criteria);
    }
    
    public static DataObject getGroupMappingDO(Long groupID) throws DataAccessException, JSONException {
    	return getGroupMappingDO(new Long[]{groupID},null);
    }
    
    public static DataObject getGroupMappingDO(Long[] groupID) throws DataAccessException, JSONException {
    	return getGroupMappingDO(groupID, null);
    }
    
    public static DataObject getGroupMappingDO(Long groupID, Long[] deviceID) throws DataAccessException,JSONException {
    	return getGroupMappingDO(new Long[]{groupID}, deviceID);
    }
    
    public static DataObject getGroupMappingDO(Long[] groupID, Long[] deviceID) throws DataAccessException, JSONException {
    	// The device list widens the result because it is joined with OR, so groups holding any of
    	// the given hosts come back alongside the named groups; a null or empty deviceID leaves
    	// only the group filter.
    	Criteria criteria = new Criteria(Column.getColumn("HostGroup", "ID"), groupID, QueryConstants.IN);
    	if(deviceID != null && deviceID.length >0) {
    		criteria = criteria.or(new Criteria(Column.getColumn("HostGroupMapping", "HOSTID"), deviceID, QueryConstants.IN));
    	}
        return getGroupDetailedDO(criteria);
    }

    /**
     * Collects the device id list of the given groups
     *
     * @param groupID
     * @throws com.adventnet.persistence.DataAccessException
     * @return Long[]
     */
    public static Long[] collectDeviceIDList(JSONArray groupID) throws DataAccessException, JSONException {
    	// Builds GROUPID = g0 OR GROUPID = g1 and so on, so [4, 7] gives GROUPID = 4 OR GROUPID =
    	// 7; an empty array makes get(0) throw JSONException.
    	Criteria criteria = new Criteria(Column.getColumn("HostGroupMapping", "GROUPID"), groupID.get(0), QueryConstants.EQUAL);
    	for(int index = 1; index < groupID.length(); index++) {
    		criteria = criteria.or(new Criteria(Column.getColumn("HostGroupMapping", "GROUPID"), groupID.get(index), QueryConstants.EQUAL));
    	}
    	return collectDeviceIDList(criteria);
    }
    
    public static Long[] collectDeviceIDList(Long groupID) throws DataAccessException {
		Criteria criteria = new Criteria(Column.getColumn("HostGroupMapping", "GROUPID"), groupID, QueryConstants.EQUAL);
		return collectDeviceIDList(criteria);
    }
    
    public static Long[] collectDeviceIDList(Criteria criteria) throws DataAccessException {
        DataObject dobj =  PersistenceHandler.getPersistence().get("HostGroupMapping", criteria);
    	return collectDeviceIDList(dobj);
    }

    /**
     * Collects the device id list from the mapping rows of the dobj.
     *
     * @param dobj
     * @throws com.adventnet.persistence.DataAccessException
     * @return Long[]
     */
    public static Long[] collectDeviceIDList(DataObject dobj) throws DataAccessException {
        // Returns an empty array, never null, when there are no mapping rows; otherwise the array
        // is sized from the row count and filled in iteration order, one entry per mapping row, so
        // a host mapped into several matched groups appears once per mapping.
        if (dobj.size("HostGroupMapping") <= 0) {
            return new Long[0];
        }
        Long deviceID[] = new Long[dobj.size("HostGroupMapping")];
        Iterator deviceIDs = dobj.getRows("HostGroupMapping");
        Row row;
        int index = 0;
        while (deviceIDs.hasNext()) {
            row = (Row) deviceIDs.next();
            deviceID[index] = (Long) row.get("HOSTID");
            index++;
        }
        return deviceID;
    }
    
    /**
     * Same shape as collectDeviceIDList but over HostGroup rows, giving one group ID per row and
     * an empty array when there are none.
     */
    public static Long[] collectGroupIDList(DataObject dobj) throws DataAccessException {
        Long groupID[] = null;
        if (dobj.size("HostGroup") > 0) {
        	groupID = new Long[dobj.size("HostGroup")];
	    	Iterator deviceIDs = dobj.getRows("HostGroup");
	        Row row;
	        int index = 0;
	        while (deviceIDs.hasNext()) {
	            row = (Row) deviceIDs.next();
	            groupID[index] = (Long) row.get("ID");
	            index++;
	        }
        } else {
        	groupID = new Long[0];
        }
        return groupID;
    }

    /**
     * This method returns the raw group details of the particular group ID(device group)
     *
     * @param groupID
     * @return
     */
    public static JSONObject collectGroupDetails(long groupID) {
        JSONObject groupDetails = new JSONObject();
        try {
            // The left-joined query keeps the group row even when the group has no devices, in
            // which case both name lists come back empty.
            DataObject dataObject = getDeviceGroupDetailsDO(groupID);
            Row row = dataObject.getFirstRow("HostGroup");
            groupDetails.put("NAME", row.get("NAME"));
            groupDetails.put("DESCRIPTION", row.get("DESCRIPTION"));
            groupDetails.put("SAMPLE_DEVICE_NAME", getDeviceNameList(dataObject, 10));
            JSONArray array = new JSONArray();
            Object devices[] = collectDeviceIDList(dataObject);
            for (Object deviceID : devices) {
                array.put(deviceID.toString());
            }
            groupDetails.put("TOTAL_DEVICE_LIST", array);
        } catch (Exception exp) {
            // Failures are only printed, so callers get whatever keys were added before the error,
            // possibly an empty object, for example when the group ID matches no row.
            exp.printStackTrace();
        }
        return groupDetails;
    }
    
    public static JSONArray getGroupList(Set<Long> groupList) throws DataAccessException {
    	JSONArray groups = new JSONArray();
    	Long[] selected =  null;
    	// At most 10 groups are looked up; for larger sets the first 10 in the set's iteration
    	// order are taken, so which names appear depends on the Set implementation.
    	if(groupList.size() >10) {
    		int index = 0;
    		selected = new Long[10];
    		Iterator<Long> itr = groupList.iterator();
    		while(itr.hasNext() && index < selected.length) {
    			selected[index++] = itr.next();
    		}
    	} else {
    		selected =  new Long[groupList.size()];
    		groupList.toArray(selected);
    	}
    	DataObject dobj = getGroupsDO(selected);
    	// Names follow the DataObject's row order, not the order of the input set.
    	Iterator<?> itr = dobj.getRows("HostGroup");
    	while(itr.hasNext()) {
    		Row row = (Row)itr.next();
    		groups.put(row.get("NAME"));
    	}
    	return groups;
    }
    
    /**
     * This method returns the raw group details of all groups along with mapping device details
     *
     * @return
     */
    
    public static DataObject getGroupDetailedDO() throws DataAccessException {
    	// A null criteria applies no filter, so every group is returned with its mappings.
    	return getGroupDetailedDO((Criteria)null);
    }
    
    public static DataObject getGroupDetailedDO(Long[] groupID) throws DataAccessException {
    	Criteria criteria = new Criteria(Column.getColumn("HostGroup", "ID"), groupID, QueryConstants.IN);
    	return getGroupDetailedDO(criteria);
    }
    
    public static DataObject getGroupsDO(Long[] groupID) throws DataAccessException {
    	Criteria criteria = new Criteria(Column.getColumn("HostGroup", "ID"), groupID, QueryConstants.IN);
        return PersistenceHandler.getPersistence().get("HostGroup", criteria);
    }
    
    public static DataObject getGroupDetailedDO(Criteria criteria) throws DataAccessException {
    	SelectQueryImpl query = new SelectQueryImpl(Table.getTable("HostGroup"));
    	// The left join keeps groups that have no mapping rows, so empty groups still appear among
    	// the HostGroup rows.
    	Join join = new Join(Table.getTable("HostGroup"), Table.getTable("HostGroupMapping"),
                new String[]{"ID"}, new String[]{"GROUPID"}, Join.LEFT_JOIN);
        query.addSelectColumn(Column.getColumn(null, "*"));
        query.addJoin(join);
        query.setCriteria(criteria);
        return PersistenceHandler.getPersistence().get(query);
    }
    
    /**
     * Returns the Windows Group ID in Any Condition.
     *
     * @return
     */
    public static long getWindowsGroupID() {
        // The cache is checked first on every call, and 0 means no cached entry; on a database
        // miss the fallback ID 1 from getDeviceGroupId is cached, so later calls keep returning 1
        // while that cache entry stays.
        windowsGroupID = getFromCache("WindowsGroup");
        if (windowsGroupID == 0) {
            windowsGroupID = getDeviceGroupId("WindowsGroup");
            addToCache(windowsGroupID, "WindowsGroup");
        }
        return windowsGroupID;
    }

    /**
     * Returns the Default Group ID in Any Condition.
     *
     * @return
     */
    public static long getDefaultGroupID() {
        // Same cache-then-database lookup as getWindowsGroupID, keyed by DefaultGroup.
        defaultGroupID = getFromCache("DefaultGroup");
        if (defaultGroupID == 0) {
            defaultGroupID = getDeviceGroupId("DefaultGroup");
            addToCache(defaultGroupID, "DefaultGroup");
        }
        return defaultGroupID;
    }

    /**
     * Returns the Unix Group ID in Any Condition.
     *
     * @return
     */
    public static long getUnixGroupID() {
        // Same cache-then-database lookup as getWindowsGroupID, keyed by UnixGroup.
        unixGroupID = getFromCache("UnixGroup");
        if (unixGroupID == 0) {
            unixGroupID = getDeviceGroupId("UnixGroup");
            addToCache(unixGroupID, "UnixGroup");
        }
        return unixGroupID;
    }

    /**
     * Returns the Group ID from cache based on group name.
     *
     * @param grpName
     * @return
     */
    private static long getFromCache(String grpName) {
        // Returns 0 for a null name, an absent GRPIDCACHE map or an absent key; the getters treat
        // 0 as a cache miss.
        if (grpName != null) {
            HashMap<String, Long> grpIdMap = (HashMap<String, Long>) CacheHandler.get("GRPIDCACHE");
            if (grpIdMap != null) {
                Long grpId = grpIdMap.get(grpName);
                if (grpId != null) {
                    return grpId;
                }
            }
        }
        return 0;
    }

    /**
     * Adds the Group name vs Group ID entry to cache.
     *
     * @param grpId
     * @param grpName
     */
    private static void addToCache(Long grpId, String grpName) {
        if (grpId != null && grpName != null) {
            // Reads the shared map, creates it when absent, adds the entry and writes the map
            // back, so a newly created map is stored under GRPIDCACHE.
            HashMap<String, Long> grpIdMap = (HashMap<String, Long>) CacheHandler.get("GRPIDCACHE");
            if (grpIdMap == null) {
                grpIdMap = new HashMap<>();
            }
            grpIdMap.put(grpName, grpId);
            CacheHandler.put("GRPIDCACHE", grpIdMap);
        }
    }

    /**
     * Renaming is refused when any listed ID is one of the three built-in groups.
     */
    public static boolean checkIsAllowedNameChangeAction(Long... groupIDs) {
        return checkToVerifyDefaultGroups(groupIDs);
    }

    public static boolean checkIsAllowedUpdateAction(Long groupID) {
        // The Long is unboxed against the long ID, so this is a numeric comparison; only the
        // default group is refused, while the Windows and Unix groups may be updated.
        if (groupID == DeviceGroupUtil.getDefaultGroupID()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Validates the delete action for where the group id users have given, is acceptable to delete and
     * the count of Group IDs is not more than the allowed Groups Id for that particular user.
     *
     * @param userResource
     * @param groupIDs
     * @return
     */
    public static boolean checkIsAllowedDeleteAction(UserAccessResource userResource, Long... groupIDs) {
        // Users with full data access are limited only by the built-in group rule.
        if (userResource.checkItHasFullDataAccess()) {
            return checkToVerifyDefaultGroups(groupIDs);
        } else {
            // Only counts are compared: with 3 allowed groups, deleting 3 IDs is refused, while
            // deleting 2 goes on to the built-in group check.
            Set<Long> currentGroups = userResource.getAllAllowedGroups();
            // The user must keep at least one allowed group after the deletion.
            if (((currentGroups.size()) <= groupIDs.length)) {
                LOGGER.info("Invalid group delete request");
                return false;
            }
            return checkToVerifyDefaultGroups(groupIDs);
        }
    }

    /**
     * Scans the user vs view vs group mapping and returns the requested group IDs that can be removed.
     * When every group of a view is among the requested groups, the groups of that view are kept back.
     *
     * @param userVsGroupMap
     * @param requestedGroupIDs
     * @return
     */
    public static Long[] checkOtherUsersAndgetValidgroups(Map<Long, Map<Long, List<Long>>> userVsGroupMap, Long... requestedGroupIDs) {
        // Copied into a LinkedList because Arrays.asList is fixed-size and the removeAll below
        // needs a mutable list.
        List<Long> requestedList = new LinkedList<>(Arrays.asList(requestedGroupIDs));
        try {
            HashSet<Long> restricted = new HashSet<>();
            // Each inner list of group IDs is judged on its own; the outer key plays no part in
            // the decision.
            Iterator<Long> itr = userVsGroupMap.keySet().iterator();
            Long loginID;
            Map<Long, List<Long>> viewDetails;
            while (itr.hasNext()) {
                loginID = itr.next();
                viewDetails = userVsGroupMap.get(loginID);
                Iterator<Long> viewItr = viewDetails.keySet().iterator();
                while (viewItr.hasNext()) {
                    Long key = viewItr.next();
                    List<Long> groupID = viewDetails.get(key);
                    int totalHitcount = 0;
                    // Counts how many requested IDs fall in this view's groups, so view [5, 6]
                    // with request [5, 6, 9] scores 2.
                    for (int index = 0; index < requestedList.size(); index++) {
                        Long entryFromrquestedList = requestedList.get(index);
                        if (groupID.contains(entryFromrquestedList)) {
                            totalHitcount += 1;
                        }
                    }
                    // A full score means the request covers every group of the view, so all of its
                    // groups are withheld: in the example 5 and 6 are restricted and [9] is
                    // returned, while view [5, 6, 7] scores 2 of 3 and restricts nothing.
                    if (totalHitcount == groupID.size()) {
                        restricted.addAll(groupID);
                    }
                }
            }
            requestedList.removeAll(restricted);
        } catch (Exception exp) {
            // An exception skips removeAll, so the whole request comes back unfiltered.
            exp.printStackTrace();
        }
        return requestedList.toArray(new Long[requestedList.size()]);
    }

    public static boolean checkToVerifyDefaultGroups(Long... groupIDs) {
        // Returns false on the first built-in group found and true for an empty list; each pass
        // calls all three getters, and each getter reads the cache.
        for (Long groupID : groupIDs) {
            if (groupID == DeviceGroupUtil.getDefaultGroupID() 
        			|| groupID == DeviceGroupUtil.getUnixGroupID()
                    || groupID == DeviceGroupUtil.getWindowsGroupID()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the details of the given device group
     *
     * @param groupID
     * @return
     */
    private static DataObject getDeviceGroupDetailsDO(long groupID) throws DataAccessException {
        // Two left joins chain group to mapping to Hosts, so the result keeps the group row even
        // when it has no members and carries each member's HOST_ID and DISPLAY_NAME for
        // getDeviceNameList.
        Table mapping = Table.getTable("HostGroupMapping");
        Table device = Table.getTable("Hosts");
        Table deviceGroup = Table.getTable("HostGroup");

        SelectQueryImpl query = new SelectQueryImpl(Table.getTable("HostGroup"));
        query.addSelectColumn(Column.getColumn("HostGroup", "*"));
        query.addSelectColumn(Column.getColumn("HostGroupMapping", "*"));
        query.addSelectColumn(Column.getColumn("Hosts", "HOST_ID"));
        query.addSelectColumn(Column.getColumn("Hosts", "DISPLAY_NAME"));

        query.setCriteria(new Criteria(Column.getColumn("HostGroup", "ID"), groupID, QueryConstants.EQUAL));
        query.addJoin(new Join(deviceGroup, mapping, new String[]{"ID"}, new String[]{"GROUPID"}, Join.LEFT_JOIN));
        query.addJoin(new Join(mapping, device, new String[]{"HOSTID"}, new String[]{"HOST_ID"}, Join.LEFT_JOIN));
        return PersistenceHandler.getPersistence().get(query);
    }

    /**
     * Returns the device name list
     *
     * @param dobj
     * @param max
     * @return
     */
    private static Object getDeviceNameList(DataObject dobj, int max) {
        JSONArray array = new JSONArray();
        try {
            Row row;
            Iterator itr = dobj.getRows("Hosts");
            // Stops after max names, which gives collectGroupDetails a sample of up to 10; on
            // error the names gathered so far are returned.
            while (itr.hasNext() && max > 0) {
                row = (Row) itr.next();
                array.put(row.get("DISPLAY_NAME"));
                max--;
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return array;
    }
    
    public static Long[] getValidatedGroupIDs(JSONArray jsonArray) throws JSONException {
    	// getLong throws JSONException for an entry that is not a number, before any query runs.
    	Long[] groupIDs = new Long[jsonArray.length()];
    	Long[] validGroupIDs = null;
    	for(int index =0; index < jsonArray.length(); index++) {
    		groupIDs[index] = jsonArray.getLong(index);
    	}
    	try {
    		Criteria crt = new Criteria(Column.getColumn("HostGroup", "ID"), groupIDs, QueryConstants.IN);
    		DataObject obj = PersistenceHandler.getPersistence().get("HostGroup", crt);
    		// Only IDs that match a HostGroup row are kept, in row order rather than input order,
    		// so [1, 99] yields [1] when group 99 does not exist; a query failure returns null
    		// instead of an array.
    		validGroupIDs = collectGroupIDList(obj);
    	} catch (Exception e) {
    		LOGGER.info("Exception while validating group ids");
			e.printStackTrace();
		}
    	return validGroupIDs;
    }
    
    public static Long[] getGroupIDs(Long[] deviceIDs) throws DataAccessException{
        SelectQuery sq = new SelectQueryImpl(Table.getTable("HostGroupMapping"));
        // The inner join drops mapping rows that have no matching group row, so only existing
        // groups are reported, and the IDs are read from the HostGroup rows.
        sq.addJoin(new Join("HostGroupMapping","HostGroup",new String[]{"GROUPID"},new String[]{"ID"},Join.INNER_JOIN));
        sq.addSelectColumn(Column.getColumn("HostGroupMapping","*"));
        sq.addSelectColumn(Column.getColumn("HostGroup","*"));
        Criteria criteria = new Criteria(Column.getColumn("HostGroupMapping","HOSTID"),deviceIDs,QueryConstants.IN);
        sq.setCriteria(criteria);
        DataObject dObj = PersistenceHandler.getPersistence().get(sq);
        return ITSFDBUtil.collectIDListfromDO(dObj, "HostGroup", "ID");
    }
}
