/*
 * Lazily created singleton that maps an integer discovery kind, one of the constants below, to a
 * Discovery instance by delegating to DiscoveryUtilHandler.
 */
package com.calvodex.itsf.common.discovery;

public class DiscoveryClassFactory 
{
	private static DiscoveryClassFactory instance = null;
	
	
	public static final int WINDOWS_OBJECTS = 1;
	public static final int WINDOWS_DOMAINS = 2;
	public static final int WINDOWS_WORKGROUPS = 3;
	public static final int SQLSERVERS_DISCOVERY = 4;
	public static final int MYSQL_DISCOVERY = 5;
	
	private DiscoveryClassFactory() 
	{
		
	}
	
	public static DiscoveryClassFactory getInstance()
	{
		// Locking on the class object keeps two threads that call at the same time from each
		// creating a separate instance.
		synchronized (DiscoveryClassFactory.class) {
			if(instance == null)
				instance = new DiscoveryClassFactory();
		}
		return instance;
	}
	
	public Discovery getDiscoverClass(int flag,DiscoveryParameters params)
	{
		return DiscoveryUtilHandler.getDiscoverClass(flag,params);
	}
}
