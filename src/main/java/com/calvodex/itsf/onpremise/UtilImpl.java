package com.calvodex.itsf.onpremise;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.calvodex.ads.fw.common.discovery.ad.ADDiscoveryNativeInterface;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.util.ObjectFactory;
import com.calvodex.itsf.common.delegation.info.RoleInfoUtil;
import com.calvodex.itsf.common.discovery.windows.domain.DomainDiscoveryListener;
import com.calvodex.itsf.common.handlers.domain.DomainHandler;
import com.calvodex.itsf.common.network.dns.inet.InetAddressHandler;
import com.calvodex.itsf.common.network.node.cache.NetworkNodeInfo;
import com.calvodex.itsf.common.network.node.cache.NodeCacheHandler;
import com.calvodex.itsf.common.util.PersistenceHandler;
import com.calvodex.itsf.common.util.UtilBase;

import java.io.File;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The UTIL_IMPL behind UtilHandler, for a server that runs on this machine. Folders and versions
 * come from the settings (/security.properties), the default administrator from the technician
 * role tables.
 */
public class UtilImpl implements UtilBase {

	private static final Logger LOGGER = Logger.getLogger(UtilImpl.class.getName());

	/**
	 * AES in GCM mode: a fresh 12 byte nonce a value, stored in front of the cipher text.
	 */
	private static final String CIPHER = "AES/GCM/NoPadding";
	/**
	 * GCM's standard 12 byte nonce; decrypt reads exactly this many bytes back from the front.
	 */
	private static final int NONCE_LENGTH = 12;
	/**
	 * doFinal appends the 16 byte tag. A 5 byte text is stored as 12 + 5 + 16 = 33 bytes, which is
	 * 44 Base64 characters.
	 */
	private static final int TAG_BITS = 128;

	private final SecureRandom random = new SecureRandom();

	/**
	 * The user mapped to the system generated full access role; the lowest USER_ID when there are
	 * several, which is the one seeded first.
	 */
	@Override
	public Long getDefaultAdminUserID() throws BaseStatusCode {
		try {
			Long roleID = RoleInfoUtil.getSuperAdminRoleid();
			if (roleID != null) {
				SelectQuery query = new SelectQueryImpl(Table.getTable("ELATechnicianRoleMapping"));
				query.addSelectColumn(Column.getColumn("ELATechnicianRoleMapping", "*"));
				query.setCriteria(new Criteria(Column.getColumn("ELATechnicianRoleMapping", "ROLE_ID"), roleID, QueryConstants.EQUAL));
				// The sort is ascending, so the first row holds the lowest USER_ID.
				query.addSortColumn(new SortColumn(Column.getColumn("ELATechnicianRoleMapping", "USER_ID"), true));
				DataObject dobj = PersistenceHandler.getPersistence().get(query);
				Long userID = (Long) dobj.getFirstValue("ELATechnicianRoleMapping", "USER_ID");
				if (userID != null) {
					return userID;
				}
			}
		} catch (DataAccessException e) {
			LOGGER.log(Level.SEVERE, "Unable to read the default administrator", e);
		}
		// No role, no mapped user, and a read failure all end here as 65535.
		throw BaseStatusCode.getBaseStatusCode(65535);
	}

	/**
	 * temp.dir under server.home, made absolute and ending with a separator, since callers append
	 * file names to it directly.
	 */
	@Override
	public String getTempFilePath() {
		// A relative temp.dir is resolved against server.home: "temp" becomes <server.home>/temp/.
		File tempDir = new File(ObjectFactory.getServiceProperty("temp.dir", "temp"));
		if (!tempDir.isAbsolute()) {
			tempDir = new File(ObjectFactory.getServiceProperty("server.home", "."), tempDir.getPath());
		}
		// normalize drops "." and ".." parts, so "./temp" and "temp" give the same path.
		return tempDir.getAbsoluteFile().toPath().normalize().toString() + File.separator;
	}

	/**
	 * The directory library stand-in, which keeps nothing between calls.
	 */
	@Override
	public ADDiscoveryNativeInterface getDomainImpl() throws Exception {
		return new ADDiscoveryNativeInterface();
	}

