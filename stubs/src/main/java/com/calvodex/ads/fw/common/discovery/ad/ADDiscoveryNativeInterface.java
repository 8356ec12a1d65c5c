/* Stand-in for the maker's native Active Directory library: reads a domain's details from its directory servers over LDAP (JNDI) (written from its callers in this project). */
package com.calvodex.ads.fw.common.discovery.ad;

import com.calvodex.ads.fw.common.domain.ADSDomainHandler;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Asks the domain controllers of a domain for the domain's details over LDAP. The domain
 * controllers are the entries of DOMAIN_CONTROLLER_LIST ("host" or "host:port", port 389 when not
 * given); with none, the domain name itself is asked, since a domain's DNS name leads to its
 * controllers.
 */
public class ADDiscoveryNativeInterface {

	private static final Logger LOGGER = Logger.getLogger(ADDiscoveryNativeInterface.class.getName());

	/** MESSAGE of a domain controller that answered. */
	public static final String DC_REACHABLE = "ads.domain_confg.native.success";

	/** MESSAGE of a domain controller that did not answer. */
	public static final String DC_UNREACHABLE = "ads.domain_confg.native.dc_unreachable";

	private static final int DEFAULT_LDAP_PORT = 389;
	private static final String TIMEOUT_MILLIS = "15000";

	/**
	 * Fills the domain details with what its domain controllers tell.
	 * Reads: DOMAIN_NAME, DOMAIN_CONTROLLER_LIST (names), IS_AUTHENTICATION_REQUIRED,
	 * USER_DISTINGUISHED_NAME (the bind name, such as DOMAIN\\user, user@domain or a DN) and
	 * PASSWORD.
	 * Sets: DEFAULT_NAMING_CONTEXT, DOMAIN_DNS_NAME, DOMAIN_FLAT_NAME, and DOMAIN_CONTROLLER_LIST as
	 * an ArrayList of Properties, one a controller in the given order, holding
	 * DOMAIN_CONTROLLER_NAME, PRIORITY_ID (1, 2, ...) and MESSAGE ({@link #DC_REACHABLE} or
	 * {@link #DC_UNREACHABLE}).
	 *
	 * @param listener when given, its addDetails(Properties) receives the filled details
	 * @param threaded true to do the lookup on a thread of its own and return at once; failures are
	 *                 then only logged
	 * @throws NamingException when no domain controller answers
	 */
	public void getDetails(Properties domainDetails, ADSDomainHandler listener, boolean threaded) throws Exception {
		if (threaded) {
			new Thread(() -> {
				try {
					lookUp(domainDetails, listener);
				} catch (Exception e) {
					LOGGER.log(Level.INFO, "Domain lookup failed for " + domainDetails.getProperty("DOMAIN_NAME"), e);
				}
			}, "domain-lookup").start();
		} else {
			lookUp(domainDetails, listener);
		}
	}

	private void lookUp(Properties domainDetails, ADSDomainHandler listener) throws Exception {
		String domainName = domainDetails.getProperty("DOMAIN_NAME");
		List<String> controllers = new ArrayList<>();
		if (domainDetails.get("DOMAIN_CONTROLLER_LIST") instanceof List) {
			for (Object name : (List<?>) domainDetails.get("DOMAIN_CONTROLLER_LIST")) {
				if (name != null && !name.toString().trim().isEmpty()) {
					controllers.add(name.toString().trim());
				}
			}
		}
		if (controllers.isEmpty() && domainName != null) {
			controllers.add(domainName);
		}
		ArrayList<Properties> answered = new ArrayList<>();
		NamingException lastError = null;
		boolean found = false;
		for (int index = 0; index < controllers.size(); index++) {
			String controller = controllers.get(index);
			Properties dc = new Properties();
			dc.setProperty("DOMAIN_CONTROLLER_NAME", controller);
			dc.put("PRIORITY_ID", index + 1);
			try {
				DirContext context = connect(controller, domainDetails);
				try {
					if (!found) {
						readDomain(context, domainDetails);
						found = true;
					}
				} finally {
					context.close();
				}
				dc.setProperty("MESSAGE", DC_REACHABLE);
			} catch (NamingException e) {
				LOGGER.log(Level.INFO, "Domain controller " + controller + " did not answer: " + e);
				lastError = e;
				dc.setProperty("MESSAGE", DC_UNREACHABLE);
			}
			answered.add(dc);
		}
		if (!found) {
			NamingException failure = new NamingException("No domain controller of " + domainName + " answered"
					+ (lastError != null ? ": " + lastError.getMessage() : ""));
			failure.setRootCause(lastError);
			throw failure;
		}
		domainDetails.put("DOMAIN_CONTROLLER_LIST", answered);
		if (listener != null) {
			listener.addDetails(domainDetails);
		}
	}

