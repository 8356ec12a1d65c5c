package com.calvodex.itsf.common.credential;

import com.calvodex.itsf.common.factory.CredentialHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This CredentialHandler class is the base class for all Product Credential Handler, used to perform operations with specific Credential.i.e, It performs following operations:<br>1. Credential add<br>2. Credential update<br>3. getCustomCredential. Here, JSONObject is converted to specific product Credentials.<br>
 *
 */
public abstract class BaseCredentialHandler {

	/**
	 * Returns the BaseCredentialHandler Instance
	 * 
	 * @return BaseCredentialHandler Instance
	 */
	public static BaseCredentialHandler getCredentialHandler() {
		// Both lookups go to the factory, so which subclass comes back is decided there and not in
		// this class.
		return CredentialHandler.getCredentialHandler();
	}

	/**
	 * Returns the BaseCredentialHandler Instance
	 * 
	 * @param String
	 *            type specific type of Credential.
	 * 
	 * @return BaseCredentialHandler Instance
	 */

	public static BaseCredentialHandler getCredentialHandler(String type) {
		return CredentialHandler.getCredentialHandler(type);
	}

	/**
	 * 
	 * Creates a new Credential entry.
	 * 
	 * @param BaseCredential
	 *            credential
	 * 
	 * @param boolean isNewEntry value which denotes whether it is new Credential or not.
	 * 
	 * @throws Exception
	 */
	public abstract void createNewCredentialEntry(BaseCredential credential, boolean isNewEntry) throws Exception;

	/**
	 * Updates the Credential Entry.
	 * 
	 * @param BaseCredential
	 *            credential
	 * 
	 * @throws Exception
	 */
	public abstract void updateCredentialEntry(BaseCredential credential) throws Exception;

	/**
	 * Returns the specific Credentials.
	 * 
	 * @param JSONObject
	 *            reqJsonObject request json object.
	 * 
	 * @return BaseCredential instance
	 * 
	 * @throws JSONException
	 */
	public abstract BaseCredential getCustomCredential(JSONObject reqJsonObject) throws JSONException;

}