	@Override
	public int getWebPort() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getWebProtocol() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getWebServerPort(String sampleBindingPath) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Base64 of nonce and cipher text; null stays null.
	 */
	@Override
	public String encrypt(String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] nonce = new byte[NONCE_LENGTH];
			// A new nonce is drawn on every call, so the same text encrypts differently each time.
			// GCM must never reuse a nonce with the same key.
			random.nextBytes(nonce);
			Cipher cipher = Cipher.getInstance(CIPHER);
			// The key is derived again on every call, so changing crypto.key makes values stored
			// earlier undecryptable.
			cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, nonce));
			byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			// Layout: the nonce, then the cipher text with the tag at its end.
			return Base64.getEncoder().encodeToString(ByteBuffer.allocate(nonce.length + sealed.length).put(nonce).put(sealed).array());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Unable to encrypt", e);
		}
	}

	/**
	 * The reverse of encrypt; text that encrypt did not make (or made with another key) throws
	 * IllegalArgumentException.
	 */
	@Override
	public String decrypt(String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] stored = Base64.getDecoder().decode(text);
			// A value no longer than the nonce holds no cipher text and is refused before the
			// cipher runs.
			if (stored.length <= NONCE_LENGTH) {
				throw new IllegalArgumentException("Not an encrypted value");
			}
			Cipher cipher = Cipher.getInstance(CIPHER);
			// The first 12 stored bytes are the nonce.
			cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, stored, 0, NONCE_LENGTH));
			return new String(cipher.doFinal(stored, NONCE_LENGTH, stored.length - NONCE_LENGTH), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			// A failed tag check (wrong key or changed bytes) surfaces here as
			// IllegalArgumentException.
			throw new IllegalArgumentException("Not an encrypted value", e);
		}
	}

	@Override
	public void deleteDirectory(String dir) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Starts looking up the domain's controllers on a thread of its own; DomainDiscoveryListener
	 * gets the details and adds the domain when they are valid.
	 */
	@Override
	public void getDCName(String domainName, String collectorId) {
		Properties domainDetails = new Properties();
		domainDetails.setProperty("DOMAIN_NAME", domainName);
		if (collectorId != null) {
			domainDetails.setProperty("collectorId", collectorId);
		}
		try {
			getDomainImpl().getDetails(domainDetails, new DomainDiscoveryListener(), true);
		} catch (Exception e) {
			throw new IllegalStateException("Unable to start the lookup of domain " + domainName, e);
		}
	}

	/**
	 * Windows event file actions need this server on Windows.
	 */
	@Override
	public boolean isWindowsActionSupported() {
		// A missing os.name gives "", which counts as not Windows.
		return System.getProperty("os.name", "").startsWith("Windows");
	}

	/**
	 * This machine, made from its name as any other node is; the stored node record of it (and so
	 * its serial id) when there is one.
	 */
	@Override
	public NetworkNodeInfo getLocalDeviceInfo() {
		try {
			NetworkNodeInfo info = NodeCacheHandler.getNetworkNodeInfo(new JSONObject().put("NAME", InetAddressHandler.getLocalDeviceName()));
			// The stored record is preferred so that the serial id is known; otherwise the freshly
			// built node is returned.
			NetworkNodeInfo stored = NodeCacheHandler.getNetworkNodeInfo(info);
			return stored != null ? stored : info;
		} catch (DataAccessException | JSONException e) {
			throw new IllegalStateException("Unable to read the local node", e);
		}
	}

	@Override
	public InetAddress getInetAddress(String name) {
		return InetAddressHandler.getInetAddress(name);
	}

	/**
	 * A domain can go while no device (a host with a node in the domain) is left in it.
	 */
	@Override
	public Boolean canDomainBeDeleted(Long domainId) throws BaseStatusCode {
		return !DomainHandler.areDevicesPresentForDomain(domainId);
	}

	@Override
	public boolean isDemo() {
		throw new UnsupportedOperationException();
	}

	/**
	 * One agent build serves both platforms, so the four versions are the one agent.version
	 * setting.
	 */
	@Override
	public String getNewWinAgentBaseVersion() {
		return getAgentVersion();
	}

	@Override
	public String getNewLinAgentBaseVersion() {
		return getAgentVersion();
	}

	@Override
	public String getWinAgentVersion() {
		return getAgentVersion();
	}

	@Override
	public String getLinAgentVersion() {
		return getAgentVersion();
	}

	private String getAgentVersion() {
		// Null when agent.version is not set.
		return ObjectFactory.getServiceProperty("agent.version", null);
	}

	/**
	 * The AES key is the SHA-256 digest of the crypto.key setting.
	 */
	private SecretKeySpec getKey() throws GeneralSecurityException {
		String secret = ObjectFactory.getServiceProperty("crypto.key", null);
		// A missing or empty crypto.key throws instead of deriving a key from it.
		if (secret == null || secret.isEmpty()) {
			throw new IllegalStateException("crypto.key is not set in /security.properties");
		}
		// SHA-256 turns a secret of any length into 32 bytes, an AES-256 key.
		byte[] key = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(key, "AES");
	}
}
