package com.calvodex.itsf.common.discovery.windows.ldap;

public class AttributeValueConstants
{
	public static final String CATEGORY_USER = "user"; // NO I18N
	public static final String CATEGORY_COMPUTER = "computer"; // NO I18N
	public static final String CATEGORY_ORGANIZATIONAL_UNIT = "OrganizationalUnit"; // NO I18N
	public static final String CATEGORY_CONTAINER = "Container"; // NO I18N
	public static final String CATEGORY_GROUP = "group"; // NO I18N
	public static final String CLASS_USER = "user"; // NO I18N
	public static final String CLASS_COMPUTER = "computer"; // NO I18N
	public static final String CLASS_ORGANIZATIONAL_UNIT = "organizationalUnit"; // NO I18N
	public static final String CLASS_CONTAINER = "container"; // NO I18N
	/**
	 * The asterisks are LDAP substring wildcards, so any OS name containing "Windows" followed
	 * later by "Server" matches.
	 */
	public static final String WINDOWS_SERVER_WILDCARD = "Windows*Server*";
}
