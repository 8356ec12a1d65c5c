package com.calvodex.itsf.onpremise;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.credential.HostCredential;
import com.calvodex.itsf.common.credential.HostCredentialHandler;
import com.calvodex.itsf.common.database.DefaultValueProvider;
import com.calvodex.itsf.common.discovery.Discovery;
import com.calvodex.itsf.common.discovery.DiscoveryClassFactory;
import com.calvodex.itsf.common.discovery.DiscoveryParameters;
import com.calvodex.itsf.common.discovery.DiscoveryStatusHolder;
import com.calvodex.itsf.common.discovery.DiscoveryUtilBase;
import com.calvodex.itsf.common.discovery.windows.WindowsAttributes;
import com.calvodex.itsf.common.discovery.windows.WindowsDiscovery;
import com.calvodex.itsf.common.discovery.windows.WindowsDiscoveryConstants;
import com.calvodex.itsf.common.discovery.windows.WindowsDiscoveryUtil;
import com.calvodex.itsf.common.executors.queue.CommonQueue;
import com.calvodex.itsf.common.handlers.domain.DomainHandler;
import com.calvodex.itsf.common.io.file.writer.DefaultFieldProcessor;
import com.calvodex.itsf.common.io.file.writer.FileFieldsProcessor;
import com.calvodex.itsf.common.util.ITSFCommonUtil;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Windows object discovery of this server (DISCOVERY_IMPL), run by WindowsDiscovery.
 * <p>
 * The objects of a domain are read with the discovery's LDAP query from a domain controller of
 * the domain (its configured controllers, "host" or "host:port", else the domain name itself),
 * signed in with the domain's credential. A discovery given an uploaded file reads the objects from it instead: a
 * comma separated file whose first line names the attributes. Each object goes through the
 * discovery's attribute mapping into the temporary file that the bulk uploader loads into the
 * discovery's table. Workgroups, SQL Server and MySQL servers cannot be browsed from here.
 */
public class DiscoveryUtilImpl implements DiscoveryUtilBase {

	private static final Logger LOGGER = Logger.getLogger(DiscoveryUtilImpl.class.getName());

	private static final int LDAP_PORT = 389;

	/**
	 * Objects asked for per page of the paged search.
	 */
	private static final int PAGE_SIZE = 500;

	/**
	 * Upper-case names of the domains and workgroups whose discovery was cancelled.
	 */
	private static final Set<String> CANCELLED = ConcurrentHashMap.newKeySet();

	@Override
	public Discovery getDiscoverClass(int typeOfDiscovery, DiscoveryParameters traceAction) {
		if (typeOfDiscovery == DiscoveryClassFactory.WINDOWS_OBJECTS) {
			return new WindowsDiscovery(traceAction);
		}
		throw new UnsupportedOperationException("Discovery type " + typeOfDiscovery + " is not available on this server");
	}

	/**
	 * Runs one Windows discovery: its pre activity (which also releases a caller waiting for it),
	 * the reading of the objects, its post activity and its callback. The outcome is put on the
	 * discovery status, when the discovery tracks one.
	 */
	@Override
	public void startWindowsDiscoveryImpl(DiscoveryParameters parameters, WindowsDiscovery windowsDiscoveryInstance) throws Exception {
		// A second start for the same domain only releases the waiting caller, so the caller is
		// not left blocked.
		if (windowsDiscoveryInstance.isAlreadyRunning()) {
			LOGGER.log(Level.INFO, "Discovery of {0} is already running", parameters.getDomainName());
			windowsDiscoveryInstance.signalDiscoveryMainThread();
			return;
		}
		String name = parameters.getDomainName().toUpperCase();
		// A cancel left over from an earlier run must not stop this one. Names are upper case so
		// cancelDiscovery matches in any case.
		CANCELLED.remove(name);
		windowsDiscoveryInstance.addCurrentProcessOfDomain();
		try {
			windowsDiscoveryInstance.preActivity();
			DiscoveryListener listener = (DiscoveryListener) parameters.getListner();
			try {
				if (parameters.getUploadedFileReader() != null) {
					readFile(parameters, listener);
				}
				else if (parameters.getDiscoveryType() == WindowsDiscoveryConstants.WINDOWS_DOMAIN_DISCOVERY) {
					readDomain(parameters, listener);
				}
				else {
					LOGGER.log(Level.INFO, "The computers of workgroup {0} can only be uploaded", parameters.getDomainName());
				}
			}
			finally {
				// Set even when reading throws, so isCompleted turns true and postActivity still
				// runs.
				listener.completed = true;
				windowsDiscoveryInstance.postActivity();
			}
			// A cancelled run is still recorded with the success code; only its message differs.
			setStatus(parameters, BaseStatusCode.SUCCESS, CANCELLED.contains(name) ? "Cancelled" : listener.count + " object(s) discovered");
			windowsDiscoveryInstance.callBackCheck();
		}
		catch (Exception e) {
			setStatus(parameters, 7432, e.getMessage());
			throw e;
		}
		finally {
			windowsDiscoveryInstance.removeCurrentProcessOfDomain();
			// Cleared again so a cancel that arrives as the run ends does not stay in the set.
			CANCELLED.remove(name);
		}
	}

