/*
 * Imports alert profiles from an uploaded XML document whose root is Alerts and whose Alert
 * elements carry the profile settings as attributes and child tags. Names listed in
 * failedImportedAlertProfiles mark existing profiles that should be deleted and re-created instead
 * of reported as duplicates. The flow runs in two passes. The first parses every Alert into an
 * AlertProfile and collects duplicate names, and the second persists the collected profiles only
 * if no duplicates were found. The returned JSONObject carries a status string plus optional flags
 * and name lists for the caller to inspect.
 */
package com.calvodex.itsf.common.alert.export;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.calvodex.ads.fw.common.db.DBHandler;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.alert.configuration.AlertProfile;
import com.calvodex.itsf.common.alert.constant.AlertType;
import com.calvodex.itsf.common.alert.data.provider.AlertProfileDataRetriever;
import com.calvodex.itsf.common.alert.handler.AlertProfileDBHandler;
import com.calvodex.itsf.common.alert.util.AlertUtil;
import com.calvodex.itsf.common.util.JSONUtil;
import com.calvodex.itsf.common.util.StringUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AlertProfileImportHandler {

    /**
     * A name is rejected if find() locates even one character of this class anywhere in it, not
     * just when the whole name matches.
     */
    private static final Pattern ALERT_NAME_CHECK_PATTERN = Pattern.compile("[@#*()&=+}|><\\\\$-/:-?{-~!\"^_`\\[\\]]");
    /**
     * Exclusive upper bound on name length: a 249-character name passes, and a 250-character one
     * is rejected by the >= check.
     */
    private static final int ALERT_PROFILE_NAME_LENGTH = 250;
    private static final Logger LOGGER = Logger.getLogger(AlertProfileImportHandler.class.getName());

    /**
     * Method used to import alert profiles.
     *
     * @param stream
     * @param userId
     * @param failedImportedAlertProfiles
     * @return JSONObject - status of the import operation
     * @throws Exception
     */
    public static JSONObject importAlertProfile(InputStream stream, long userId, String failedImportedAlertProfiles) throws Exception {
        // Status starts as "false" and is turned into "true" only at the end if no branch set
        // another value, so "duplicate" and "knownError" survive to the caller.
        JSONObject returnObj = new JSONObject();
        List<String> failedReports = new ArrayList();
        // Only the whole string is trimmed before splitting, so entries are matched exactly as
        // split: "A,B" gives [A, B], while "A, B" gives [A, " B"].
        if (StringUtil.isNotNullAndNotEmpty(failedImportedAlertProfiles)) {
            failedImportedAlertProfiles = failedImportedAlertProfiles.trim();
            String failedReportsArray[] = failedImportedAlertProfiles.split(",");
            for (int index = 0; index < failedReportsArray.length; index++) {
                failedReports.add(failedReportsArray[index]);
            }
        }
        // Read once and used twice: it is passed to deleteAlert, and it decides whether a failed
        // delete counts as access denied.
        boolean isAlertAdmin = AlertProfileDataRetriever.getAlertAdapter().isAlertAdmin(userId);
        returnObj.put("status", "false");
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        try {
            // DOCTYPE declarations are disallowed and XInclude and entity expansion are turned
            // off; if the factory rejects any of these settings, the method returns with status
            // "false" before the stream is read.
            documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            documentBuilderFactory.setXIncludeAware(false);
            documentBuilderFactory.setExpandEntityReferences(false);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while preventing external entity : ", e);
            return returnObj;
        }
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        // Parse errors are not caught here and reach the caller as exceptions.
        Document document = documentBuilder.parse(stream);
        document.getDocumentElement().normalize();
        String rootNode = document.getDocumentElement().getNodeName();
        // Any other root element skips all processing, and the final check then reports status
        // "true" with nothing imported.
        if ("Alerts".equals(rootNode)) {
            JSONArray missedAlerts = new JSONArray();
            NodeList alertList = document.getElementsByTagName("Alert");
            int alertCount = alertList.getLength();
            String name = "";
            String status = "";
            String type = "";
            String criticality = "";
            // Profiles are only collected in this loop; nothing is written until after the
            // duplicate check below, so an early return leaves the database untouched.
            ArrayList<AlertProfile> alertProfileArrayList = new ArrayList();
            for (int i = 0; i < alertCount; i++) {
                Node alertNode = alertList.item(i);
                if (alertNode.getNodeType() == Node.ELEMENT_NODE) {
                    NamedNodeMap alertAttr = alertNode.getAttributes();
                    // An invalid name returns a fresh object holding only status "invalidname",
                    // discarding flags already set on returnObj, and no profile from this file is
                    // saved.
                    name = alertAttr.getNamedItem("Name").getNodeValue();
                    if (isNotValidAlertName(name)) {
                        JSONObject retObj = new JSONObject();
                        retObj.put("status", "invalidname");
                        return retObj;
                    }
                    status = alertAttr.getNamedItem("STATUS").getNodeValue();
                    type = alertAttr.getNamedItem("TYPE").getNodeValue();
                    criticality = alertAttr.getNamedItem("CRITICALITY").getNodeValue();
                    // A null id means no profile with this name exists yet; a non-null id makes
                    // the alert an existing one unless the delete below clears it.
                    Long alertProfileId = AlertUtil.getAlertProfileId(name);
                    boolean delAlert = false;
                    // Replacement branch: the name was listed by the caller and a profile with
                    // that name exists.
                    if (failedReports != null && failedReports.contains(name) && alertProfileId != null) {
                        // Default threats, correlation profiles and default alert profiles are not
                        // replaced; the flag is raised and this alert is skipped.
                        if (AlertUtil.isDefaultThreat(alertProfileId) || AlertUtil.isCorrelationProfile(alertProfileId) || AlertUtil.isDefaultAlertProfile(alertProfileId)) {
                            returnObj.put("invalidAlerts", true);
                            continue;
                        }
                        boolean isDeleted = AlertProfileDBHandler.getInstance().deleteAlert(alertProfileId.toString(), userId, isAlertAdmin);
                        // A failed delete for a non-admin user skips the alert with an
                        // access-denied flag; for an admin it falls through.
                        if (!isDeleted && !isAlertAdmin) {
                            returnObj.put("userAccessDenied", true);
                            continue;
                        }
                        // Only a successful delete clears the id so the alert is re-created. An
                        // admin whose delete failed keeps the id, so the alert counts as existing,
                        // yet delAlert keeps it out of the duplicate list.
                        if (isDeleted) {
                            alertProfileId = null;
                        }
                        delAlert = true;
                    }
                    boolean isAlertProfileExists = false;
                    if (alertProfileId != null) {
                        isAlertProfileExists = true;
                    }
                    if (!isAlertProfileExists) {
                        JSONObject alertDetails = new JSONObject();
                        alertDetails.put("ALERT_PROFILE_NAME", name.trim());
                        alertDetails.put("ALERT_SEVERITY", criticality);
                        alertDetails.put("ALERT_TYPE", type);
                        // Boolean.valueOf gives true only for "true" in any letter case; any other
                        // STATUS value yields a disabled profile.
                        alertDetails.put("IS_ENABLED", Boolean.valueOf(status));
                        alertDetails.put("IS_IMPORT_REQUEST", Boolean.TRUE);
                        NodeList alertChildList = alertNode.getChildNodes();
                        int alertChildListLength = alertChildList.getLength();
                        for (int j = 0; j < alertChildListLength; j++) {
                            Node alertTag = alertChildList.item(j);
                            if (alertTag.getNodeType() == Node.ELEMENT_NODE) {
                                String tagName = alertTag.getNodeName();
                                String nodeValue = null;
                                // Tags without children keep a null value and are still handled,
                                // which lets Mail be read purely from its attributes; text that is
                                // empty or exactly "{}" (in any case) drops the tag.
                                if (alertTag.hasChildNodes()) {
                                    nodeValue = alertTag.getFirstChild().getNodeValue();
                                    if (nodeValue == null || nodeValue.isEmpty() || nodeValue.equalsIgnoreCase("{}")) {
                                        continue;
                                    }
                                }
                                // Created anew for every tag, so only a FormatMessage tag fills
                                // it, and a later FormatMessage tag replaces the earlier
                                // ADDITIONAL_CONFIGURATIONS value.
                                JSONObject additionalConfiguration = new JSONObject();
                                if (tagName.equals("jsonAlertCustomCriteria")) {
                                    alertDetails.put("ALERT_CUSTOM_CRITERIA", nodeValue);
                                } else if (tagName.equals("jsonAlertCriteria")) {
                                    alertDetails.put("ALERT_CRITERIA", nodeValue);
                                } else if (tagName.equals("jsonAlertText")) {
                                    alertDetails.put("ALERT_CRITERIA_TEXT", nodeValue);
                                } else if (tagName.equalsIgnoreCase("FormatMessage")) {
                                    additionalConfiguration.put("formatMessage", nodeValue);
                                } else if (tagName.equals("Mail")) {
                                    NamedNodeMap mailSettings = alertTag.getAttributes();
                                    // All four mail attributes are read; blank ones are left out
                                    // of the notification, while NOTIFICATION_TYPE is set
                                    // regardless.
                                    String toAddress = mailSettings.getNamedItem("TO_MAIL_ADDRESS").getNodeValue();
                                    String subject = mailSettings.getNamedItem("MAIL_SUBJECT").getNodeValue();
                                    String content = mailSettings.getNamedItem("MAIL_CONTENT").getNodeValue();
                                    String contentPlain = mailSettings.getNamedItem("MAIL_CONTENT_PLAIN").getNodeValue();
                                    JSONObject notificationDetails = new JSONObject();
                                    notificationDetails.put("NOTIFICATION_TYPE", "MAIL");
                                    if (toAddress != null && !toAddress.isEmpty()) {
                                        notificationDetails.put("TO_MAIL_ADDRESS", toAddress);
                                    }
                                    if (subject != null && !subject.isEmpty()) {
                                        notificationDetails.put("MAIL_SUBJECT", subject);
                                    }
                                    if (content != null && !content.isEmpty()) {
                                        notificationDetails.put("MAIL_CONTENT", content);
                                    }
                                    if (contentPlain != null && !contentPlain.isEmpty()) {
                                        notificationDetails.put("MAIL_CONTENT_PLAIN", contentPlain);
                                    }
                                    JSONArray notificationArray = new JSONArray();
                                    notificationArray.put(notificationDetails);
                                    // Stored as the string form of a one-element array; a second
                                    // Mail tag overwrites the first.
                                    alertDetails.put("NOTIFICATION_DETAILS", notificationArray.toString());
                                } else if (tagName.equals("Sources")) {
                                    // Placeholder text or a null value yields an empty array, and
                                    // the key is then left unset.
                                    JSONArray sources = getSourcesArray(nodeValue);
                                    if (sources.length() > 0) {
                                        alertDetails.put("SELECTED_SOURCES", sources.toString());
                                    }
                                } else if (tagName.equals("SourceGroups")) {
                                    JSONArray sourceGroups = getSourcesArray(nodeValue);
                                    if (sourceGroups.length() > 0) {
                                        alertDetails.put("SELECTED_SOURCE_GROUPS", sourceGroups.toString());
                                    }
                                }
                                if (additionalConfiguration.length() > 0) {
                                    alertDetails.put("ADDITIONAL_CONFIGURATIONS", additionalConfiguration.toString());
                                }
                            }
                        }
                        // Custom alerts get "{}" for both criteria fields, replacing any values
                        // read from jsonAlertCriteria or jsonAlertText.
                        if (AlertType.getAlertType(type).equals(AlertType.CUSTOM)) {
                            alertDetails.put("ALERT_CRITERIA", "{}");
                            alertDetails.put("ALERT_CRITERIA_TEXT", "{}");
                        }
                        alertProfileArrayList.add(new AlertProfile(alertDetails, Long.valueOf(userId)));
                    } else if (failedReports.isEmpty() && !delAlert) {
                        missedAlerts.put(name);
                    }
                }
            }
            // Any duplicate stops the import before persistence, returning status "duplicate" with
            // the names, so no profile from this file is added.
            if (missedAlerts != null && missedAlerts.length() > 0) {
                returnObj.put("status", "duplicate");
                returnObj.put("duplicateAlerts", missedAlerts);
                return returnObj;
            }
            Persistence persistence = DBHandler.getPersistenceObject();
            JSONArray missedToImportProfiles = new JSONArray();
            // Profiles are added one at a time. A profile failing isValidAlertProfile is skipped
            // without a report. A BaseStatusCode records the name and error and the loop
            // continues, so profiles added earlier stay added.
            for (AlertProfile alertProfile : alertProfileArrayList) {
                DataObject newDataObject = persistence.constructDataObject();
                try {
                    if (AlertUtil.isValidAlertProfile(alertProfile)) {
                        AlertProfileDBHandler.getInstance().createNewAlertProfile(alertProfile, newDataObject);
                        persistence.add(newDataObject);
                    }
                } catch (BaseStatusCode bsc) {
                    missedToImportProfiles.put(alertProfile.getAlertProfileName());
                    returnObj.put("status", "knownError");
                    returnObj.put("responseError", bsc);
                    returnObj.put("failedProfiles", missedToImportProfiles);
                }
            }
        }
        // Only an untouched "false" becomes "true"; the flags invalidAlerts and userAccessDenied
        // can accompany a "true" status.
        if (returnObj.getString("status").equalsIgnoreCase("false")) {
            returnObj.put("status", "true");
        }
        return returnObj;
    }

    /**
     * Method used to check the profile name is valid.
     *
     * @param name
     * @return boolean
     */
    private static boolean isNotValidAlertName(String name) {
        // Null or empty names are treated as invalid.
        if (StringUtil.isNullOrEmpty(name)) {
            return true;
        }
        // Example: a name of exactly 250 characters returns true here.
        if (name.length() >= ALERT_PROFILE_NAME_LENGTH) {
            return true;
        }
        Matcher matcher = ALERT_NAME_CHECK_PATTERN.matcher(name);
        return matcher.find();
    }

    /**
     * Method used to get log sources as Json array.
     *
     * @param sourceValue
     * @return JSONArray
     */
    private static JSONArray getSourcesArray(String sourceValue) {
        // The two comparisons ignore case and match the placeholder prompts exactly; any other
        // non-null text is split.
        if (sourceValue != null && !sourceValue.equalsIgnoreCase("Enter Source Names Here separated by comma") && !sourceValue.equalsIgnoreCase("Enter Source Group Names Here separated by comma")) {
            // Commas with any surrounding whitespace are separators, so "h1 , h2,h3" becomes [h1,
            // h2, h3]; leading or trailing spaces of the whole value are kept.
            String[] sources = sourceValue.split("\\s*,\\s*");
            return JSONUtil.stringArrayToJSONArray(sources);
        }
        return new JSONArray();
    }
}
