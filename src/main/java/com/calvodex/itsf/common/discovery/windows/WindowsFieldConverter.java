/*
 * Converts single discovered field values for Windows discovery. Every public method takes the raw
 * value plus two maps it does not read, treats null as unprocessable, and unwraps an ArrayList to
 * its first element before working on the string. Failures are logged at fine level and answered
 * with a fallback rather than an exception: the original value, 0, or the non-Windows device type.
 */
package com.calvodex.itsf.common.discovery.windows;

import com.calvodex.itsf.common.network.dns.inet.InetAddressHandler;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

public class WindowsFieldConverter {
	private static final Logger LOGGER	= Logger.getLogger(WindowsFieldConverter.class.getName());
	
	public Object getDeviceIPAddress(Object original, Map<String, Object> attributeMap, Map<Object, Object> transFormerMap){
		if( ! canbeProcessed(original) ){
			return original;
		}
		try{
			String process	= getStringValueToProcess(original);
			// Resolves the host name or address through InetAddressHandler and returns its textual
			// IP; the original value is kept if resolution fails.
			return InetAddressHandler.getInetAddress(process).getHostAddress();
		}catch(Exception exp){
			LOGGER.fine("Exception while windows field tranform : " + exp.getMessage());
			return original;
		}
	}
	
	public Object getOperatingSystemType(Object original, Map<String, Object> attributeMap, Map<Object, Object> transFormerMap){
		if( ! canbeProcessed(original) ){
			return WindowsDiscoveryConstants.DEVICETYPE_NON_WINDOWS;
		}
		try{
			String process	= getStringValueToProcess(original);
			// A fixed English locale keeps the upper-casing of "windows" independent of the
			// default locale.
			String osName	= process.toUpperCase(Locale.ENGLISH);
			// E.g. "Windows Server 2019" gives servers, "Windows 10 Pro" gives workstation, and
			// "Ubuntu" falls through to non-Windows.
			if(osName.contains("WINDOWS")) {// No I18N
				if(osName.contains("SERVER")) {
					return WindowsDiscoveryConstants.DEVICETYPE_WINDOWS_SERVERS;
				} else {
					return WindowsDiscoveryConstants.DEVICETYPE_WINDOWS_WORKSTATION;
				}
			}
		}catch(Exception exp){
			LOGGER.fine("Exception while windows field tranform : " + exp.getMessage());
		}
		return WindowsDiscoveryConstants.DEVICETYPE_NON_WINDOWS;
	}
	
	public Object getHashCode(Object original, Map<String, Object> attributeMap, Map<Object, Object> transFormerMap){
		try{
			if( ! canbeProcessed(original) ){
				return 0;
			}
			String process	= getStringValueToProcess(original);
			// String.hashCode of the value, e.g. "abc" gives 96354; null input gives 0.
			return process.hashCode();
		}catch(Exception exp){
			LOGGER.fine("Exception while getting hashcode : " + exp.getMessage());
			return 0;
		}
	}
	public Object getParentDNFromDN(Object original, Map<String, Object> attributeMap, Map<Object, Object> transFormerMap)
	{
		if( ! canbeProcessed(original) ){
			return original;
		}
		try{
			String process	= getStringValueToProcess(original);
			if(process.indexOf(",")==-1)
				return process;
			// Drops the first RDN, e.g. "CN=PC1,OU=Sales,DC=corp" gives "OU=Sales,DC=corp". A
			// value with no comma is returned unchanged.
			return process.substring(process.indexOf(",")+1);
		}catch(Exception exp){
			LOGGER.fine("Exception while windows field tranform : " + exp.getMessage());
			return original;
		}
	}
	
	private boolean canbeProcessed(Object original){
		if( original==null ){
			return false;
		}
		return true;
	}
	
	@SuppressWarnings("rawtypes")
	private String getStringValueToProcess(Object original){
		if( original instanceof ArrayList){
			// An empty list or a non-String first element throws, and the caller's catch applies
			// its fallback. Lists other than ArrayList go through toString().
			return (String) ((ArrayList)original).get(0);
		}
		return original.toString();
	}
}
