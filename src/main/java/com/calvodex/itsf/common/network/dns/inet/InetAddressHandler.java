/*
 * Resolves the local machine and named hosts through InetAddress, lists local IPv4 addresses, and
 * tests whether a host string names this machine. Resolution failures are logged and returned as
 * null rather than thrown. verifyHostname does the matching, and isLocalMachine and
 * checkAndRemoveLocalhost apply it to both the local host and the address resolved for
 * "localhost".
 */
package com.calvodex.itsf.common.network.dns.inet;

import com.google.common.net.InetAddresses;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class InetAddressHandler {
	
	  
    private static final Pattern IPV4_PATTERN =  
         Pattern.compile(  
		               "^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");   
    private final static Logger LOGGER = Logger.getLogger(InetAddressHandler.class.getName());
	
	public static InetAddress getLocalHost(){
		try{
			return InetAddress.getLocalHost();
		}catch(Exception ex){
			LOGGER.info("Hostname can not be resolved");
			return null;
		}
		
	}
	
	public static String getLocalDeviceName(){
		try{
		// If getLocalHost returned null, this call throws inside the try, so null is returned here
		// as well.
		return getLocalHost().getHostName();
		}catch(Exception ex){
			LOGGER.info("Hostname can not be resolved");
			return null;
		}
		
	}
	
	public static String getLocalDeviceIPAddress(){
		try{
		return getLocalHost().getHostAddress();
		}catch(Exception ex){
			LOGGER.info("Hostname can not be resolved");
			return null;
		}
		
	}
	
	/**
	 * Walks every interface with no filtering of interfaces and keeps only IPv4 addresses; a
	 * SocketException from the interface listing propagates to the caller.
	 */
	public static List<InetAddress> getAllLocalIPAddress() throws SocketException{
		List<InetAddress> deviceList = new ArrayList<InetAddress>();
		Enumeration<NetworkInterface> allAvailableInterface = NetworkInterface.getNetworkInterfaces();
		while(allAvailableInterface.hasMoreElements()){
			NetworkInterface netWorkIntrfce = allAvailableInterface.nextElement();
			
			Enumeration<InetAddress> address=netWorkIntrfce.getInetAddresses();
			while(address.hasMoreElements()){
				InetAddress addr = address.nextElement();
				// For IPV4 Only
				if(addr instanceof Inet4Address){
					deviceList.add(addr);
				}
				
			}
		}
		return deviceList;
	
	}
	
	
	
	public static InetAddress getInetAddress(String identity){
		InetAddress[] addressList=getAllByName(identity);
		if(addressList!=null){
			// Takes the first resolved address, in the order getAllByName returns them.
			return addressList[0];
		}
		return null;
	}
	
	public static InetAddress[] getAllByName(String identity){
		try {
			return InetAddress.getAllByName(identity);
		}catch(Exception ex) {
			LOGGER.fine("Device can not be resolved");
			return null;
		}
	}
	
	public static boolean isValidInet4Address(String inet4Address){
		if(inet4Address==null) {
			return false;
        }
        return IPV4_PATTERN.matcher(inet4Address).matches();
	}
	
	public static String getNameFromFQDN(String name){
		
		try
		{
			// Dotted IPv4 strings are left whole; other names are cut at the first dot, so
			// "db1.site.lan" becomes "db1".
			if (name != null && name.indexOf(".") > -1  && !isValidInet4Address(name))
			{
				name = name.substring(0, name.indexOf("."));  //for FQDN
			}	  
		}
		catch (Exception exp)
		{
			exp.printStackTrace();
		}	
		
		return name;
	}
	
	public static boolean checkAndRemoveLocalhost(ArrayList<String> list){
		if(list.size()>0){
			InetAddress addr = InetAddressHandler.getLocalHost();
			InetAddress addrlp=InetAddressHandler.getInetAddress("localhost");
			// The index advances only when an entry is kept; after a removal the next entry has
			// shifted into the same index and is checked there.
			for(int index=0; index<list.size(); ){
			String hostname = list.get(index);
			if(!verifyHostname(addr, hostname) && !verifyHostname(addrlp, hostname)){
				index++;
				continue;
			}else{
				list.remove(index);
				// Not increment the index 
			}
		}
			
		}
		return true;
	
	}
	
	public static boolean verifyHostname(InetAddress addr,String hostname){
		boolean result = false;
		if(addr == null){
			return false;
		}
		String address = addr.getHostAddress();
		String name = addr.getHostName();
		String dnsName=addr.getCanonicalHostName();
		// The address text, host name and canonical name are compared ignoring case, but the short
		// name cut from the canonical name, such as "node7" from "node7.lan.local", must match
		// exactly.
		if(address.equalsIgnoreCase(hostname)||name.equalsIgnoreCase(hostname)||dnsName.equalsIgnoreCase(hostname)||getNameFromFQDN(dnsName).equals(hostname)){
			result = true;
		}
		return result;    
		
	}
	
	public static boolean isLocalMachine(String machineName){
		InetAddress addrlp=InetAddressHandler.getInetAddress("localhost");		   
		if(verifyHostname(InetAddressHandler.getLocalHost(),machineName)||verifyHostname(addrlp,machineName)){
			return true;
		}
		return false;   
	}
	
	public static boolean isInetAddress(String ip){
		return InetAddresses.isInetAddress(ip);
	}
	
	
	
	 

}
