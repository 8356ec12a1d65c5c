package com.calvodex.itsf.common.alert.incident;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.db.DBHandler;
import com.calvodex.ads.fw.common.i18n.ADSResourceBundle;
import com.calvodex.ads.fw.common.incident.IncidentManagementConstants;
import com.calvodex.ads.fw.common.response.ResponseBuilder;
import com.calvodex.itsf.common.alert.constant.AlertType;
import com.calvodex.itsf.common.alert.util.AlertUtil;

import java.util.Iterator;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads and stores which alert profiles notify the configured incident management tool.
 */
public class IncidentDataProvider implements IncidentManagementConstants {

    private static final Logger LOGGER = Logger.getLogger(IncidentDataProvider.class.getName());

    /**
     * To get the configuration details
     *
     * @param responseBuilder {@link ResponseBuilder}
     * @param rb              {@link ADSResourceBundle}
     * @return the status of the action
     * @throws Exception if any error occurs
     */
    public static int getConfiguration(ResponseBuilder responseBuilder, ADSResourceBundle rb) throws Exception {
        JSONObject returnObject = new JSONObject();
        SelectQuery query = getSelectQuery();
        // No criteria is set, so every configured tool is fetched; only the first configuration
        // row and the first tool row are reported.
        query.setCriteria(null);
        DataObject obj = DBHandler.getPersistenceObject().get(query);
        if (obj != null && !obj.isEmpty() && obj.containsTable("ADSIncidentManagementCenter") && obj.containsTable("ADSIncidentToolConfiguration")) {
            Iterator<?> itr = obj.getRows("ADSIncidentToolConfiguration");
            Row toolRow = obj.getFirstRow("ADSIncidentManagementCenter");
            if (itr.hasNext()) {
                Row r = (Row) itr.next();

                String serverName = AlertUtil.getIncidentServerName((String) r.get("SERVER_NAME"));
                returnObject.put("INCIDENT_SELECTED", (String) (toolRow.get("TOOL_NAME")));
                returnObject.put("SELECTED_SERVER", serverName);
                // The cast unboxes CONNECTION_STATUS, so a null value throws a
                // NullPointerException.
                if ((Boolean) r.get("CONNECTION_STATUS")) {
                    returnObject.put("SERVER_STATUS", rb.getString("its.statuscode.displaytext.success"));
                } else {
                    returnObject.put("SERVER_STATUS", rb.getString("its.statuscode.displaytext.connectionfailed"));
                }
                returnObject.put("SELECTED_LABEL", (String) (toolRow.get("TOOL_DISPLAY_KEY")));
                responseBuilder.setResponse(returnObject);
                return 0;
            } else {
                // 7427 is returned both when no tool is configured and when a tool has no
                // configuration row.
                return 7427;
            }
        } else {
            return 7427;
        }
    }

    /**
     * To get Profile Details configured for the selected tool.
     *
     * @param reqJsonObject   {@link JSONObject}
     * @param responseBuilder {@link ResponseBuilder}
     * @param rb              {@link ADSResourceBundle}
     * @return the status of the action
     * @throws Exception if any error occurs
     */
    public static int getProfileDetails(final JSONObject reqJsonObject, final ResponseBuilder responseBuilder, ADSResourceBundle rb) throws Exception {
        JSONObject response = new JSONObject();
        String selectedTool = reqJsonObject.getString("INCIDENT_TOOL");
        // toolID is null when the tool name matches nothing, and the mapping query then compares
        // CONFIG_ID with null.
        Long toolID = getProductIDForTool(selectedTool);
        JSONArray resultArray = getAllProfiles(rb);
        JSONArray selectedArray = new JSONArray();
        DataObject doo = DBHandler.getPersistenceObject().get("ITSIncidentToProfileMapping",
                new Criteria(Column.getColumn("ITSIncidentToProfileMapping", "CONFIG_ID"), toolID, QueryConstants.EQUAL));

        Iterator<?> it = doo.getRows("ITSIncidentToProfileMapping");
        Row r = null;
        while (it.hasNext()) {
            r = (Row) it.next();
            // A NOTIFY_ALL row ends the scan, so any profile ids read before it stay in
            // SELECTED_PROFILE_LIST and the ones after it are skipped.
            if ((Boolean) r.get("NOTIFY_ALL")) {
                response.put("NOTIFY_ALL", true);
                break;
            }
            selectedArray.put((Long) r.get("ALERT_PROFILE_ID"));
        }
        response.put("PROFILE_LIST", resultArray);
        response.put("SELECTED_PROFILE_LIST", selectedArray);
        responseBuilder.setResponse(response);
        return 0;
    }

    /**
     * Gets all the profiles to be listed
     *
     * @param rb {@link ADSResourceBundle}
     * @return the list of profiles
     * @throws Exception if any error occurs
     */

