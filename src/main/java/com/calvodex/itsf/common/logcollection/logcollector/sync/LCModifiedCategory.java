/*
 * Lists the kinds of change tracked for a log collector, and getName gives each one a string name
 * that matches the constant's own name except for SYSLOG_PORTS.
 */
package com.calvodex.itsf.common.logcollection.logcollector.sync;

public enum LCModifiedCategory {
	APPLICATION,DEVICE,FILTER,FIM,ADDON,SYSLOG_PORTS,REMOTE_ADDON_DEVICE,REMOTE_APP_DEVICE;
	public String getName(){
		switch(this){
		case FIM:
			return "FIM";
		case DEVICE:
			return "DEVICE";
		case APPLICATION:
			return "APPLICATION";
		case FILTER:
			return "FILTER";
		case ADDON:
			return "ADDON";
		case SYSLOG_PORTS:
			// SYSLOG_PORTS is the one constant whose string differs from its enum name, so any
			// text compared against getName must use SYSLOGPORT.
			return "SYSLOGPORT";
		case REMOTE_ADDON_DEVICE:
			return "REMOTE_ADDON_DEVICE";
		case REMOTE_APP_DEVICE:
			return "REMOTE_APP_DEVICE";
		default:
			return null;
		}
	}
}
