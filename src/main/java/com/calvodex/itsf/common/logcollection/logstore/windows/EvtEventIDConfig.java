/*
 * Pairs one event ID with a condition value; WindowsLogStoreHandler writes these into EVENT_ID and
 * CONDN_CRITERIA of an event ID row.
 */
package com.calvodex.itsf.common.logcollection.logstore.windows;

public class EvtEventIDConfig {

	private Long eventID = null;
	private Integer condn = null;

	public Long getEventID() {
		return eventID;
	}

	public void setEventID(Long eventID) {
		this.eventID = eventID;
	}

	public Integer getCondn() {
		return condn;
	}

	public void setCondn(Integer condn) {
		this.condn = condn;
	}

}
