/*
 * Caches each technician's static and dynamic role objects in CacheHandler, so they are built from
 * the database only on a miss. Static roles live under STATIC_RESOURCE_CACHE as a map from user id
 * to StaticResourceInfo. Dynamic roles live under DYNAMIC_RESOURCE_CACHE as a map from user id to
 * an inner map from view id to DynamicResourceInfo. Reads and single-user removals are
 * synchronized on the class, and each write puts the changed map back into CacheHandler. The
 * removeAll methods drop a whole cache without taking that lock.
 */
package com.calvodex.itsf.common.delegation.info;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.calvodex.ads.fw.common.cache.CacheHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * This class manages all cache related operations pertaining to this package.
 */
 
class RoleInfoCacheHandler {
    private static final Logger LOGGER = Logger.getLogger(RoleInfoCacheHandler.class.getName());


    /**
     * On a miss, whether the user entry or the whole map is absent, the role is loaded, a map is
     * created if needed, and the entry is stored.
     */
    static synchronized StaticResourceInfo getStaticResource(Long userID)throws DataAccessException{
    	Map<Long, StaticResourceInfo> userRolesMap = null;
        StaticResourceInfo userRoles = null;
    	// The map is shared by all users and read and written under the class lock.
    	userRolesMap = (HashMap<Long, StaticResourceInfo>)CacheHandler.get("STATIC_RESOURCE_CACHE");
    	if(userRolesMap != null){
    		userRoles = userRolesMap.get(userID);
    	}
    	
    	if(userRoles == null){
    		userRoles = checkAndStaticResource(userID);
    		if(userRolesMap == null){
    			userRolesMap = new HashMap<Long, StaticResourceInfo>();
    		}
            userRolesMap.put(userID, userRoles);
            // The map is put back after the change so that CacheHandler holds the updated map,
            // including one newly created here.
            CacheHandler.put("STATIC_RESOURCE_CACHE", userRolesMap);
    	}
		return userRoles;
	}
    
    /**
     * Two-level lookup by user id and then by view id; a hit needs both levels to be present.
     */
    static synchronized DynamicResourceInfo getDynamicResource(Long userID, Long viewID) throws DataAccessException {
        try {
            Map<Long, Map<Long, DynamicResourceInfo>> userRolesMap = null;
            Map<Long, DynamicResourceInfo> userRoles = null;
            DynamicResourceInfo roleInfo = null;
            userRolesMap = (HashMap<Long, Map<Long, DynamicResourceInfo>>) CacheHandler.get("DYNAMIC_RESOURCE_CACHE");
            if (userRolesMap != null) {
                userRoles = userRolesMap.get(userID);
                if (userRoles != null) {
                    roleInfo = userRoles.get(viewID);
                    
                }
            }
            // A null role is cached too, but it reads as a miss, so a user without a view config
            // queries the database again on each call.
            if (roleInfo == null) {
            	LOGGER.info("roleInfo is still null");
                if (userRoles == null) {
                    userRoles = new HashMap<Long, DynamicResourceInfo>();
                }
                if (userRolesMap == null) {
                    userRolesMap = new HashMap<Long, Map<Long, DynamicResourceInfo>>();
                }
                roleInfo = checkAndGetDynamicResource(userID, viewID);
                userRoles.put(viewID, roleInfo);
                userRolesMap.put(userID, userRoles);
                CacheHandler.put("DYNAMIC_RESOURCE_CACHE", userRolesMap);
            }
            LOGGER.info("got roleInfo:"+roleInfo);
            return roleInfo;        
        
        }
        catch (Exception e) {
            // Any failure is printed and then rethrown unchanged to the caller.
            e.printStackTrace();
            throw e;
        }
    }
	
	private static DynamicResourceInfo checkAndGetDynamicResource(Long userID, Long viewID) throws DataAccessException{
		DataObject dobj = RoleInfoUtil.getTechnicianDynamicResource(userID,viewID);
		LOGGER.fine("Dynamic resource reinitialize called for user : " + userID +"  viewid : " +viewID);
		return DynamicResourceInfo.getRole(dobj);
	}
	
	
	private static StaticResourceInfo checkAndStaticResource(Long userID)throws DataAccessException{
		DataObject dobj = RoleInfoUtil.getTechnicianStaticResource(userID);
		LOGGER.fine("Static resource reinitialize called for user : " + userID);
		return StaticResourceInfo.getRole(dobj);
	}
	
	static synchronized void removeStaticResource(Long userId){
		Map<Long, StaticResourceInfo> userRolesMap = (HashMap<Long, StaticResourceInfo>)CacheHandler.get("STATIC_RESOURCE_CACHE");
		if(userRolesMap != null){
			userRolesMap.remove(userId);
			CacheHandler.put("STATIC_RESOURCE_CACHE", userRolesMap);
		}
	}
	
    public static void removeAllStaticResource(){
        CacheHandler.removeCache("STATIC_RESOURCE_CACHE");
    }

    /**
     * Drops one view of one user. The user's inner map stays in place, possibly empty.
     */
    static synchronized void removeDynamicResource(Long userId, Long clientViewid){
        Map<Long, Map<Long, DynamicResourceInfo>> userRolesMap = (HashMap<Long, Map<Long, DynamicResourceInfo>>)CacheHandler.get("DYNAMIC_RESOURCE_CACHE");
        if(userRolesMap != null){
            Map<Long, DynamicResourceInfo> userRoles = userRolesMap.get(userId);
            if (userRoles != null) {
                userRoles.remove(clientViewid);
                CacheHandler.put("DYNAMIC_RESOURCE_CACHE", userRolesMap);
            }
        }
    }

    /**
     * Drops every cached view of the user at once, together with the inner map.
     */
    static synchronized void removeDynamicResource(Long userId){
        Map<Long, Map<Long, DynamicResourceInfo>> userRolesMap = (HashMap<Long, Map<Long, DynamicResourceInfo>>)CacheHandler.get("DYNAMIC_RESOURCE_CACHE");
        if(userRolesMap != null){                           
            userRolesMap.remove(userId);
            CacheHandler.put("DYNAMIC_RESOURCE_CACHE", userRolesMap);           
        }
    }

    public static void removeAllDynamicResource(){
        CacheHandler.removeCache("DYNAMIC_RESOURCE_CACHE");
    }
}
