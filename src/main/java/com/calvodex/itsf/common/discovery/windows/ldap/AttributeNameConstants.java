package com.calvodex.itsf.common.discovery.windows.ldap;

public class AttributeNameConstants
{
	public static final String OBJECT_CLASS = "objectClass"; // NO I18N
	public static final String OBJECT_CATEGORY = "objectCategory"; // NO I18N
	public static final String OPERATING_SYSTEM = "operatingSystem"; // NO I18N
	/**
	 * Lower-case form; attribute names are case-insensitive in LDAP.
	 */
	public static final String MEMBER_OF = "memberof"; // NO I18N
	public static final String SAM_ACCOUNT_NAME = "sAMAccountName"; //No I18N
	public static final String DISTINGUISHED_NAME = "distinguishedName"; //No I18N
	public static final String PRIMARY_GROUP_ID="primaryGroupID"; //No I18N
	/**
	 * The LDAP_MATCHING_RULE_IN_CHAIN OID makes memberOf match through nested group membership as
	 * well.
	 */
	public static final String MEMBER_OF_MATCHING_RULE_IN_CHAIN="memberOf:1.2.840.113556.1.4.1941:"; 
}