	/**
	 * A discovery without a status holder gets no status written.
	 */
	private static void setStatus(DiscoveryParameters parameters, int code, String message) {
		DiscoveryStatusHolder status = parameters.getStatusHolder();
		if (status != null) {
			status.setStatusCode((long) code);
			status.setStatusMessage(message);
			status.commitStatus();
		}
	}

	/**
	 * Reads the objects of the domain from the first domain controller that answers.
	 */
	private static void readDomain(DiscoveryParameters parameters, DiscoveryListener listener) throws Exception {
		if (parameters.getLdapQuery() == null) {
			throw new IllegalArgumentException("No LDAP query for " + parameters.getDomainName());
		}
		List<String> controllers = new ArrayList<>();
		if (parameters.getDomainID() != null) {
			JSONArray dcList = DomainHandler.getDCList(parameters.getDomainID());
			for (int index = 0; index < dcList.length(); index++) {
				controllers.add(dcList.getJSONObject(index).getString("DOMAIN_CONTROLLER_NAME"));
			}
		}
		// The domain name always comes last, after the configured controllers in list order. The
		// list is therefore never empty, and failure is set whenever the loop ends without a
		// search.
		controllers.add(parameters.getDomainName());

		NamingException failure = null;
		for (String controller : controllers) {
			LdapContext context;
			try {
				context = connect(controller, parameters);
			}
			catch (NamingException e) {
				LOGGER.log(Level.INFO, "Domain controller {0} does not answer: {1}", new Object[] { controller, e.getMessage() });
				failure = e;
				continue;
			}
			// A search that throws is not retried on the next controller; its exception leaves at
			// once, after the context is closed.
			try {
				search(context, parameters, listener);
				return;
			}
			finally {
				context.close();
			}
		}
		throw failure;
	}

	private static LdapContext connect(String controller, DiscoveryParameters parameters) throws Exception {
		Hashtable<String, Object> env = new Hashtable<>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		// The connect timeout is in milliseconds: 10000 is 10 seconds.
		env.put(Context.PROVIDER_URL, controller.contains(":") ? "ldap://" + controller : "ldap://" + controller + ":" + LDAP_PORT);
		env.put("com.sun.jndi.ldap.connect.timeout", "10000");
		HostCredential credential = parameters.getDomainID() == null ? null : HostCredentialHandler.getCredentialFromDomainID(parameters.getDomainID());
		if (credential != null && credential.getUserName() != null && !credential.getUserName().isEmpty()) {
			String user = credential.getUserName();
			// A bare name gets the domain appended: "admin" becomes "admin@" followed by the
			// domain name. Names with "@", "\" or "=" are kept as given.
			if (!user.contains("@") && !user.contains("\\") && !user.contains("=")) {
				user = user + "@" + parameters.getDomainName();
			}
			env.put(Context.SECURITY_AUTHENTICATION, "simple");
			env.put(Context.SECURITY_PRINCIPAL, user);
			env.put(Context.SECURITY_CREDENTIALS, credential.getPassword() == null ? "" : credential.getPassword());
		}
		return new InitialLdapContext(env, null);
	}

