/* Stand-in for the maker's framework incident management constants (written from its callers in this project). */
package com.calvodex.ads.fw.common.incident;

/**
 * Marks the classes that serve the incident management (help desk) integration. The product's
 * code reads none of its constants, so it declares none.
 */
public interface IncidentManagementConstants {
}
