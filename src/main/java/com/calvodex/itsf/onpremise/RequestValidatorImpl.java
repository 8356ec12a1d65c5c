package com.calvodex.itsf.onpremise;

import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.user.UserHandler;
import com.calvodex.itsf.common.alert.adapter.AlertAdapter;
import com.calvodex.itsf.common.alert.data.provider.AlertProfileDataRetriever;
import com.calvodex.itsf.common.client.request.validator.RequestValidator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Decides which OPERATION of the alert screens a user may run. Reading is open to every signed-in
 * user, changing alert profiles is closed to guest (read-only) users, and the incident management
 * settings are for alert admins only. An operation that no alert screen offers is refused.
 */
public class RequestValidatorImpl implements RequestValidator {

	private static final Logger LOGGER = Logger.getLogger(RequestValidatorImpl.class.getName());

	/**
	 * Operations that only read, plus the user's own view field choice and the profile export.
	 */
	private static final Set<String> READ_OPERATIONS = new HashSet<String>(Arrays.asList(
			"GET_VIEW_FIELDS", "SAVE_VIEW_FIELDS", "GET_ALERT", "GET_MORE_DETAILS", "GET_ALERT_CATEGORY_DATA",
			"GET_PREDEFINED_ALERT_CATEGORY_DATA", "GET_PREDEFINED_ALERT_GROUP_DATA", "GET_COMPLIANCE_POLICIES_LIST",
			"GETCUSTOMFIELDS", "GET_FORMAT_MESSAGE_FIELDS", "GET_MORE_FIELDS", "ALERT_PROFILE_EXPORT"));

	/**
	 * Operations that create, open for editing, change or remove alert profiles.
	 */
	private static final Set<String> PROFILE_WRITE_OPERATIONS = new HashSet<String>(Arrays.asList(
			"CREATE_NEW_ALERT_PROFILE", "SAVE_ALERT_PROFILE", "EDIT_ALERT_PROFILE", "UPDATE_ALERT_PROFILE",
			"DELETE_ALERT_PROFILE", "ENABLE_OR_DISABLE_ALERT_PROFILE", "ALERT_PROFILE_IMPORT"));

	/**
	 * Incident management: which tool is configured and which profiles notify it.
	 */
	private static final Set<String> ADMIN_OPERATIONS = new HashSet<String>(Arrays.asList(
			"GET_CONFIGURATION", "GET_PROFILES", "SAVE_PROFILES"));

	/**
	 * The parameter is the OPERATION string of the request. A failed user lookup is reported as
	 * status 7429 rather than as a refusal.
	 */
	@Override
	public boolean isValidAction(Long userId, Object param) throws BaseStatusCode {
		// A missing user or a parameter that is not a String is refused here, before any lookup
		// that could fail.
		if (userId == null || !(param instanceof String)) {
			return false;
		}
		String operation = (String) param;
		// Reads are checked first and need no user lookup, so they never end in 7429. An operation
		// in this set is allowed even if another set also lists it.
		if (READ_OPERATIONS.contains(operation)) {
			return true;
		}
		try {
			if (PROFILE_WRITE_OPERATIONS.contains(operation)) {
				// Being a guest is the only thing that blocks a profile change.
				return !UserHandler.isGuest(userId);
			}
			if (ADMIN_OPERATIONS.contains(operation)) {
				AlertAdapter alertAdapter = AlertProfileDataRetriever.getAlertAdapter();
				// With no alert adapter, admin operations are refused rather than failing.
				return alertAdapter != null && alertAdapter.isAlertAdmin(userId);
			}
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "Exception while checking the alert operation " + operation + " of user " + userId + " : ", e);
			// Any failure of the guest or admin check ends here, never as false.
			throw BaseStatusCode.getBaseStatusCode(7429);
		}
		// Operations in none of the three sets are refused.
		return false;
	}
}
