package com.calvodex.itsf.common.credential;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.domain.ADSDomainHandler;
import com.calvodex.itsf.common.database.actions.DataBaseReqestProcessor;
import com.calvodex.itsf.common.handlers.workgroup.WorkgroupHandler;
import com.calvodex.itsf.common.logsource.device.util.DeviceUtil;
import com.calvodex.itsf.common.util.ITSFDBUtil;
import com.calvodex.itsf.common.util.PersistenceHandler;
import com.calvodex.itsf.common.util.UtilHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>{@link HostCredentialHandler}</code> class for getting and creating Host
 * credentials.
 */
public class HostCredentialHandler extends BaseCredentialHandler {

    public static final String DEFAULT_USERNAME = "";
    public static final String DEFAULT_PASSWORD = "";
    public static final String DEFAULT_DOMAIN = "";

    /**
     * gets credential from domain ID
     *
     * @param domainID
     * @return
     * @throws JSONException
     */
    public static HostCredential getCredentialFromDomainID(Long domainID) throws JSONException {
        JSONObject domainDetails = ADSDomainHandler.getDomainDetailsFromID(domainID);
        if (!domainDetails.isNull("CREDENTIAL_ID")) {
            return HostCredentialHandler.getADSCredential(domainDetails.getLong("CREDENTIAL_ID"), true);
        }
        return new HostCredential();
    }

    /**
     * gets credential from workgroup ID
     *
     * @param workgroupID
     * @return
     * @throws JSONException
     */
    public static HostCredential getCredentialFromWrkGrupID(Long workgroupID) throws JSONException {
        JSONObject workgroupDetails = WorkgroupHandler.getWorkGroupDetails(workgroupID);
        if (!workgroupDetails.isNull("CREDENTIAL_ID")) {
            return HostCredentialHandler.getADSCredential(workgroupDetails.getLong("CREDENTIAL_ID"), false);
        }
        return new HostCredential();
    }

    /**
     * gets {@link BaseCredential} instance from {@link JSONObject}
     *
     * @param reqJsonObject
     *            {@link JSONObject} instance
     * @return {@link BaseCredential} instance
     * @throws JSONException
     */
    @Override
    public BaseCredential getCustomCredential(JSONObject reqJsonObject) throws JSONException {

        HostCredential instance = new HostCredential();
        // Only an explicit "false" (any case) skips authentication; a missing or null flag, or any
        // other value, goes on to read the fields.
        if (!reqJsonObject.isNull("IS_AUTH_REQUIRED") && reqJsonObject.optString("IS_AUTH_REQUIRED").equalsIgnoreCase("FALSE")) {
            return instance;
        }
        instance.setMachineName(getValue(reqJsonObject.optString("COMPUTER_NAME", null)));
        instance.setDomain(getValue(reqJsonObject.optString("DOMAIN_NAME", null)));
        // The password is kept untrimmed, unlike the other fields, since surrounding spaces may be
        // part of it.
        instance.setPassword(reqJsonObject.optString("PASSWORD", null));
        instance.setUserName(getValue(reqJsonObject.optString("USERNAME", null)));
        return instance;

    }

    /**
     * gets {@link HostCredential} instance
     *
     * @param username
     * @param password
     * @param domain
     * @param machineName
     * @return {@link HostCredential} instance
     */
    public static HostCredential getCustomCredential(String username, String password, String domain, String machineName) {

        HostCredential instance = new HostCredential();
        // The password is kept only together with a non-empty user name; with no user name both
        // stay unset.
        if (isValidString(username)) {
            instance.setPassword(password);
            instance.setUserName(username);
        }
        if (isValidString(domain)) {
            instance.setDomain(domain);
        }
        if (isValidString(machineName)) {
            instance.setMachineName(machineName);
        }
        return instance;
    }

