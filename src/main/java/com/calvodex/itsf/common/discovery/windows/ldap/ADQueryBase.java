package com.calvodex.itsf.common.discovery.windows.ldap;

import org.json.JSONArray;

public class ADQueryBase {

	// Computers
	public static BasicLdapQuery getAllComputers() {
		BasicLdapQuery basicLdapQuery = new BasicLdapQuery(AttributeNameConstants.OBJECT_CATEGORY, AttributeValueConstants.CATEGORY_COMPUTER); // NO I18N
		basicLdapQuery.andQuery(new BasicLdapQuery(AttributeNameConstants.OBJECT_CLASS, AttributeValueConstants.CLASS_COMPUTER)); // NO I18N
		return basicLdapQuery;
	}

	public static BasicLdapQuery getWindowsServers() {
		BasicLdapQuery basicLdapQuery = getAllComputers();
		basicLdapQuery.andQuery(new BasicLdapQuery(AttributeNameConstants.OPERATING_SYSTEM, AttributeValueConstants.WINDOWS_SERVER_WILDCARD)); // NO I18N
		return basicLdapQuery;
	}
	
	public static BasicLdapQuery getWorkstations() {
		BasicLdapQuery basicLdapQuery = getAllComputers();
		// Workstations are all computers whose operatingSystem does not match Windows*Server*, so
		// computers with another OS value count here too.
		basicLdapQuery.andQuery(new BasicLdapQuery(AttributeNameConstants.OPERATING_SYSTEM,AttributeValueConstants.WINDOWS_SERVER_WILDCARD).notQuery());
		return basicLdapQuery;
	}

	// Users
	public static BasicLdapQuery getAllUsers() {
		BasicLdapQuery basicLdapQuery = new BasicLdapQuery(AttributeNameConstants.OBJECT_CATEGORY, AttributeValueConstants.CATEGORY_USER); // NO I18N
		basicLdapQuery.andQuery(new BasicLdapQuery(AttributeNameConstants.OBJECT_CLASS, AttributeValueConstants.CLASS_USER)); // NO I18N
		return basicLdapQuery;
	}

	// Organizational Units
	public static BasicLdapQuery getAllOUs() {
		BasicLdapQuery basicLdapQuery = new BasicLdapQuery(AttributeNameConstants.OBJECT_CATEGORY, AttributeValueConstants.CATEGORY_ORGANIZATIONAL_UNIT); // NO I18N
		basicLdapQuery.andQuery(new BasicLdapQuery(AttributeNameConstants.OBJECT_CLASS, AttributeValueConstants.CLASS_ORGANIZATIONAL_UNIT)); // NO I18N
		return basicLdapQuery;
	}

	// Containers
	public static BasicLdapQuery getAllContainers() {
		BasicLdapQuery basicLdapQuery = new BasicLdapQuery(AttributeNameConstants.OBJECT_CATEGORY, AttributeValueConstants.CATEGORY_CONTAINER); // NO I18N
		basicLdapQuery.andQuery(new BasicLdapQuery(AttributeNameConstants.OBJECT_CLASS, AttributeValueConstants.CLASS_CONTAINER)); // NO I18N
		return basicLdapQuery;
	}

	/**
	 * OR of the two filters, giving (|(&OU parts)(&container parts)).
	 */
	public static BasicLdapQuery getAllOUsAndContainers() {
		BasicLdapQuery ouldapQuery= getAllOUs();
		ouldapQuery.orQuery(getAllContainers());
		return ouldapQuery;
	}

	// Groups
	public static BasicLdapQuery getAllGroups() {
		BasicLdapQuery basicLdapQuery = new BasicLdapQuery(AttributeNameConstants.OBJECT_CATEGORY, AttributeValueConstants.CATEGORY_GROUP); // NO I18N
		return basicLdapQuery;
	}
	
	/**
	 * Builds one clause per group that matches members, including nested ones, or users whose
	 * primaryGroupID is the group token. Each JSON object needs DISTINGUISHEDNAME,
	 * PRIMARY_GROUP_TOKEN and OPERATION. A missing key is caught and yields null, as does a null
	 * or empty array.
	 */
	public static BasicLdapQuery getLDAPwithGroupCriteria(JSONArray domainGroups){
		
		if(domainGroups!=null && domainGroups.length()>0) {
			try {
				BasicLdapQuery ldapQuery = new BasicLdapQuery();
				for(int index=0; index<domainGroups.length();index++) {
					BasicLdapQuery subldapQuery = new BasicLdapQuery(AttributeNameConstants.MEMBER_OF_MATCHING_RULE_IN_CHAIN, escapeFilterValue(domainGroups.getJSONObject(index).getString("DISTINGUISHEDNAME")));
					subldapQuery.orQuery(new BasicLdapQuery(AttributeNameConstants.PRIMARY_GROUP_ID, domainGroups.getJSONObject(index).getString("PRIMARY_GROUP_TOKEN")));
					
					// Clauses join left to right. An "AND" entry is ANDed with everything built so
					// far, and any other value is ORed.
					if(domainGroups.getJSONObject(index).getString("OPERATION").equals("AND")) {
						ldapQuery.andQuery(subldapQuery);
					} else {
						ldapQuery.orQuery(subldapQuery);
					}
				}
				return ldapQuery;
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	private static String escapeFilterValue(String value) {
		StringBuilder sb = new StringBuilder();
		for (char c : value.toCharArray()) {
			switch (c) {
				case '\\': sb.append("\\5c"); break; // NO I18N
				case '*': sb.append("\\2a"); break; // NO I18N
				case '(': sb.append("\\28"); break; // NO I18N
				case ')': sb.append("\\29"); break; // NO I18N
				case '\u0000': sb.append("\\00"); break; // NO I18N
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
