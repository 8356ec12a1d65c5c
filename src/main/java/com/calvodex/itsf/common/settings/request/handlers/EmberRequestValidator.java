/*
 * Answers whether the user behind a request may act on an action, device or group, and narrows
 * requested id sets to the allowed ones. Most methods look up the UserAccessResource for the
 * request's user id. Full data access makes every check pass at once. Otherwise device checks
 * consult the group role's device info and then the device role, and group checks consult only the
 * group role. Lookups run inside catch-all blocks, so a failure becomes false for the boolean
 * checks and null for the set-returning ones, and the message is logged.
 */
package com.calvodex.itsf.common.settings.request.handlers;

import com.calvodex.ads.fw.common.client.request.handler.ClientRequestHandler;
import com.calvodex.itsf.common.delegation.info.BaseRoleValidatorImpl;
import com.calvodex.itsf.common.delegation.info.UserAccessResource;
import com.calvodex.itsf.common.factory.UserAccessHandler;

import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

import org.json.JSONArray;

public class EmberRequestValidator {

    private static final Logger LOGGER = Logger.getLogger(EmberRequestValidator.class.getName());

    /**
     * Delegates straight to UserAccessHandler without exception handling, unlike the
     * access-resource checks below.
     */
    public static boolean isActionAllowed(ClientRequestHandler requestHandler){
        return UserAccessHandler.isActionAllowed(requestHandler);
    }

    /**
     * Like isActionAllowed, a direct delegation, and anything UserAccessHandler throws is not
     * caught here.
     */
    public static boolean isUserAllowedForAdminAction(ClientRequestHandler requestHandler){
        return UserAccessHandler.isUserAllowedForAdminAction(requestHandler);
    }

    public static boolean isDeviceDelegated(ClientRequestHandler requestHandler, JSONArray deviceID){
        try
        {
            UserAccessResource access = UserAccessResource.getUserAccessResource(requestHandler.getUserID());

            // A device counts as delegated when the user has full data access, the group role's
            // device info accepts the ids, or the device role accepts them. The checks run in that
            // order and stop at the first true.
            if( access.checkItHasFullDataAccess() || access.getGroupRoleInfo().getDeviceInfo().isValid(deviceID)
                    || access.getDeviceRoleInfo().isValid(deviceID) )
            {
                return true;
            }else{
                return false;
            }
        }catch(Exception e){
            // Any failure, including a failed resource lookup, is treated as not delegated.
            LOGGER.severe("Exception thrown on trying to get userAccessResource: "+e.getMessage());
            return false;
        }
    }

    /**
     * The iterator form casts both validators to BaseRoleValidatorImpl to reach its iterator
     * overload. A validator of another type raises ClassCastException, which the catch turns into
     * false.
     */
    public static boolean isDeviceDelegated(ClientRequestHandler requestHandler, Iterator<Long> deviceID){
        try
        {
            UserAccessResource access = UserAccessResource.getUserAccessResource(requestHandler.getUserID());

            if( access.checkItHasFullDataAccess() || ((BaseRoleValidatorImpl) access.getGroupRoleInfo().getDeviceInfo()).isValid(deviceID)
                    || ((BaseRoleValidatorImpl) access.getDeviceRoleInfo()).isValid(deviceID) )
            {
                return true;
            }else{
                return false;
            }
        }catch(Exception e){
            LOGGER.severe("Exception thrown on trying to get userAccessResource: "+e.getMessage());
            return false;
        }
    }
    public static boolean isGroupDelegated(ClientRequestHandler requestHandler, JSONArray groupID){
        try
        {
            UserAccessResource access = UserAccessResource.getUserAccessResource(requestHandler.getUserID());

            // Group delegation needs only full data access or acceptance by the group role; device
            // roles are not consulted.
            if( access.checkItHasFullDataAccess() || access.getGroupRoleInfo().isValid(groupID) )
            {
                return true;
            }else{
                return false;
            }
        }catch(Exception e){
            LOGGER.severe("Exception thrown on trying to get userAccessResource: "+e.getMessage());
            return false;
        }
    }