    /**
     * gets ADS Credential
     *
     * @param ADSCredentialID
     * @return
     * @throws JSONException
     */
    public static HostCredential getADSCredential(final Long ADSCredentialID, boolean isDomain) throws JSONException {

        JSONObject credential = ADSDomainHandler.getCredential(ADSCredentialID);
        HostCredential instance = new HostCredential();
        if (credential != null) {

            // Only domain credentials carry a domain name; workgroup credentials leave it unset.
            if (isDomain) {
                instance.setDomain(credential.optString("DOMAIN_NAME", null));
            }
            instance.setUserName(credential.optString("USER_NAME", null));
            instance.setPassword(credential.optString("PASSWORD", null));

        }
        return instance;
    }

    /**
     * set parameters to {@link HostCredential} instance
     *
     * @param instance
     * @param domain
     * @param username
     * @param password
     */
    public static void setCredentialParameters(HostCredential instance, String domain, String username, String password) {
        instance.setDomain(domain);
        instance.setUserName(username);
        instance.setPassword(password);
    }

    /**
     * deletes credentials
     *
     * @param cred
     *            array of delete credential id's
     * @throws DataAccessException
     */
    public static void deleteCredential(Long[] cred) throws DataAccessException {
        // The credential rows are deleted in bulk for all the given IDs through a single criteria.
        PersistenceHandler.getPersistence().delete(new Criteria(Column.getColumn("ELACredentials",
                "CREDENTIAL_ID"), cred, QueryConstants.IN));
    }

    /**
     * gets ELA Credential
     *
     * @param ELACredentialID
     * @return
     * @throws DataAccessException
     */
    public static HostCredential getELACredential(Long ELACredentialID) throws DataAccessException {
        return getELACredential(ELACredentialID, true);
    }

    /**
     * gets ELA Credential
     *
     * @param ELACredentialID
     * @param isEncrypted
     *            keep the stored password as it is; otherwise it is decrypted
     * @return
     * @throws DataAccessException
     */
    public static HostCredential getELACredential(Long ELACredentialID, boolean isEncrypted) throws DataAccessException {
        HostCredential instance = new HostCredential();
        Row credential = getCredentailRow(ELACredentialID);
        if (credential != null) {
            instance.setDomain((String) credential.get("DOMAIN_NAME"));
            instance.setUserName((String) credential.get("USERNAME"));
            // The flag means the caller wants the stored, encrypted password; false makes it
            // decrypt.
            if (!isEncrypted) {
                instance.setPassword(UtilHandler.decrypt((String) credential.get("PASSWORD")));
            } else {
                instance.setPassword((String) credential.get("PASSWORD"));
            }
        }
        return instance;
    }

    /**
     * finds the credential from {@link DataObject}
     *
     * @param dobj
     *            {@link DataObject} instance
     * @return {@link HostCredential} instance
     * @throws DataAccessException
     * @throws JSONException
     */
    public static HostCredential findCredential(DataObject dobj) throws DataAccessException, JSONException {

        if (dobj.containsTable(ADSDomainHandler.tableName)) {
            // The domain table is checked first, so when both tables are present the domain
            // credential wins.
            return HostCredentialHandler.getADSCredential(
                    (Long) dobj.getFirstValue(ADSDomainHandler.tableName, "CREDENTIAL_ID"), true);
        } else if (dobj.containsTable("ELAWorkgroupConfiguration")) {
            return HostCredentialHandler.getADSCredential(
                    (Long) dobj.getFirstValue("ELAWorkgroupConfiguration", "CREDENTIAL_ID"), false);
        } else {
            return new HostCredential();
        }

    }

    /**
     * creates new credential entry
     *
     * @param cred
     *            {@link HostCredential} instance
     * @throws DataAccessException
     */
    public static void createNewCredentialEntry(HostCredential cred) throws DataAccessException {

        // Domain and user name are resolved before the insert so the stored USERNAME and
        // DOMAIN_NAME columns hold the split values; the password is stored as already encrypted.
        cred.resolveDomainAndUserName();
        HostCredentialHandler credentialHandler = new HostCredentialHandler();
        credentialHandler.createNewCredentialEntry(cred, true);
    }

