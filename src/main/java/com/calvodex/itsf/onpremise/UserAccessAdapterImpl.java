package com.calvodex.itsf.onpremise;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.client.request.handler.ClientRequestHandler;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.table.request.handler.ClientTableDBRequestHandler;
import com.calvodex.ads.fw.common.user.UserHandler;
import com.calvodex.itsf.common.delegation.info.RoleInfoUtil;
import com.calvodex.itsf.common.delegation.info.UserAccessResource;
import com.calvodex.itsf.common.factory.UserAccessAdapter;

import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * What the signed-in user may do and see (USER_ACCESS_IMPL), from the technician roles
 * (ELATechnicianRoles, their ELAActionDetails) and the delegated devices and groups of the user
 * (UserAccessResource).
 */
public class UserAccessAdapterImpl implements UserAccessAdapter {

	private static final Logger LOGGER = Logger.getLogger(UserAccessAdapterImpl.class.getName());

	/**
	 * A guest may do nothing; a user with a full access role may do everything; any other user may
	 * run the actions of his roles, matched by ACTION_NAME with the ACTION of the request (the
	 * request parameter, or the ACTION of the "request" JSON).
	 */
	@Override
	public boolean isActionAllowed(ClientRequestHandler clientRequestHandler) {
		try {
			Long userId = clientRequestHandler.getUserID();
			// The guest check comes first, so a guest is refused even with a full access role.
			if (UserHandler.isGuest(userId)) {
				return false;
			}
			DataObject roles = RoleInfoUtil.getTechnicianStaticResource(userId);
			if (hasFullAccessRole(roles)) {
				return true;
			}
			String action = getAction(clientRequestHandler);
			// Without an ACTION, only a full access role (checked above) lets a request through.
			if (action == null || !roles.containsTable("ELAActionDetails")) {
				return false;
			}
			Iterator<?> itr = roles.getRows("ELAActionDetails");
			while (itr.hasNext()) {
				// Action names match ignoring case; a row whose ACTION_NAME is null never matches.
				if (action.equalsIgnoreCase((String) ((Row) itr.next()).get("ACTION_NAME"))) {
					return true;
				}
			}
		}
		catch (Exception e) {
			// Any failure, such as a malformed "request" JSON, refuses the action.
			LOGGER.log(Level.INFO, "Unable to check the action of the request", e);
		}
		return false;
	}

	private static String getAction(ClientRequestHandler clientRequestHandler) {
		String action = clientRequestHandler.getRequestParameter("ACTION");
		// An ACTION request parameter takes precedence over the ACTION in the JSON.
		if (action == null && clientRequestHandler.getRequestParameter("request") != null) {
			action = new JSONObject(clientRequestHandler.getRequestParameter("request")).optString("ACTION", null);
		}
		return action;
	}

	/**
	 * Whether one of the roles (RoleInfoUtil.getTechnicianStaticResource) has full access.
	 */
	static boolean hasFullAccessRole(DataObject roles) throws Exception {
		// Roles without this table mean no full access.
		if (!roles.containsTable("ELATechnicianRoles")) {
			return false;
		}
		Criteria fullAccess = new Criteria(Column.getColumn("ELATechnicianRoles", "IS_FULLACCESS"), Boolean.TRUE, QueryConstants.EQUAL);
		// A single full access row among the roles is enough.
		return roles.getRow("ELATechnicianRoles", fullAccess) != null;
	}

	/**
	 * Administrator actions are for users, not guests, with a full access role.
	 */
	@Override
	public boolean isUserAllowedForAdminAction(ClientRequestHandler clientRequestHandler) {
		try {
			Long userId = clientRequestHandler.getUserID();
			return !UserHandler.isGuest(userId) && hasFullAccessRole(RoleInfoUtil.getTechnicianStaticResource(userId));
		}
		catch (Exception e) {
			LOGGER.log(Level.INFO, "Unable to check the administrator access of the request", e);
			return false;
		}
	}

	/**
	 * The devices of the user, on column qualifiedName.joinKey; null (no restriction) when the user
	 * has full data access.
	 */
	@Override
	public Criteria getDeviceCriteria(ClientRequestHandler clientRequestHandler, ClientTableDBRequestHandler tableRequestHandler, String qualifiedName, String joinKey, String columnName) throws BaseStatusCode {
		UserAccessResource access = UserAccessResource.getUserAccessResource(clientRequestHandler.getUserID());
		// Null tells callers to add no device filter at all.
		if (access.checkItHasFullDataAccess()) {
			return null;
		}
		Set<Long> allowed = access.getAllAllowedDevices();
		return new Criteria(Column.getColumn(qualifiedName, joinKey), allowed.toArray(new Long[allowed.size()]), QueryConstants.IN);
	}

	@Override
	public Criteria getDeviceCriteria(ClientRequestHandler clientRequestHandler, ClientTableDBRequestHandler tableRequestHandler) throws BaseStatusCode {
		// By default, devices are filtered on HostDetails.HOST_ID.
		return getDeviceCriteria(clientRequestHandler, tableRequestHandler, "HostDetails", "HOST_ID", "DEVICE_ID");
	}

	/**
	 * The groups of the user; null (no restriction) when the user has full data access.
	 */
	@Override
	public Criteria getGroupCriteria(ClientRequestHandler clientRequestHandler, ClientTableDBRequestHandler tableRequestHandler) throws BaseStatusCode {
		UserAccessResource access = UserAccessResource.getUserAccessResource(clientRequestHandler.getUserID());
		if (access.checkItHasFullDataAccess()) {
			return null;
		}
		Set<Long> allowed = access.getAllAllowedGroups();
		return new Criteria(Column.getColumn("HostGroup", "ID"), allowed.toArray(new Long[allowed.size()]), QueryConstants.IN);
	}
}
