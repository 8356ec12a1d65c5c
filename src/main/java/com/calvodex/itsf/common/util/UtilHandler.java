/*
 * Gives static access to the UtilBase services by forwarding each call to one implementation. The
 * static initializer asks ObjectFactory for the object registered as "UTIL_IMPL" and casts it to
 * UtilBase. If that lookup or the cast throws, the stack trace is printed and the field is left
 * null, and each method here then fails with NullPointerException.
 */
package com.calvodex.itsf.common.util;

import com.calvodex.ads.fw.common.discovery.ad.ADDiscoveryNativeInterface;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.util.ObjectFactory;
import com.calvodex.itsf.common.network.node.cache.NetworkNodeInfo;

import java.net.InetAddress;

public class UtilHandler {
	private static final UtilBase UTIL_ADAPTER ;

	static {
		// A local variable is used because the final static field may be assigned only once.
		// Assigning it in finally covers both the success and the failure path.
		UtilBase utilBase = null;

		try {
			// A ClassCastException from the cast is caught here as well, since the catch takes any
			// Exception.
			utilBase = (UtilBase) ObjectFactory.getInstance().getImpl("UTIL_IMPL");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			UTIL_ADAPTER = utilBase;
		}
	}

	public static Long getDefaultAdminUserID() throws BaseStatusCode {
		// A BaseStatusCode thrown by the implementation reaches the caller unchanged.
		return UTIL_ADAPTER.getDefaultAdminUserID();
	}

	public static String getTempFilePath() {
		return UTIL_ADAPTER.getTempFilePath();
	}

	public static ADDiscoveryNativeInterface getDomainImpl() throws Exception {
		return UTIL_ADAPTER.getDomainImpl();
	}

	public static int getWebPort() {
		return UTIL_ADAPTER.getWebPort();
	}

	public static String getWebProtocol() {
		return UTIL_ADAPTER.getWebProtocol();
	}

	public static int getWebServerPort(String sampleBindingPath) {
		return UTIL_ADAPTER.getWebServerPort(sampleBindingPath);
	}

	public static String encrypt(String text) {
		return UTIL_ADAPTER.encrypt(text);
	}

	public static String decrypt(String text) {
		return UTIL_ADAPTER.decrypt(text);
	}

	public static void deleteDirectory(String dir) {
		UTIL_ADAPTER.deleteDirectory(dir);
	}

	public static void getDCName(String domainName, String collectorId) {
		UTIL_ADAPTER.getDCName(domainName, collectorId);
	}

	public static boolean isWindowsActionSupported() {
		return UTIL_ADAPTER.isWindowsActionSupported();
	}

	public static NetworkNodeInfo getLocalDeviceInfo() {
		return UTIL_ADAPTER.getLocalDeviceInfo();
	}

	public static InetAddress getInetAddress(String name) {
		return UTIL_ADAPTER.getInetAddress(name);
	}

	public static Boolean canDomainBeDeleted(Long domainId) throws BaseStatusCode {
		return UTIL_ADAPTER.canDomainBeDeleted(domainId);
	}

	public static boolean isDemo() {
		return UTIL_ADAPTER.isDemo();
	}

	public static String getNewWinAgentBaseVersion() {
		return UTIL_ADAPTER.getNewWinAgentBaseVersion();
	}

	public static String getNewLinAgentBaseVersion() {
		return UTIL_ADAPTER.getNewLinAgentBaseVersion();
	}

	public static String getWinAgentVersion() {
		return UTIL_ADAPTER.getWinAgentVersion();
	}

	public static String getLinAgentVersion() {
		// This method keeps no state here either; the result comes only from the implementation
		// loaded at class initialization.
		return UTIL_ADAPTER.getLinAgentVersion();
	}


}
