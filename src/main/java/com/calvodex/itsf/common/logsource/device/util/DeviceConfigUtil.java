/*
 * Static checks used when setting up a log source device: whether a host answers on any of a fixed
 * list of common service ports, whether a syslog port may be used, and whether a device name
 * resolves to an address. A syslog port counts as usable when it is a default syslog port, is
 * already recorded as a SYSLOG_PORT in HostDetails, or is not reported in use by
 * DeviceStatusValidator. Parse and lookup failures print a stack trace and give false or null
 * instead of propagating.
 */
package com.calvodex.itsf.common.logsource.device.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.google.common.collect.ImmutableList;
import com.calvodex.itsf.common.network.dns.inet.InetAddressHandler;
import com.calvodex.itsf.common.network.status.DeviceStatusValidator;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.net.InetAddress;
import java.util.List;
import java.util.logging.Logger;

public class DeviceConfigUtil {
	
	private static int[] commonPorts = {21, 22, 80,135, 137, 139, 161, 443, 445, 3389, 4567, 8080}; // commonly open service ports (FTP, SSH, HTTP, RPC, SNMP, RDP, ...)
	private static List<Integer> defaultSyslogPort = null;
	private static final Logger LOGGER = Logger.getLogger(DeviceConfigUtil.class.getName());
	/**
	 * @param dnsAddress : Device DNS name
	 * @return true if any of the common ports is open on the machine
	 */
	public static boolean isValidMachine(String dnsAddress) {
		// Ports are probed in array order and the loop stops at the first one reported open, so a
		// host with only SSH open returns true after probing 21 and then 22.
		for (int port : commonPorts) {
			if (DeviceStatusValidator.checkPortstatus(dnsAddress, port, Boolean.TRUE)) {
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}
	
	/**
	 * @param address : inet address of a machine
	 * @return true if any of the common ports is open on the machine
	 */
	public static boolean isValidMachine(InetAddress address) {
		for (int port : commonPorts) {
			// Same scan as the String overload, except that each probe is given a timeout argument
			// of 2000.
			if (DeviceStatusValidator.checkPortstatus(address, port, Boolean.TRUE, 2000)) {
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}
	
	public static boolean isValidSyslogPort(String sysLogPort) {
		boolean isValid = Boolean.FALSE;
		try {
			// A non-numeric value such as "abc" throws NumberFormatException here; it is caught,
			// so the result stays false.
			int port = Integer.parseInt(sysLogPort);
			isValid = isValidSyslogPort(port);
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return isValid;
	}
	
	public static boolean isValidSyslogPort(int port) {
		boolean isValid = Boolean.FALSE;
		try {
			// ports already used for syslog are valid; otherwise the port must not be in use
			if (isPortAlreadyAvailable(port)) {
				isValid = Boolean.TRUE;
			} else {
				// A true status means the port is already taken, so only a false result makes a
				// new port acceptable.
				boolean status = DeviceStatusValidator.checkPortstatus(port);
				if (!status) {
					isValid = Boolean.TRUE;
				}
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return isValid;
	}
	
	public static List<Integer> getDefaultSyslogPorts() {
		// Built on the first call and reused afterwards; the list is immutable, so callers cannot
		// add ports to it.
		if(defaultSyslogPort==null) {
			defaultSyslogPort = ImmutableList.of(513, 514);
		}
		return defaultSyslogPort;
	}
	
	public static boolean isPortAlreadyAvailable(Integer port) {
	    // The default ports 513 and 514 return true without a database query.
	    if (getDefaultSyslogPorts().contains(port)) {
	        return true;
	    }
		boolean flag = Boolean.FALSE;		
		Criteria syslogPortcri  = new Criteria(Column.getColumn("HostDetails", "SYSLOG_PORT"), port, QueryConstants.EQUAL);
		try {
			DataObject dataObject = PersistenceHandler.getPersistenceLite().get("HostDetails", syslogPortcri);
			// True when at least one HostDetails row already uses this port; a query failure
			// leaves the flag false.
			flag =!dataObject.isEmpty();
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return flag;
	}
	
	public static boolean isValidDevice(String deviceIdentity) {
		return resolveDNSForDevice(deviceIdentity) == null ? Boolean.FALSE : Boolean.TRUE;
	}
	
	public static InetAddress resolveDNSForDevice(String deviceIdentity) {
		if(deviceIdentity == null) {
			LOGGER.info("Invalid Device Identity : " + deviceIdentity);
			return null;
		}
		InetAddress resolvedHost = InetAddressHandler.getInetAddress(deviceIdentity);
		if(resolvedHost != null && (resolvedHost.isLoopbackAddress() || resolvedHost.isAnyLocalAddress())) {
			resolvedHost = InetAddressHandler.getLocalHost();
		}
		return resolvedHost;
	}
}
