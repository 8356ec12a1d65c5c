/*
 * Describes one event log source, by name, with optional lists of provider and event ID filters
 * plus reading-position fields. WindowsLogStoreHandler turns each instance into a source file row.
 * For each entry in the two lists it adds a child row, so a null or empty list adds no children.
 */
package com.calvodex.itsf.common.logcollection.logstore.windows;

import java.util.List;

public class EvtSourceFileDetails {

	private String sourceFile = null;

	private Long lastmessagetime = null;

	private Long recordnumber = null;
	private boolean isDiscovered = false;
	/**
	 * Starts true, unlike isDiscovered, so a new instance counts as a Windows source until
	 * changed.
	 */
	private boolean isWindowsSource = true ;

	private List<EvtProviderConfig> providerDetails = null;
	private List<EvtEventIDConfig> eventIDDetails = null;

	public EvtSourceFileDetails(String sourceFile) {
		// Leaves providerDetails null, which the handler treats as having no provider filters.
		this(sourceFile, null);
	}

	/**
	 * Neither constructor sets eventIDDetails, lastmessagetime or recordnumber; these stay null
	 * until their setters are called.
	 */
	public EvtSourceFileDetails(String sourceFile, List<EvtProviderConfig> providerDetails) {
		this.setSourceFile(sourceFile);
		this.setProviderDetails(providerDetails);
	}

	public String getSourceFile() {
		return sourceFile;
	}

	public void setSourceFile(String sourceFile) {
		this.sourceFile = sourceFile;
	}

	public List<EvtProviderConfig> getProviderDetails() {
		return providerDetails;
	}

	public void setProviderDetails(List<EvtProviderConfig> providerDetails) {
		this.providerDetails = providerDetails;
	}

	public List<EvtEventIDConfig> getEventIDDetails() {
		return eventIDDetails;
	}

	public void setEventIDDetails(List<EvtEventIDConfig> eventIDDetails) {
		this.eventIDDetails = eventIDDetails;
	}

	public Long getLastmessagetime() {
		return lastmessagetime;
	}

	public void setLastmessagetime(Long lastmessagetime) {
		this.lastmessagetime = lastmessagetime;
	}

	public Long getRecordnumber() {
		return recordnumber;
	}

	public void setRecordnumber(Long recordnumber) {
		this.recordnumber = recordnumber;
	}

	public boolean isDiscovered() {
		return isDiscovered;
	}

	public void setDiscovered(boolean isDiscovered) {
		this.isDiscovered = isDiscovered;
	}

	public boolean isWindowsSource() {
		return isWindowsSource;
	}

	public void setWindowsSource(boolean isWindowsSource) {
		this.isWindowsSource = isWindowsSource;
	}
}
