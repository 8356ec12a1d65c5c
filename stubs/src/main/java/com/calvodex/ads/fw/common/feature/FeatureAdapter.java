/* Stand-in for the maker's framework feature switches (written from its callers in this project). */
package com.calvodex.ads.fw.common.feature;

/**
 * Tells whether an optional feature of the product is on; see
 * com.calvodex.ads.fw.common.util.ObjectFactory#getFeatureAdapter().
 */
public interface FeatureAdapter {

	boolean isEnabled(String featureName);
}
