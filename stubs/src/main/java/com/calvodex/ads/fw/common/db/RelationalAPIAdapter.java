/* Stand-in for the maker's framework relational API adapter (written from its callers in this project). */
package com.calvodex.ads.fw.common.db;

/**
 * Base of the product's relational helpers (com.calvodex.itsf.common.util.RelationalAPIHandler),
 * which declare every operation they offer; the product calls nothing declared here.
 */
public interface RelationalAPIAdapter {
}
