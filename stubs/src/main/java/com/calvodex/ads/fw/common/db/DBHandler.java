/* Stand-in for the maker's framework database handler: hands out the persistence service (written from its callers in this project). */
package com.calvodex.ads.fw.common.db;

import com.adventnet.persistence.Persistence;

/**
 * The persistence service of the product database. The maker's framework has a full service and
 * a lighter one ("lite") without its row cache; the stand-in keeps no cache, so all of them are
 * the same service.
 */
public class DBHandler {

	private static final Persistence PERSISTENCE = new Persistence();

	public static Persistence getPersistenceObject() {
		return PERSISTENCE;
	}

	/**
	 * As {@link #getPersistenceObject()}; the flags choose among the framework's services, which
	 * are one service here.
	 */
	public static Persistence getPersistenceObject(boolean... flags) {
		return PERSISTENCE;
	}

	public static Persistence getPersistenceLiteObject() {
		return PERSISTENCE;
	}
}
