/*
 * A host login held as machine name, domain, user name, password and port. getCredential builds
 * one from request JSON, and the setters trim text. resolveDomainAndUserName and
 * reSetUserNameFormat move a domain between the domain field and a qualified user name.
 */
package com.calvodex.itsf.common.credential;

import org.json.JSONException;
import org.json.JSONObject;

public class HostCredential extends BaseCredential {

	private Long credentialID = null;
	private String domain = null;
	private String machineName = null;
	private String username = null;
	private String password = null;
	private Integer port = null;

	/**
	 * Package-private, so code outside this package gets instances from getCredential.
	 */
	HostCredential() {

	}

	public String getDomain() {
		return domain;
	}

	/**
	 * Non-null values are trimmed and null is stored as null. The machine name and user name
	 * setters follow the same rule, but the password setter does not trim.
	 */
	public void setDomain(String domain) {
		if (domain != null) {
			this.domain = domain.trim();
		}
		else {
			this.domain = domain;
		}
	}

	public void setMachineName(String machineName) {
		if (machineName != null) {
			this.machineName = machineName.trim();
		}
		else {
			this.machineName = machineName;
		}
	}

	public String getMachineName() {
		return machineName;
	}

	public String getUserName() {
		return username;
	}

	public void setUserName(String userName) {

		if (userName != null) {
			this.username = userName.trim();
		}
		else {
			this.username = userName;
		}

	}

	public String getPassword() {
		return password;
	}

	void setPassword(String password) {
		this.password = password;

	}

	public String getUserNameWithDomain() {
		if (domain != null) {
			return domain + "\\" + username;
		}
		else {
			return username;
		}
	}

	/**
	 * Splits the user name first, then qualifies it with the domain, or with the machine name if
	 * there is no domain. For example, bob@corp becomes corp\bob, and bob with only machine HOST1
	 * becomes HOST1\bob.
	 */
	public void reSetUserNameFormat() {

		resolveDomainAndUserName();
		if (username != null) {
			if (domain != null) {
				username = domain + "\\" + username;
			}
			else if (machineName != null) {
				username = machineName + "\\" + username;
			}
		}
	}

	/**
	 * Checks for @ first, then backslash, then slash, and splits at the first occurrence: a@b@c
	 * gives user a and domain b@c, and CORP\bob gives domain CORP and user bob. The domain is
	 * replaced only when a separator is found.
	 */
	public void resolveDomainAndUserName() {

		if (username != null && !username.isEmpty()) {
			String customDomain = null;
			if (username.contains("@")) {
				customDomain = username.substring(username.indexOf("@") + 1, username.length());
				username = username.substring(0, username.indexOf("@"));
			}
			else if (username.contains("\\")) {
				customDomain = username.substring(0, username.indexOf("\\"));
				username = username.substring(username.indexOf("\\") + 1, username.length());
			}
			else if (username.contains("/")) {
				customDomain = username.substring(0, username.indexOf("/"));
				username = username.substring(username.indexOf("/") + 1, username.length());
			}
			if (customDomain != null) {
				domain = customDomain;
			}
		}
	}

	public static HostCredential getCredential(JSONObject reqJsonObject) throws JSONException {
		HostCredential instance = new HostCredential();
		instance.machineName = getValue(reqJsonObject.optString("DEVICENAME", null));
		instance.domain = getValue(reqJsonObject.optString("DOMAINNAME", null));
		// Credentials are read unless IS_AUTH_REQUIRED is present and equals false, ignoring case;
		// a missing or JSON-null key counts as required. The password is taken untrimmed.
		if (reqJsonObject.isNull("IS_AUTH_REQUIRED") || !reqJsonObject.optString("IS_AUTH_REQUIRED").equalsIgnoreCase("FALSE")) {
			instance.password = reqJsonObject.optString("PASSWORD", null);
			instance.username = getValue(reqJsonObject.optString("USERNAME", null));
		}
		return instance;
	}

	private static String getValue(String value) {
		if (value != null) {
			return value.trim();
		}
		return null;
	}

	/**
	 * Only null is checked, so empty strings count as valid.
	 */
	public boolean isValidCredential() {
		if (this.username != null && this.password != null) {
			return true;
		}
		return false;
	}

	/**
	 * @return the port
	 */
	public Integer getPort() {
		return port;
	}

	/**
	 * @param port
	 *        the port to set
	 */
	public void setPort(Integer port) {
		this.port = port;
	}

}