    /**
     * creates a new host credential entry
     *
     * @param credential
     *            {@link HostCredential} instance
     * @param prevEncrypted
     *            previously encrypted
     * @throws DataAccessException
     */
    @Override
    public void createNewCredentialEntry(BaseCredential credential, boolean prevEncrypted) throws DataAccessException {

        HostCredential cred = (HostCredential) credential;
        Row row = new Row("ELACredentials");
        // The password is written as given when prevEncrypted is true and encrypted first
        // otherwise, so a plain-text password passed with true is stored unencrypted.
        row.set("USERNAME", cred.getUserName());
        if (prevEncrypted) {
            row.set("PASSWORD", cred.getPassword());
        } else {
            row.set("PASSWORD", UtilHandler.encrypt(cred.getPassword()));
        }
        row.set("DOMAIN_NAME", cred.getDomain());
        // The row is inserted and read back so that the generated CREDENTIAL_ID can be copied onto
        // the credential; callers rely on getCredentialID() being set after this returns.
        row = ITSFDBUtil.createNewRowGETDO(row).getFirstRow("ELACredentials");
        cred.setCredentialID((Long) row.get("CREDENTIAL_ID"));
    }

    /**
     * updates a host credentials table entry
     *
     * @param credential
     *            {@link HostCredential} instance
     * @throws Exception
     */
    @Override
    public void updateCredentialEntry(BaseCredential credential) throws Exception {

        HostCredential cred = (HostCredential) credential;
        Criteria criteria = new Criteria(Column.getColumn("ELACredentials", "CREDENTIAL_ID"), cred.getCredentialID(),
                QueryConstants.EQUAL);
        Map<String, Object> details = new HashMap<>();
        // Resolution happens before the values are read into the map, so the update writes the
        // resolved user name and domain. The password is written as held, with no encryption step
        // here.
        cred.resolveDomainAndUserName();
        details.put("USERNAME", cred.getUserName());
        details.put("PASSWORD", cred.getPassword());
        details.put("DOMAIN_NAME", cred.getDomain());
        DataBaseReqestProcessor.executeUpdateQuery("ELACredentials", details, criteria);
    }

    /**
     * get credential row from DataObject
     *
     * @param credentialId
     *            credential id
     * @return {@link Row} instance
     * @throws DataAccessException
     */
    private static Row getCredentailRow(Long credentialId) throws DataAccessException {
        // Gives null when no row matches, which getELACredential treats as an empty credential.
        return getCredentailDO(credentialId).getFirstRow("ELACredentials");
    }

    /**
     * gets {@link DataObject} instance of credential table based on credential
     * ID
     *
     * @param credentialId
     *            credential id
     * @return {@link DataObject} instance
     * @throws DataAccessException
     */
    private static DataObject getCredentailDO(Long credentialId) throws DataAccessException {
        Criteria criteria = new Criteria(Column.getColumn("ELACredentials", "CREDENTIAL_ID"), credentialId,
                QueryConstants.EQUAL);
        return PersistenceHandler.getPersistence().get("ELACredentials", criteria);
    }