    /**
     * Filters the caller's set in place and returns that same set, which must support
     * Iterator.remove. With full data access it comes back unchanged. Otherwise each element is
     * parsed as a Long from its toString and removed if it is not among the user's allowed
     * devices. For example, requested {1, "2", 5} with allowed {1, 2} leaves {1, "2"}.
     */
    public static Set<Object> getResolvedDeviceList(Set<Object> requested, ClientRequestHandler clientRequestHandler)
    {
        try {
            UserAccessResource userAccessResource = UserAccessResource.getUserAccessResource(clientRequestHandler.getUserID());
            if (userAccessResource.checkItHasFullDataAccess())
            {
                return requested;
            }
            else
            {
                Set<Long> allowed = userAccessResource.getAllAllowedDevices();
                Iterator<Object> itr = requested.iterator();
                while(itr.hasNext())
                {
                    // Elements may be numbers or numeric strings. A non-numeric element throws
                    // NumberFormatException, the method returns null, and any elements already
                    // removed stay removed.
                    Long id = Long.valueOf(itr.next().toString());
                    if(!allowed.contains(id))
                    {
                        itr.remove();
                    }
                }
                return requested;
            }
        } catch (Exception e) {
            LOGGER.severe("Exception thrown on trying to get userAccessResource: " + e.getMessage());
            return null;
        }
    }
    /**
     * Same in-place filtering as getResolvedDeviceList, but checked against the user's allowed
     * groups instead of devices.
     */
    public static Set<Object> getResolvedGroupsList(Set<Object> requested, ClientRequestHandler elarequestHandler)
    {
        try {
            UserAccessResource userAccessResource = UserAccessResource.getUserAccessResource(elarequestHandler.getUserID());
            if (userAccessResource.checkItHasFullDataAccess())
            {
                return requested;
            }
            else
            {
                Set<Long> allowed = userAccessResource.getAllAllowedGroups();
                Iterator<Object> itr = requested.iterator();
                while(itr.hasNext())
                {
                    Long id = Long.valueOf(itr.next().toString());
                    if(!allowed.contains(id))
                    {
                        itr.remove();
                    }
                }
                return requested;
            }
        } catch (Exception e) {
            LOGGER.severe("Exception thrown on trying to get userAccessResource: " + e.getMessage());
            return null;
        }
    }

    /**
     * The varargs form of the device check, using the same order: full access, then group device
     * info, then device role. A call with no ids passes a zero-length array to the validators.
     */
    public static boolean isDeviceDelegated(ClientRequestHandler requestHandler, Long... deviceID){
        try
        {
            UserAccessResource access = UserAccessResource.getUserAccessResource(requestHandler.getUserID());

            if( access.checkItHasFullDataAccess() || access.getGroupRoleInfo().getDeviceInfo().isValid(deviceID)
                    || access.getDeviceRoleInfo().isValid(deviceID) )
            {
                return true;
            }else{
                return false;
            }
        }catch(Exception e){
            LOGGER.severe("Exception thrown on trying to get userAccessResource: "+e.getMessage());
            return false;
        }
    }

    /**
     * Returns the resource's allowed-device set as it is, or null when the lookup fails, so
     * callers must tell null apart from an empty set.
     */
    public static Set<Long> getAllAllowedDevices(ClientRequestHandler requestHandler){
        try {
            UserAccessResource access = UserAccessResource.getUserAccessResource(requestHandler.getUserID());
            return access.getAllAllowedDevices();
        }catch(Exception e){
            LOGGER.severe("Exception thrown on trying to get userAccessResource: "+e.getMessage());
            return null;
        }
    }

    public static boolean isGroupDelegated(ClientRequestHandler requestHandler, Long... groupID){
        try
        {
            UserAccessResource access = UserAccessResource.getUserAccessResource(requestHandler.getUserID());

            if( access.checkItHasFullDataAccess() || access.getGroupRoleInfo().isValid(groupID) )
            {
                return true;
            }else{
                return false;
            }
        }catch(Exception e){
            LOGGER.severe("Exception thrown on trying to get userAccessResource: "+e.getMessage());
            return false;
        }
    }

    /**
     * Reads group ids from the group role info. This is a different source from the resource's
     * getAllAllowedGroups, which getResolvedGroupsList filters against. Returns null on failure.
     */
    public static Set<Long> getAllAllowedGroups(ClientRequestHandler elarequestHandler) {
        try {
            UserAccessResource access = UserAccessResource.getUserAccessResource(elarequestHandler.getUserID());
            return access.getGroupRoleInfo().getGroupID();
        } catch (Exception e) {
            LOGGER.severe("Exception thrown on trying to get userAccessResource: " + e.getMessage());
            return null;
        }
    }

    /**
     * A failed lookup yields false, so an error looks the same as lacking full access.
     */
    public static boolean checkItHasFullDataAccess(ClientRequestHandler requestHandler){
        try
        {
            return UserAccessResource.getUserAccessResource(requestHandler.getUserID()).checkItHasFullDataAccess();
        }catch(Exception e){
            LOGGER.severe("Exception thrown on trying to get userAccessResource: "+e.getMessage());
            return false;
        }
    }
}
