package com.calvodex.itsf.common.delegation.info;

import com.adventnet.persistence.DataAccessException;
import com.calvodex.ads.fw.common.response.BaseStatusCode;

import java.util.HashSet;
import java.util.Set;

/**
 * A User Access Resource Object Represents ONLY ONE USER.
 *
 */
public class UserAccessResource {

	/**
	 * Both ids start at -1 and are replaced in the constructor before anything can read them.
	 */
	private long userID = -1;
	private long viewID = -1;
	private DynamicResourceInfo dynamicRoleINfo = null;

	private UserAccessResource(long userid, long viewid) throws DataAccessException, BaseStatusCode {
		this.userID = userid;
		this.viewID = viewid;
		// Any failure from the cache, including DataAccessException, is turned into status 7426.
		// So the DataAccessException branch in getUserAccessResource is only reached if this
		// conversion is removed.
		try {
		dynamicRoleINfo = RoleInfoCacheHandler.getDynamicResource(this.userID, this.viewID);
		}catch (Exception exp) {
			exp.printStackTrace();
			throw BaseStatusCode.getBaseStatusCode(7426);
		}
		// A missing cache entry also fails with 7426, so dynamicRoleINfo is never null after
		// construction and the getters below need no null check.
		if (dynamicRoleINfo == null) {
			throw BaseStatusCode.getBaseStatusCode(7426);
		}
	}

	/**
	 * Method will fetch UserAccessRole for UserID <code>userId</code> with All
	 * Device as View
	 * 
	 * @param userId
	 *            userId associated to the request. Should not be null
	 * @return newly created UserAccessResource Object
	 * @throws BaseStatusCode
	 *             if anything goes wrong
	 */
	public static UserAccessResource getUserAccessResource(Long userId) throws BaseStatusCode {
		// Every exception, including the BaseStatusCode from the overload, is replaced by 7426, so
		// a 7429 code is lost on this path.
		try {
			return getUserAccessResource(userId, RoleInfoUtil.DEFAULT_VIEW_ID);
		}catch (Exception exp) {
			throw BaseStatusCode.getBaseStatusCode(7426);
		}
	}

	/**
	 * Method will fetch UserAccessRole for UserID <code>userId</code> with
	 * View <code>clientViewid</code>
	 * 
	 * @param userId
	 *            userId associated to the request. Should not be null
	 * @param clientViewid
	 *            ViewID for the User, If <code>clientViewid</code> is
	 *            <code>null</code> then the default View is used
	 * @return newly created UserAccessResource Object
	 * @throws BaseStatusCode
	 *             if anything goes wrong
	 */
	public static UserAccessResource getUserAccessResource(Long userId, Long clientViewid) throws BaseStatusCode {
		try {
			if (clientViewid != null) {
				// Unboxing a null userId here throws NullPointerException, which this method does
				// not catch.
				return new UserAccessResource(userId, clientViewid);
			}
			return new UserAccessResource(userId, RoleInfoUtil.DEFAULT_VIEW_ID);
		} catch (DataAccessException e) {
			throw BaseStatusCode.getBaseStatusCode(7429);
		}
	}

	/**
	 * Static Method to remove DynamicCache for the User and the associated view.
	 *
	 * @param userId
	 * @param clientViewid
	 */
	public static void removeCache(Long userId, Long clientViewid) {
		RoleInfoCacheHandler.removeDynamicResource(userId, clientViewid);
	}

	/**
	 * Method to remove Dynamic Cache for the User and its Associated Views.
	 *
	 * @param userId
	 */
	public static void removeUserCache(Long userId) {
		RoleInfoCacheHandler.removeDynamicResource(userId);
	}

	/**
	 * Removes the cache entry kept under DEFAULT_VIEW_ID, not the entry for the user's real system
	 * view id.
	 */
	public static void removeDefaultViewCache(Long userId) {
		RoleInfoCacheHandler.removeDynamicResource(userId, RoleInfoUtil.DEFAULT_VIEW_ID);
	}

	/**
	 * Method to remove All Dynamic Cache.
	 */
	public static void removeAllCache() {
		RoleInfoCacheHandler.removeAllDynamicResource();
	}

	/**
	 * Method to remove User from Static Container. Whenever a StaticResource is
	 * updated, but not the DynamicResource, then this method should be invoked.
	 *
	 * @param userId
	 */
	public static void removeUserStaticCache(Long userId) {
		RoleInfoCacheHandler.removeStaticResource(userId);
	}

	/**
	 * <b>Should Never be Invoked as Client</b>. Removes All Static Cache.
	 */
	public static void removeAllStaticCache() {
		RoleInfoCacheHandler.removeAllStaticResource();
	}

	/**
	 * Returns UserID
	 *
	 * @return
	 */
	public long getUserID() {
		return this.userID;
	}

	/**
	 * Returns ClientViewID
	 *
	 * @return
	 */
	public long getViewID() {
		return this.viewID;
	}

	/**
	 * Returns GroupRoleInfo of <b>{@link #dynamicRoleINfo}</b>
	 *
	 * @return
	 */
	public GroupRoleInfo getGroupRoleInfo() {
		return dynamicRoleINfo.getGroupInfo();
	}

	/**
	 * Returns DeviceRoleInfo
	 *
	 * @return
	 */
	public DeviceRoleInfo getDeviceRoleInfo() {
		return dynamicRoleINfo.getDeviceRoleInfo();
	}

	public boolean checkItHasFullDataAccess() {
		return dynamicRoleINfo.isFullAccess();
	}

	public Set<Long> getAllAllowedDevices() {
		// This returns a new set each time, so callers may change it. Devices reached through
		// groups and devices assigned directly are merged without duplicates.
		Set<Long> requested = new HashSet<>();
		DeviceRoleInfo info = getGroupRoleInfo().getDeviceInfo();
		if(info !=null)
			requested.addAll(info.getDeviceID());
		info = getDeviceRoleInfo();
		if(info != null)
		 requested.addAll(info.getDeviceID());
		return requested;
	}
	
	public Set<Long> getAllAllowedGroups() {
		return getGroupRoleInfo().getGroupID();
	}
}
