/*
 * Hands out persistence objects from DBHandler, passing any dc flags through unchanged so callers
 * choose which persistence they get.
 */
package com.calvodex.itsf.common.util;

import com.adventnet.persistence.Persistence;
import com.calvodex.ads.fw.common.db.DBHandler;

public class PersistenceHandler {

	public static Persistence getPersistenceLite() {
		return DBHandler.getPersistenceLiteObject();
	}

	public static Persistence getPersistence(boolean... dc) {
		return DBHandler.getPersistenceObject(dc);
	}
}
