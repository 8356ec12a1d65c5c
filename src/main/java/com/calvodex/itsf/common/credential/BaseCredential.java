package com.calvodex.itsf.common.credential;

/**
 * This BaseCredential class is the base class for all Product Credentials, used to provide basic Credential information.
 */
public abstract class BaseCredential {
	/**
	 * Stays null until it is set, and subclasses reach it only through the accessors.
	 */
	private Long credentialID = null;

	/**
	 * Returns the Credential ID
	 * 
	 * @return Long Credential ID
	 */
	public Long getCredentialID() {
		return credentialID;

	}

	/**
	 * Sets Credential ID
	 * 
	 * @param Long
	 *            credentialsID
	 * 
	 */
	public void setCredentialID(Long credentialsID) {
		credentialID = credentialsID;
	}

}
