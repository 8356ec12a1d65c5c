/*
 * Declares the environment-specific services, such as web ports, encryption, agent versions and
 * domain checks, that UtilHandler forwards each of its static calls to. The implementation is
 * chosen when UtilHandler is loaded.
 */
package com.calvodex.itsf.common.util;

import com.calvodex.ads.fw.common.discovery.ad.ADDiscoveryNativeInterface;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.network.node.cache.NetworkNodeInfo;

import java.net.InetAddress;

public interface UtilBase {

	Long getDefaultAdminUserID() throws BaseStatusCode;

	String getTempFilePath();

	ADDiscoveryNativeInterface getDomainImpl() throws Exception;

	int getWebPort();

	String getWebProtocol();

	int getWebServerPort(String sampleBindingPath);

	String encrypt(String text);

	String decrypt(String text);

	void deleteDirectory(String dir);

	void getDCName(String domainName, String collectorId);

	boolean isWindowsActionSupported();

	NetworkNodeInfo getLocalDeviceInfo();

	InetAddress getInetAddress(String name);

	/**
	 * The return type is a boxed Boolean, so an implementation may return null as well as true or
	 * false.
	 */
	Boolean canDomainBeDeleted(Long domainId) throws BaseStatusCode;

	boolean isDemo();

	String getNewWinAgentBaseVersion();

	String getNewLinAgentBaseVersion();

	String getWinAgentVersion();

	String getLinAgentVersion();
	
}
