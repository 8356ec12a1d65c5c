/*
 * Pairs one event provider name with a condition value; WindowsLogStoreHandler writes these into
 * PROVIDER_NAME and CONDN_CRITERIA of a provider row.
 */
package com.calvodex.itsf.common.logcollection.logstore.windows;

public class EvtProviderConfig {

	private String providerName = null;
	private Integer condn = null;

	public String getProviderName() {
		return providerName;
	}

	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	public Integer getCondn() {
		return condn;
	}

	public void setCondn(Integer condn) {
		this.condn = condn;
	}

}
