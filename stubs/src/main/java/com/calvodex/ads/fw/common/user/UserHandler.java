/* Stand-in for the maker's framework user service (sign-in): what the product asks about a user (written from its callers in this project). */
package com.calvodex.ads.fw.common.user;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.calvodex.ads.fw.common.db.util.DBUtilHandler;

/**
 * The signed-in user of this stand-in is the seeded administrator, user id 1 with login name
 * "admin" (see ClientRequestHandler); the users and their roles live in the table
 * ELATechnicianRoleMapping.
 */
public class UserHandler {

	/**
	 * A guest may look but not change anything: a user who holds no role.
	 */
	public static boolean isGuest(Long userId) {
		if (userId == null) {
			return true;
		}
		Criteria criteria = new Criteria(Column.getColumn("ELATechnicianRoleMapping", "USER_ID"), userId, QueryConstants.EQUAL);
		return DBUtilHandler.getTotalCount("ELATechnicianRoleMapping", criteria) == 0;
	}
}
