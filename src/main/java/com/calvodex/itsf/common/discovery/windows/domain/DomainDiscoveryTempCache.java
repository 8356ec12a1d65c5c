/*
 * Holds one DiscoveryParameters in a static field for the whole JVM. set replaces it, and get
 * returns the latest value or null.
 */
package com.calvodex.itsf.common.discovery.windows.domain;

import com.calvodex.itsf.common.discovery.DiscoveryParameters;

public class DomainDiscoveryTempCache {
	
	private DomainDiscoveryTempCache() {
		
	}
	
	private static DiscoveryParameters discoveryparameters=null;
	public static DiscoveryParameters get() {
		return discoveryparameters;
	}
	
	public static void set(DiscoveryParameters newValue) {
		discoveryparameters=newValue;
	}

}
