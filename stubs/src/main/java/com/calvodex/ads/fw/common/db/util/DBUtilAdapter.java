/* Stand-in for the maker's framework database helper adapter (written from its callers in this project). */
package com.calvodex.ads.fw.common.db.util;

/**
 * Base of the product's database helpers (com.calvodex.itsf.common.util.DBUtilBase), which declare
 * every operation they offer; the product calls nothing declared here.
 */
public interface DBUtilAdapter {
}