	private static DirContext connect(String controller, Properties domainDetails) throws NamingException {
		String url = controller.contains(":") ? "ldap://" + controller : "ldap://" + controller + ":" + DEFAULT_LDAP_PORT;
		Hashtable<String, Object> env = new Hashtable<>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, url);
		env.put("com.sun.jndi.ldap.connect.timeout", TIMEOUT_MILLIS);
		env.put("com.sun.jndi.ldap.read.timeout", TIMEOUT_MILLIS);
		if ("true".equalsIgnoreCase(domainDetails.getProperty("IS_AUTHENTICATION_REQUIRED"))) {
			env.put(Context.SECURITY_AUTHENTICATION, "simple");
			env.put(Context.SECURITY_PRINCIPAL, domainDetails.getProperty("USER_DISTINGUISHED_NAME", ""));
			env.put(Context.SECURITY_CREDENTIALS, domainDetails.getProperty("PASSWORD", ""));
		} else {
			env.put(Context.SECURITY_AUTHENTICATION, "none");
		}
		return new InitialDirContext(env);
	}

	/**
	 * Reads the naming context from the server's root entry, and the domain's short (NetBIOS) name
	 * from the partitions of an Active Directory; other directories have none, and the first part of
	 * the DNS name in capitals is used instead. A server of another domain than the one asked for
	 * (by its DNS or short name) does not serve it.
	 */
	private static void readDomain(DirContext context, Properties domainDetails) throws NamingException {
		Attributes root = context.getAttributes("", new String[] { "defaultNamingContext", "namingContexts", "configurationNamingContext" });
		String namingContext = firstValue(root.get("defaultNamingContext"));
		if (namingContext == null) {
			namingContext = firstValue(root.get("namingContexts"));
		}
		if (namingContext == null) {
			throw new NamingException("The directory server names no naming context");
		}
		String domainName = domainDetails.getProperty("DOMAIN_NAME", "");
		String dnsName = toDnsName(namingContext);
		if (dnsName.isEmpty()) {
			dnsName = domainName;
		}

		String flatName = null;
		String configuration = firstValue(root.get("configurationNamingContext"));
		if (configuration != null) {
			SearchControls controls = new SearchControls();
			controls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
			controls.setReturningAttributes(new String[] { "nETBIOSName" });
			NamingEnumeration<SearchResult> results = context.search("CN=Partitions," + configuration, "(nCName={0})", new Object[] { namingContext }, controls);
			try {
				if (results.hasMore()) {
					flatName = firstValue(results.next().getAttributes().get("nETBIOSName"));
				}
			} finally {
				results.close();
			}
		}
		if (flatName == null) {
			int dot = dnsName.indexOf('.');
			flatName = (dot > 0 ? dnsName.substring(0, dot) : dnsName).toUpperCase(Locale.ROOT);
		}
		if (!domainName.equalsIgnoreCase(dnsName) && !domainName.equalsIgnoreCase(flatName)) {
			throw new NamingException("The directory server serves the domain " + dnsName + ", not " + domainName);
		}
		domainDetails.setProperty("DEFAULT_NAMING_CONTEXT", namingContext);
		domainDetails.setProperty("DOMAIN_DNS_NAME", dnsName);
		domainDetails.setProperty("DOMAIN_FLAT_NAME", flatName);
	}

	/**
	 * "DC=corp,DC=local" gives "corp.local".
	 */
	private static String toDnsName(String namingContext) {
		StringBuilder dnsName = new StringBuilder();
		for (String part : namingContext.split(",")) {
			String[] pair = part.trim().split("=", 2);
			if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("DC")) {
				if (dnsName.length() > 0) {
					dnsName.append('.');
				}
				dnsName.append(pair[1].trim());
			}
		}
		return dnsName.toString();
	}

	private static String firstValue(Attribute attribute) throws NamingException {
		return (attribute == null || attribute.size() == 0) ? null : String.valueOf(attribute.get(0));
	}
}
