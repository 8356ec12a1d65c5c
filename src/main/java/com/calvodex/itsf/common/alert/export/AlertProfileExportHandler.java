/*
 * Serialises selected alert profiles into an indented XML document written to a caller-supplied
 * stream. exportAlertProfile first rejects ids that checkProfilesBeforeExport disallows. It then
 * fetches all profiles and their related rows with one joined query and builds one Alert element
 * per id by filtering that in-memory DataObject. Each Alert holds its scalar settings as
 * attributes, criteria and additional settings as child elements, and mail settings as a Mail
 * element. It ends with placeholder Sources and SourceGroups elements for the user to fill in.
 */
package com.calvodex.itsf.common.alert.export;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.db.DBHandler;
import com.calvodex.ads.fw.common.i18n.ADSResourceBundle;
import com.calvodex.ads.fw.common.i18n.I18N;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.alert.util.AlertUtil;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AlertProfileExportHandler {
    /**
     * alertProfiles holds profile ids as longs; userId is not read here. Alerts are emitted in
     * array order, and a repeated id yields a repeated Alert element.
     */
    public static void exportAlertProfile(JSONArray alertProfiles, ByteArrayOutputStream outputStream,Long userId, Locale locale) throws Exception {
        ADSResourceBundle resourceBundle = I18N.getInstance().getBundle(locale);
        // Validation runs before any query, so a disallowed id aborts the export with nothing
        // written to outputStream.
        checkProfilesBeforeExport(alertProfiles);
        int alertProfileCount = alertProfiles.length();
        // The ids are copied into a Long array because the IN criteria below takes an array of
        // values.
        Long alertProfileArr[] = new Long[alertProfiles.length()];
        for(int i=0; i < alertProfiles.length(); ++i){
            alertProfileArr[i] = alertProfiles.getLong(i);
        }
        Document xmlDoc = getXmlDocumentBuilder().newDocument();
        Element rootElement = xmlDoc.createElement("Alerts");
        xmlDoc.appendChild(rootElement);
        // The left join adds the notification type name for each mapping row to the same
        // DataObject, so the loop below never queries the database again.
        SelectQuery alertXmlQuery = AlertUtil.getAlertTablesSelectQuery();
        alertXmlQuery.addJoin(new Join("ITSAlertToAvailableNotificationMapping","ITSAvailableNotificationTypes", new String[]{"NOTIFICATION_TYPE_ID"}, new String[]{"NOTIFICATION_TYPE_ID"}, Join.LEFT_JOIN));
        alertXmlQuery.setCriteria(new Criteria(Column.getColumn("ITSAlertProfileConfigurations", "ALERT_PROFILE_ID"), alertProfileArr, QueryConstants.IN));
        DataObject alertXmlObj = DBHandler.getPersistenceObject().get(alertXmlQuery);
        for(int i=0; i < alertProfileCount; ++i){
            Long alertProfileId = alertProfileArr[i];
            Element alert = xmlDoc.createElement("Alert");
            Criteria alertProfileCriteria = new Criteria(Column.getColumn("ITSAlertProfileConfigurations", "ALERT_PROFILE_ID"), alertProfileId, QueryConstants.EQUAL);
            // This lookup filters the already-fetched DataObject rather than issuing a new query.
            Row profileConfigRow = alertXmlObj.getRow("ITSAlertProfileConfigurations", alertProfileCriteria);
            String alertName = profileConfigRow.get("ALERT_PROFILE_NAME").toString();
            // When the flag is set, the stored name is treated as a key into the caller's locale
            // bundle, and the translated text becomes the Name attribute.
            if((Boolean)profileConfigRow.get("IS_TRANSLATION_NEEDED")) {
                alertName = resourceBundle.getString(alertName);
            }
            Object occ = profileConfigRow.get("NO_OF_OCCURRENCE");
            Object thr = profileConfigRow.get("THRESHOLD_INTERVAL");
            Object trig = profileConfigRow.get("TRIGGER_TIME_RANGE");
            alert.setAttribute("Name", alertName);
            alert.setAttribute("TYPE", profileConfigRow.get("ALERT_TYPE").toString());
            // Null occurrence, interval and trigger-range values are written as "0", so these
            // attributes are always present. For example, occ null gives "0" and occ 5 gives "5".
            alert.setAttribute("NOOFOCCURRENCE", occ != null ? occ.toString() : "0");
            alert.setAttribute("NOTIFINTERVAL", thr != null ? thr.toString() : "0");
            alert.setAttribute("STATUS", profileConfigRow.get("IS_ENABLED").toString());
            alert.setAttribute("CRITICALITY", profileConfigRow.get("ALERT_SEVERITY").toString());
            alert.setAttribute("TRIGGERTIME", trig != null ? trig.toString() : "0");
            rootElement.appendChild(alert);
            Criteria expressionCriteria = new Criteria(Column.getColumn("ITSAlertVsCriteriaExpressionsMapping", "ALERT_PROFILE_ID"), alertProfileId, QueryConstants.EQUAL);
            // Each expression becomes a child element named by EXPRESSION_NAME with
            // EXPRESSION_VALUE as its text: name X with value Y gives <X>Y</X>. The name must be a
            // legal XML element name, or createElement throws a DOMException.
            Iterator criteriaIt = alertXmlObj.getRows("ITSAlertCriteriaExpressions", expressionCriteria);
            while(criteriaIt.hasNext()){
                Row criteriaRow = (Row) criteriaIt.next();
                String criteriaName = criteriaRow.get("EXPRESSION_NAME").toString();
                String criteriaValue = criteriaRow.get("EXPRESSION_VALUE").toString();
                Element constraint = xmlDoc.createElement(criteriaName);
                constraint.appendChild(xmlDoc.createTextNode(criteriaValue));
                alert.appendChild(constraint);
            }
            // Additional configuration rows use the same name-to-element pattern and are appended
            // after the criteria elements.
            Iterator addnlConf = alertXmlObj.getRows("ITSAlertProfileAdditionalConfigurations", alertProfileCriteria);
            while(addnlConf.hasNext()){
                Row addnlConfRow = (Row) addnlConf.next();
                String confName = addnlConfRow.get("CONFIGURATION_NAME").toString();
                String confValue = addnlConfRow.get("CONFIGURATION_VALUE").toString();
                Element constraint = xmlDoc.createElement(confName);
                constraint.appendChild(xmlDoc.createTextNode(confValue));
                alert.appendChild(constraint);
            }
            // Each notification mapping of the profile is matched to its joined type row. Only the
            // MAIL type produces output; other types add nothing.
            Iterator nfMap = alertXmlObj.getRows("ITSAlertToAvailableNotificationMapping", alertProfileCriteria);
            while(nfMap.hasNext()){
                Row nfMapRow = (Row) nfMap.next();
                Criteria availableTypeCriteria = new Criteria(Column.getColumn("ITSAvailableNotificationTypes", "NOTIFICATION_TYPE_ID"), nfMapRow.get("NOTIFICATION_TYPE_ID"), QueryConstants.EQUAL);
                Row nfTypeRow = alertXmlObj.getRow("ITSAvailableNotificationTypes", availableTypeCriteria);
                Criteria notfnCriteria = new Criteria(Column.getColumn("ITSAlertToAvailableNotificationMapping", "ALERT_PROFILE_ID"), alertProfileId, QueryConstants.EQUAL);
                if(nfTypeRow.get("NOTIFICATION_TYPE").toString().equalsIgnoreCase("MAIL")) {
                    // Configuration values are selected by profile id, not by mapping, and each
                    // becomes a Mail attribute. A repeated configuration name overwrites the
                    // earlier attribute value.
                    Iterator nfConf = alertXmlObj.getRows("ITSAlertNotificationConfigurationValues", notfnCriteria);
                    Element mail = xmlDoc.createElement("Mail");
                    while (nfConf.hasNext()) {
                        Row nfConfRow = (Row) nfConf.next();
                        String confName = nfConfRow.get("CONFIGURATION_NAME").toString();
                        String confValue = nfConfRow.get("CONFIGURATION_VALUE").toString();
                        mail.setAttribute(confName, confValue);
                    }
                    alert.appendChild(mail);
                }
            }
            // Every alert ends with instructional text for sources and source groups, to be
            // replaced by hand.
            Comment com1 = xmlDoc.createComment("Enter Source Names or Source Group Names here");
            alert.appendChild(com1);
            Element source = xmlDoc.createElement("Sources");
            source.appendChild(xmlDoc.createTextNode("Enter Source Names Here separated by comma"));
            alert.appendChild(source);
            Element sourceGroup = xmlDoc.createElement("SourceGroups");
            sourceGroup.appendChild(xmlDoc.createTextNode("Enter Source Group Names Here separated by comma"));
            alert.appendChild(sourceGroup);
        }
        // The document is written only after every alert is built, so an exception while building
        // leaves outputStream untouched.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        StreamResult result = new StreamResult(outputStream);
        DOMSource source = new DOMSource(xmlDoc);
        transformer.transform(source, result);
    }
    /**
     * Only newDocument is called on this builder, so the parsing flags set here have no effect on
     * the export.
     */
    private static DocumentBuilder getXmlDocumentBuilder() throws Exception {
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        docFactory.setValidating(false);
        docFactory.setIgnoringElementContentWhitespace(true);
        docFactory.setNamespaceAware(true);
        docFactory.setIgnoringComments(false);
        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
        return docBuilder;
    }

    /**
     * For each id in array order, the checks run as correlation profile, then default alert
     * profile, then default threat. The first match throws its own status code and stops the whole
     * check.
     */
    private static void checkProfilesBeforeExport(JSONArray alertProfileArr) throws BaseStatusCode, JSONException {
        for (int i = 0; i < alertProfileArr.length(); i++) {
            try {
                if (AlertUtil.isCorrelationProfile(alertProfileArr.getLong(i))) {
                    throw BaseStatusCode.getBaseStatusCode(1002000);
                }

                if (AlertUtil.isDefaultAlertProfile(alertProfileArr.getLong(i))) {
                    throw BaseStatusCode.getBaseStatusCode(1002001);
                }

                if (AlertUtil.isDefaultThreat(alertProfileArr.getLong(i))) {
                    throw BaseStatusCode.getBaseStatusCode(1002002);
                }
            }catch (DataAccessException dae) {
                throw BaseStatusCode.getBaseStatusCode(7429);
            }
        }
    }
}