    /**
     * validates a string
     *
     * @param str
     * @return
     */
    private static boolean isValidString(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * get value after trimming
     *
     * @param value
     * @return
     */
    private static String getValue(String value) {
        if (value != null) {
            return value.trim();
        }
        return null;
    }

    /**
     * gets the credential attached to a device, or null if none
     */
    @Deprecated
    public static HostCredential getDeviceCredential(Long deviceId) {
        // Any failure is printed and turned into null so the caller can fall back to another
        // source.
        if (deviceId == null) {
            return null;
        }
        try {
            Long credentialId = (Long) DeviceUtil.getDeviceDetailsDO(deviceId).getFirstValue("HostDetails",
                    "CREDENTIAL_ID");
            if (credentialId == null) {
                return null;
            }
            return getELACredential(credentialId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * gets the credential attached to a device, or null if none
     */
    @Deprecated
    public static HostCredential getDeviceCredential(String deviceName) {
        try {
            DataObject dobj = DeviceUtil.getDeviceDetailsDO(deviceName);
            if (dobj == null) {
                return null;
            }
            Long credentialId = (Long) dobj.getFirstValue("HostDetails", "CREDENTIAL_ID");
            if (credentialId == null) {
                return null;
            }
            return getELACredential(credentialId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * convert credential into Map
     *
     * @param credential
     * @param map
     * @return
     */
    public static Map addToMap(HostCredential credential, Map map) {

        map.put("USERNAME", credential.getUserName() != null ? credential.getUserName() : DEFAULT_USERNAME);
        map.put("PASSWORD", credential.getPassword() != null ? credential.getPassword() : DEFAULT_PASSWORD);
        // Without a user name the domain is forced to the default, so a stray domain is never sent
        // alone.
        if (credential.getUserName() == null) {
            map.put("DOMAIN_NAME", DEFAULT_DOMAIN);
        } else {
            map.put("DOMAIN_NAME", credential.getDomain() != null ? credential.getDomain() : DEFAULT_DOMAIN);
        }
        return map;

    }

    /**
     * checks whether credential is valid or not
     *
     * @param credential
     * @return
     */
    public static boolean isValidCredential(HostCredential credential) {

        // Empty strings pass this check; only null user name or password makes it invalid.
        if (credential.getUserName() == null || credential.getPassword() == null) {
            return false;
        }
        return true;

    }

    /**
     * gets default credential instance
     */
    public static HostCredential getDefaultCredentials(String machineName) {
        HostCredential credential = new HostCredential();
        credential.setUserName(DEFAULT_USERNAME);
        credential.setPassword(DEFAULT_PASSWORD);
        credential.setDomain(DEFAULT_DOMAIN);
        credential.setMachineName(machineName);
        return credential;
    }

    /**
     * updates credential for group hosts
     *
     * @param credential
     *            {@link HostCredential} instance
     * @param criteria
     *            {@link Criteria} instance
     * @throws Exception
     */
    public void updateCredentialEntryForGroupHosts(HostCredential credential, Criteria criteria) throws Exception {
        DataObject dataObject = PersistenceHandler.getPersistence().get("HostDetails", criteria);
        Iterator<?> deviceRows = dataObject.getRows("HostDetails");
        while (deviceRows.hasNext()) {
            // The ID is cleared on every pass so a row without a credential gets a fresh entry
            // instead of reusing the ID set for the previous host. Each host ends up with its own
            // credential row, even though they all share the same values.
            credential.setCredentialID(null);
            Row deviceRow = (Row) deviceRows.next();
            Long credentialId = (Long) deviceRow.get("CREDENTIAL_ID");
            if (credentialId == null) {
                this.createNewCredentialEntry(credential);
            } else {
                credential.setCredentialID(credentialId);
                this.updateCredentialEntry(credential);
            }
            credentialId = credential.getCredentialID();
            deviceRow.set("CREDENTIAL_ID", credentialId);
            dataObject.updateRow(deviceRow);
        }
        // Host rows are changed in memory inside the loop and written back in one update after all
        // credential entries exist.
        PersistenceHandler.getPersistence().update(dataObject);
    }

    /**
     * get credential for host
     *
     * @param credentialId
     * @param deviceId
     * @param domainId
     * @param workGroupId
     * @return
     * @throws DataAccessException
     * @throws JSONException
     */
    public static HostCredential getCredential(Long credentialId, Long deviceId, Long domainId, Long workGroupId) throws DataAccessException, JSONException {

        // Lookup order is explicit ID, then device, then domain, then workgroup. Domain and
        // workgroup lookups return an empty HostCredential rather than null, so nothing after them
        // is tried once one of them runs.
        HostCredential credential = null;
        if (credentialId != null) {
            // getELACredential never returns null; a missing row gives an empty instance, so a
            // non-null credentialId stops the fallback chain even when no row matches.
            credential = HostCredentialHandler.getELACredential(credentialId);
        }
        if (credential == null && deviceId != null) {
            credential = HostCredentialHandler.getDeviceCredential(deviceId);
        }
        if (credential == null && domainId != null) {
            credential = HostCredentialHandler.getCredentialFromDomainID(domainId);
        }
        if (credential == null && workGroupId != null) {
            credential = HostCredentialHandler.getCredentialFromWrkGrupID(workGroupId);
        }
        return credential;
    }
}