	/**
	 * Runs the discovery's query page by page under the naming context of the domain name.
	 */
	private static void search(LdapContext context, DiscoveryParameters parameters, DiscoveryListener listener) throws Exception {
		// For example "corp.example.com" gives "DC=corp,DC=example,DC=com".
		String base = "DC=" + parameters.getDomainName().replace(".", ",DC=");
		SearchControls controls = new SearchControls();
		controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		controls.setReturningAttributes(listener.getSourceAttributes());
		String name = parameters.getDomainName().toUpperCase();
		byte[] cookie = null;
		do {
			// Marked critical, so a server that cannot page fails the search instead of returning
			// an unpaged result.
			context.setRequestControls(new Control[] { new PagedResultsControl(PAGE_SIZE, cookie, Control.CRITICAL) });
			NamingEnumeration<SearchResult> results = context.search(base, parameters.getLdapQuery().getQueryString(), controls);
			while (results.hasMore()) {
				// Cancellation is checked before each object and ends the whole search, skipping
				// any later pages.
				if (CANCELLED.contains(name)) {
					results.close();
					return;
				}
				SearchResult result = results.next();
				Properties properties = new Properties();
				NamingEnumeration<? extends Attribute> attributes = result.getAttributes().getAll();
				while (attributes.hasMore()) {
					Attribute attribute = attributes.next();
					// A single value is stored as a string and several values as a List<String>;
					// an attribute with no value is left out.
					if (attribute.size() == 1) {
						properties.put(attribute.getID(), String.valueOf(attribute.get()));
					}
					else if (attribute.size() > 1) {
						List<String> values = new ArrayList<>();
						for (int index = 0; index < attribute.size(); index++) {
							values.add(String.valueOf(attribute.get(index)));
						}
						properties.put(attribute.getID(), values);
					}
				}
				listener.addDetails(properties);
			}
			// Reset first so a reply without a paged results control ends the loop; an empty
			// cookie also marks the last page.
			cookie = null;
			Control[] responseControls = context.getResponseControls();
			if (responseControls != null) {
				for (Control control : responseControls) {
					if (control instanceof PagedResultsResponseControl) {
						cookie = ((PagedResultsResponseControl) control).getCookie();
					}
				}
			}
		}
		while (cookie != null && cookie.length > 0);
	}

	/**
	 * Reads the uploaded file: a header line of attribute names, then one object per line.
	 */
	private static void readFile(DiscoveryParameters parameters, DiscoveryListener listener) throws Exception {
		String name = parameters.getDomainName().toUpperCase();
		try (BufferedReader reader = parameters.getUploadedFileReader()) {
			// The first line is always taken as the header; an empty file yields no objects.
			String line = reader.readLine();
			if (line == null) {
				return;
			}
			List<String> header = splitCsvLine(line);
			// Cancellation is checked before each line.
			while ((line = reader.readLine()) != null && !CANCELLED.contains(name)) {
				if (line.trim().isEmpty()) {
					continue;
				}
				List<String> values = splitCsvLine(line);
				Properties properties = new Properties();
				// Values past the end of the header are ignored; missing or empty values are left
				// out, like attributes the object lacks.
				for (int index = 0; index < header.size() && index < values.size(); index++) {
					if (!values.get(index).isEmpty()) {
						properties.put(header.get(index), values.get(index));
					}
				}
				listener.addDetails(properties);
			}
		}
	}

	/**
	 * Splits one line at the commas outside double quotes; "" inside quotes is a quote.
	 */
	private static List<String> splitCsvLine(String line) {
		// For example a,"b,c","say ""hi""" gives [a, b,c, say "hi"]. Values are trimmed, even
		// spaces that were inside quotes. A trailing comma adds an empty value, and an empty line
		// gives one empty value.
		List<String> values = new ArrayList<>();
		StringBuilder value = new StringBuilder();
		boolean quoted = false;
		for (int index = 0; index < line.length(); index++) {
			char c = line.charAt(index);
			if (c == '"') {
				if (quoted && index + 1 < line.length() && line.charAt(index + 1) == '"') {
					value.append('"');
					index++;
				}
				else {
					quoted = !quoted;
				}
			}
			else if (c == ',' && !quoted) {
				values.add(value.toString().trim());
				value.setLength(0);
			}
			else {
				value.append(c);
			}
		}
		values.add(value.toString().trim());
		return values;
	}

	@Override
	public void cancelDiscovery(String domainName) {
		// Upper-cased like the running names; the running search or file read stops at its next
		// object or line.
		CANCELLED.add(domainName.toUpperCase());
	}

	/**
	 * Stored in the system configuration DOAMIN_DISCOVERY_STATUS.
	 */
	@Override
	public void setDomainDiscoveryStatus(boolean isCompleted) {
		ITSFCommonUtil.updateSysConfiguration(WindowsDiscoveryConstants.COLUMN_DISCOVERY_STATUS_SYSCONF, String.valueOf(isCompleted), true);
	}

