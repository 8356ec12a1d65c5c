/* Stand-in for the maker's framework domain store: the Windows domains, their domain controllers and credentials kept in the database (written from its callers in this project). */
package com.calvodex.ads.fw.common.domain;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.db.DBHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the configured domains (table {@link #tableName}), their domain controllers in priority
 * order ({@link #tableDCName}) and the credentials used for them ({@link #credentialsTableName}).
 * The domain details are the Properties that the directory lookup
 * (com.calvodex.ads.fw.common.discovery.ad.ADDiscoveryNativeInterface) fills: DOMAIN_NAME,
 * DOMAIN_FLAT_NAME, DOMAIN_DNS_NAME, IS_AUTHENTICATION_REQUIRED ("true"/"false"), USER_NAME,
 * PASSWORD and DOMAIN_CONTROLLER_LIST (Properties holding DOMAIN_CONTROLLER_NAME, PRIORITY_ID
 * and MESSAGE).
 * An instance is a listener of that lookup: {@link #addDetails(Properties)} gets each domain found.
 */
public class ADSDomainHandler {

	public static final String tableName = "ADSDomainConfiguration";
	public static final String tableDCName = "ADSDomainControllers";
	public static final String credentialsTableName = "ADSCredentials";

	/**
	 * Called with the details of a domain that a directory lookup found; stores the domain.
	 */
	public void addDetails(Properties domainDetails) {
		try {
			addDomainDetails(domainDetails, new boolean[0]);
		} catch (DataAccessException e) {
			throw new IllegalStateException("Cannot store the domain " + domainDetails.getProperty("DOMAIN_NAME"), e);
		}
	}

	/**
	 * True when a domain of that name (ignoring case) is configured.
	 */
	public static boolean checkDomainExists(String domainName) {
		return findDomain(domainName) != null;
	}

	/**
	 * Stores a new domain with its domain controllers and, when authentication is required, its
	 * credential. The flags are options of the maker's framework that the stand-in has no use for.
	 */
	public static void addDomainDetails(Properties domainDetails, boolean[] flags) throws DataAccessException {
		Persistence persistence = DBHandler.getPersistenceObject();
		DataObject dataObject = persistence.constructDataObject();
		Row domain = new Row(tableName);
		fillDomainRow(domain, domainDetails);
		dataObject.addRow(domain);
		addControllerRows(dataObject, (Long) domain.get("DOMAIN_ID"), domainDetails.get("DOMAIN_CONTROLLER_LIST"));
		persistence.add(dataObject);
	}

	/**
	 * Changes the stored domain of the same name: its names, authentication and credential, and
	 * replaces its domain controllers.
	 *
	 * @throws DataAccessException also when no such domain is configured
	 */
	public static void updateDomainDetails(Properties domainDetails, boolean[] flags) throws DataAccessException {
		Persistence persistence = DBHandler.getPersistenceObject();
		String domainName = domainDetails.getProperty("DOMAIN_NAME");
		DataObject dataObject = persistence.get(tableName, new Criteria(Column.getColumn(tableName, "DOMAIN_NAME"), domainName, QueryConstants.EQUAL, false));
		if (dataObject.isEmpty()) {
			throw new DataAccessException("No domain " + domainName + " is configured");
		}
		Row domain = dataObject.getFirstRow(tableName);
		fillDomainRow(domain, domainDetails);
		dataObject.updateRow(domain);
		Long domainID = (Long) domain.get("DOMAIN_ID");
		DataObject oldControllers = persistence.get(tableDCName, new Criteria(Column.getColumn(tableDCName, "DOMAIN_ID"), domainID, QueryConstants.EQUAL));
		oldControllers.deleteRows(tableDCName, (Criteria) null);
		persistence.update(oldControllers);
		addControllerRows(dataObject, domainID, domainDetails.get("DOMAIN_CONTROLLER_LIST"));
		persistence.update(dataObject);
	}

	/**
	 * The stored details of the domain (DOMAIN_ID, DOMAIN_NAME, DOMAIN_FLAT_NAME, DOMAIN_DNS_NAME,
	 * IS_AUTHENTICATION_REQUIRED, CREDENTIAL_ID; null values as JSON null), or an empty object when
	 * no such domain is configured.
	 */
	public static JSONObject getDomainDetails(String domainName) {
		Row domain = findDomain(domainName);
		return domain == null ? new JSONObject() : toJSON(domain);
	}

	/**
	 * The details of every configured domain, in the order they were added.
	 */
	public static JSONArray getDomainDetails() {
		JSONArray domains = new JSONArray();
		SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
		query.addSelectColumn(Column.getColumn(tableName, "*"));
		query.addSortColumn(new SortColumn(Column.getColumn(tableName, "DOMAIN_ID"), true));
		try {
			Iterator<Row> rows = DBHandler.getPersistenceObject().get(query).getRows(tableName);
			while (rows.hasNext()) {
				domains.put(toJSON(rows.next()));
			}
		} catch (DataAccessException e) {
			throw new IllegalStateException("Cannot read the domains", e);
		}
		return domains;
	}

	/**
	 * As {@link #getDomainDetails(String)}, found by the domain's id.
	 */
	public static JSONObject getDomainDetailsFromID(Long domainID) {
		try {
			DataObject dataObject = DBHandler.getPersistenceObject().get(tableName, new Criteria(Column.getColumn(tableName, "DOMAIN_ID"), domainID, QueryConstants.EQUAL));
			return dataObject.isEmpty() ? new JSONObject() : toJSON(dataObject.getFirstRow(tableName));
		} catch (DataAccessException e) {
			throw new IllegalStateException("Cannot read the domain " + domainID, e);
		}
	}

	/**
	 * The id of the stored credential of that user for that domain or workgroup, whose password is
	 * set to the given one; a new credential is stored when there is none.
	 */
	public static Long getCredentialId(String userName, String password, String domainName) {
		try {
			Persistence persistence = DBHandler.getPersistenceObject();
			Criteria criteria = new Criteria(Column.getColumn(credentialsTableName, "USER_NAME"), userName, QueryConstants.EQUAL)
					.and(new Criteria(Column.getColumn(credentialsTableName, "DOMAIN_NAME"), domainName, QueryConstants.EQUAL, false));
			DataObject dataObject = persistence.get(credentialsTableName, criteria);
			Row credential;
			if (dataObject.isEmpty()) {
				credential = new Row(credentialsTableName);
				credential.set("USER_NAME", userName);
				credential.set("DOMAIN_NAME", domainName);
				credential.set("PASSWORD", password);
				dataObject.addRow(credential);
			} else {
				credential = dataObject.getFirstRow(credentialsTableName);
				credential.set("PASSWORD", password);
				dataObject.updateRow(credential);
			}
			persistence.update(dataObject);
			return (Long) credential.get("CREDENTIAL_ID");
		} catch (DataAccessException e) {
			throw new IllegalStateException("Cannot store the credential of " + userName, e);
		}
	}

	/**
	 * The credential (CREDENTIAL_ID, USER_NAME, PASSWORD, DOMAIN_NAME), or null when there is none of
	 * that id.
	 */
	public static JSONObject getCredential(Long credentialID) {
		try {
			DataObject dataObject = DBHandler.getPersistenceObject().get(credentialsTableName,
					new Criteria(Column.getColumn(credentialsTableName, "CREDENTIAL_ID"), credentialID, QueryConstants.EQUAL));
			return dataObject.isEmpty() ? null : dataObject.getFirstRow(credentialsTableName).getAsJSON();
		} catch (DataAccessException e) {
			throw new IllegalStateException("Cannot read the credential " + credentialID, e);
		}
	}

	/**
	 * The names of the domain's controllers in priority order; empty for an unknown domain.
	 */
	public static List<String> getDCList(String domainName) {
		List<String> controllers = new ArrayList<>();
		Row domain = findDomain(domainName);
		if (domain == null) {
			return controllers;
		}
		SelectQuery query = new SelectQueryImpl(Table.getTable(tableDCName));
		query.addSelectColumn(Column.getColumn(tableDCName, "*"));
		query.setCriteria(new Criteria(Column.getColumn(tableDCName, "DOMAIN_ID"), domain.get("DOMAIN_ID"), QueryConstants.EQUAL));
		query.addSortColumn(new SortColumn(Column.getColumn(tableDCName, "PRIORITY_ID"), true));
		try {
			Iterator<Row> rows = DBHandler.getPersistenceObject().get(query).getRows(tableDCName);
			while (rows.hasNext()) {
				controllers.add((String) rows.next().get("DOMAIN_CONTROLLER_NAME"));
			}
		} catch (DataAccessException e) {
			throw new IllegalStateException("Cannot read the domain controllers of " + domainName, e);
		}
		return controllers;
	}

	private static Row findDomain(String domainName) {
		if (domainName == null) {
			return null;
		}
		try {
			DataObject dataObject = DBHandler.getPersistenceObject().get(tableName,
					new Criteria(Column.getColumn(tableName, "DOMAIN_NAME"), domainName, QueryConstants.EQUAL, false));
			return dataObject.isEmpty() ? null : dataObject.getFirstRow(tableName);
		} catch (DataAccessException e) {
			throw new IllegalStateException("Cannot read the domain " + domainName, e);
		}
	}

	private static void fillDomainRow(Row domain, Properties domainDetails) {
		domain.set("DOMAIN_NAME", domainDetails.getProperty("DOMAIN_NAME"));
		domain.set("DOMAIN_FLAT_NAME", domainDetails.getProperty("DOMAIN_FLAT_NAME"));
		domain.set("DOMAIN_DNS_NAME", domainDetails.getProperty("DOMAIN_DNS_NAME"));
		boolean authenticate = "true".equalsIgnoreCase(String.valueOf(domainDetails.get("IS_AUTHENTICATION_REQUIRED")));
		domain.set("IS_AUTHENTICATION_REQUIRED", authenticate);
		if (authenticate) {
			domain.set("CREDENTIAL_ID", getCredentialId(domainDetails.getProperty("USER_NAME"), domainDetails.getProperty("PASSWORD"),
					domainDetails.getProperty("DOMAIN_NAME")));
		}
	}

	/**
	 * Adds a row for each domain controller of the list that the directory lookup left in
	 * DOMAIN_CONTROLLER_LIST.
	 */
	private static void addControllerRows(DataObject dataObject, Long domainID, Object controllerList) throws DataAccessException {
		for (Object entry : (List<?>) controllerList) {
			Properties dc = (Properties) entry;
			Row controller = new Row(tableDCName);
			controller.set("DOMAIN_ID", domainID);
			controller.set("PRIORITY_ID", dc.get("PRIORITY_ID"));
			controller.set("DOMAIN_CONTROLLER_NAME", dc.getProperty("DOMAIN_CONTROLLER_NAME"));
			controller.set("MESSAGE", dc.getProperty("MESSAGE"));
			dataObject.addRow(controller);
		}
	}

	private static JSONObject toJSON(Row domain) {
		JSONObject details = new JSONObject();
		for (String column : domain.getColumns()) {
			Object value = domain.get(column);
			details.put(column, value == null ? JSONObject.NULL : value);
		}
		return details;
	}
}