    public static JSONArray getAllProfiles(ADSResourceBundle rb) throws Exception {
        JSONArray resultArray = new JSONArray();
        SelectQuery query = new SelectQueryImpl(Table.getTable("ITSAlertProfileConfigurations"));
        query.addSelectColumn(Column.getColumn("ITSAlertProfileConfigurations", "*"));
        // NOT_EQUAL excludes CORRELATION profiles, so only the other alert types can be mapped
        // to a tool.
        Criteria crit1 = new Criteria(Column.getColumn("ITSAlertProfileConfigurations", "ALERT_TYPE"), AlertType.CORRELATION, QueryConstants.NOT_EQUAL);

        query.setCriteria(crit1);
        DataObject obj = DBHandler.getPersistenceObject().get(query);
        if (obj != null && !obj.isEmpty()) {
            Iterator<?> itr = obj.getRows("ITSAlertProfileConfigurations");
            while (itr.hasNext()) {
                Row r = (Row) itr.next();
                JSONObject tempObject = new JSONObject();
                tempObject.put("NOTIF_ID", r.get("ALERT_PROFILE_ID"));
                Boolean isResolveNeeded = (Boolean) r.get("IS_TRANSLATION_NEEDED");
                String notifName = (String) r.get("ALERT_PROFILE_NAME");
                // When the translation flag is set, the stored name is an i18n key and is resolved
                // through the bundle; a null flag counts as false.
                if (isResolveNeeded != null && isResolveNeeded) {
                    notifName = rb.getString(notifName);
                }
                tempObject.put("NOTIF_NAME", notifName);
                // The severity value forms the icon class name; for example, severity 2 gives
                // "fw-icn-circle-2".
                tempObject.put("SEVERITY_ICON", getSeverityIcon(r.get("ALERT_SEVERITY").toString()));
                resultArray.put(tempObject);
            }
        }
        return resultArray;
    }

    /**
     * To save profile by tool id
     *
     * @param reqJsonObject   {@link JSONObject}
     * @param responseBuilder {@link ResponseBuilder}
     * @return the status of the action
     * @throws Exception if any error occurs
     */

    public static int saveProfileDetails(final JSONObject reqJsonObject, final ResponseBuilder responseBuilder) throws Exception {
        String selectedTool = reqJsonObject.getString("INCIDENT_TOOL");
        Long productID = getProductIDForTool(selectedTool);
        DataObject doo = DBHandler.getPersistenceObject().get("ITSIncidentToProfileMapping",
                new Criteria(Column.getColumn("ITSIncidentToProfileMapping", "CONFIG_ID"), productID, QueryConstants.EQUAL));
        // All existing mappings for the tool are removed first, so the saved set replaces the old
        // one rather than being merged with it.
        doo.deleteRows("ITSIncidentToProfileMapping", (Criteria) null);
        Row row = null;
        // NOTIFY_ALL selects notify-all only when its value is true. A single row with a null
        // profile id then stands for every profile.
        if (reqJsonObject.optBoolean("NOTIFY_ALL", false)) {
            row = new Row("ITSIncidentToProfileMapping");
            row.set("CONFIG_ID", productID);
            row.set("ALERT_PROFILE_ID", null);
            row.set("NOTIFY_ALL", true);
            doo.addRow(row);
        } else {
            // Without NOTIFY_ALL, LIST is required; getJSONArray throws if it is missing, and an
            // empty list leaves the tool with no mappings.
            JSONArray json = reqJsonObject.getJSONArray("LIST");
            for (int i = 0; i < json.length(); i++) {
                row = new Row("ITSIncidentToProfileMapping");
                row.set("CONFIG_ID", productID);
                row.set("ALERT_PROFILE_ID", json.getLong(i));
                doo.addRow(row);
            }
        }
        // One update applies the deletes and the inserts together.
        DBHandler.getPersistenceObject().update(doo);
        return 0;
    }

    private static String getSeverityIcon(String severity) {
        return "fw-icn-circle-" + severity;
    }

    /**
     * A private method to create SelectQuery to detect all the configurations added
     *
     * @return {@link SelectQuery}
     */
    private static SelectQuery getSelectQuery() {

        SelectQuery query = new SelectQueryImpl(Table.getTable("ADSIncidentManagementCenter"));
        query.addSelectColumn(Column.getColumn("ADSIncidentManagementCenter", "*"));
        query.addSelectColumn(Column.getColumn("ADSIncidentToolVsConfig", "*"));
        query.addSelectColumn(Column.getColumn("ADSIncidentToolConfiguration", "*"));
        // Both joins are inner joins, and every caller of this query relies on the tool, the link and
        // the configuration tables being present together.
        query.addJoin(new Join("ADSIncidentManagementCenter", "ADSIncidentToolVsConfig", new String[]{"TOOL_ID"}, new String[]{"TOOL_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ADSIncidentToolVsConfig", "ADSIncidentToolConfiguration", new String[]{"CONFIG_ID"}, new String[]{"CONFIG_ID"}, Join.INNER_JOIN));
        return query;
    }

    private static Long getProductIDForTool(String selectedTool) throws Exception {
        Long productID = null;
        SelectQuery toolQuery = getSelectQuery();
        toolQuery.setCriteria(new Criteria(Column.getColumn("ADSIncidentManagementCenter", "TOOL_NAME"), selectedTool, QueryConstants.EQUAL));
        DataObject toolObject = DBHandler.getPersistenceObject().get(toolQuery);
        if (toolObject != null && !toolObject.isEmpty() && toolObject.containsTable("ADSIncidentToolConfiguration")) {
            // When several configurations exist for the tool, only the first CONFIG_ID is used.
            productID = (Long) toolObject.getFirstValue("ADSIncidentToolConfiguration", "CONFIG_ID");
        }
        return productID;
    }
}