	/**
	 * The status of the last discovery of the given type and category for a domain (type 1), a
	 * workgroup (type 2) or a device: STATUS_CODE and DISPLAYTEXT, IN_PROGRESS and STATUS_MESSAGE.
	 * A discovery that never ran has status 0 and is not in progress.
	 */
	@Override
	public JSONObject getObjectsDiscoveryStatus(int type, int category, long id, Locale locale) {
		JSONObject status = new JSONObject();
		try {
			// Any type other than domain or workgroup is looked up by DEVICE_ID.
			String owner = type == WindowsDiscoveryConstants.WINDOWS_DOMAIN_DISCOVERY ? "DOMAIN_ID"
					: type == WindowsDiscoveryConstants.WINDOWS_WORKGROUP_DISCOVERY ? "WORKGROUP_ID" : "DEVICE_ID";
			Criteria criteria = new Criteria(Column.getColumn("ELADiscoveryStatus", "DISCOVERY_TYPE"), type, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("ELADiscoveryStatus", "CATEGORY_ID"), category, QueryConstants.EQUAL));
			criteria = criteria.and(new Criteria(Column.getColumn("ELADiscoveryStatus", owner), id, QueryConstants.EQUAL));
			DataObject dobj = PersistenceHandler.getPersistenceLite().get("ELADiscoveryStatus", criteria);
			long code = BaseStatusCode.SUCCESS;
			boolean inProgress = false;
			String message = null;
			if (dobj.containsTable("ELADiscoveryStatus")) {
				// Only the first matching row is read.
				Row row = dobj.getFirstRow("ELADiscoveryStatus");
				// A missing STATUS_CODE counts as success.
				code = row.get("STATUS_CODE") == null ? BaseStatusCode.SUCCESS : ((Number) row.get("STATUS_CODE")).longValue();
				inProgress = Boolean.TRUE.equals(row.get("STATUS_FLAG"));
				message = (String) row.get("STATUS_MESSAGE");
			}
			BaseStatusCode statusCode = BaseStatusCode.getBaseStatusCode(code).resolveDisplayText(locale);
			status.put("STATUS_CODE", statusCode.getStatusCode());
			status.put("DISPLAYTEXT", statusCode.getDisplayText());
			status.put("IN_PROGRESS", inProgress);
			// A null message leaves the key out, since org.json's put removes a key given null.
			status.put("STATUS_MESSAGE", message);
		}
		catch (Exception e) {
			// Errors are only logged; the caller gets the object as filled so far, usually empty.
			LOGGER.log(Level.INFO, "Unable to read the discovery status", e);
		}
		return status;
	}

	@Override
	public Object createListener(CommonQueue<FileFieldsProcessor> listForCsv, DefaultValueProvider converter, ArrayList<WindowsAttributes> list) {
		return new DiscoveryListener(listForCsv, converter, list);
	}

	@Override
	public Boolean isCompleted(Object listener) {
		// Null, not false, for an object this class did not create.
		return (listener instanceof DiscoveryListener) ? ((DiscoveryListener) listener).completed : null;
	}

	/**
	 * Turns each discovered object into one line of the temporary file: the value of every mapped
	 * attribute, in the column order of the discovery.
	 */
	static final class DiscoveryListener {

		private final CommonQueue<FileFieldsProcessor> writer;
		private final DefaultValueProvider converter;
		private final List<WindowsAttributes> attributes;
		/**
		 * Volatile so a reader on another thread sees the value set when the discovery ends.
		 */
		private volatile boolean completed = false;
		private int count = 0;

		DiscoveryListener(CommonQueue<FileFieldsProcessor> writer, DefaultValueProvider converter, List<WindowsAttributes> attributes) {
			this.writer = writer;
			this.converter = converter;
			this.attributes = attributes;
		}

		/**
		 * The attributes to read from the directory.
		 */
		String[] getSourceAttributes() {
			// The LinkedHashSet drops repeated source attributes but keeps first-seen order;
			// mappings without a source are not asked for.
			Set<String> names = new LinkedHashSet<>();
			for (WindowsAttributes attribute : attributes) {
				if (attribute.getSourceAttribute() != null) {
					names.add(attribute.getSourceAttribute());
				}
			}
			return names.toArray(new String[names.size()]);
		}

		void addDetails(Properties properties) throws Exception {
			// Every mapping gives one value, even when the object lacks the attribute, so each
			// line has the same columns in the same order.
			List<String> values = new ArrayList<>(attributes.size());
			for (WindowsAttributes attribute : attributes) {
				values.add(WindowsDiscoveryUtil.checkForConversion(attribute, properties));
			}
			writer.add(new DefaultFieldProcessor(values, converter));
			count++;
		}
	}
}
