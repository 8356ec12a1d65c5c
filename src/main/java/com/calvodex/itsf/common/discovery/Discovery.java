/*
 * Contract every discovery implements: start, stop and completion query.
 */
package com.calvodex.itsf.common.discovery;

public interface Discovery
{
	public void startDiscovery() throws Exception ;	
	public void stopDiscovery() throws Exception;	
	public boolean isCompleted();
}
