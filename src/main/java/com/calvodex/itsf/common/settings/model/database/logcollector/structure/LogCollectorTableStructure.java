/*
 * Adjusts a table's structure for a log-collector request. When the request's PLATFORM value
 * resolves to the Linux platform, the COUNT column is removed from the column definitions. Every
 * other platform gets the structure back unchanged.
 */
package com.calvodex.itsf.common.settings.model.database.logcollector.structure;

import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.table.TableUniqueIdentifier;
import com.calvodex.ads.fw.common.table.structure.ClientTableStructureProviderImpl;
import com.calvodex.itsf.common.logcollection.logcollector.constants.LCPlatforms;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogCollectorTableStructure extends ClientTableStructureProviderImpl {

    @Override
    public JSONObject handleStructureModifications(TableUniqueIdentifier identifier, JSONObject structure) throws BaseStatusCode {
        JSONObject request = identifier.getRequest();
        try {
            String platform = request.getString("PLATFORM");
            LCPlatforms lcPlatform = LCPlatforms.getPlatform(platform);
            if(lcPlatform == LCPlatforms.LINUX) {
                // A new array is built instead of removing entries in place. It keeps every
                // definition except the one named COUNT, in the original order, so A, COUNT, B
                // becomes A, B.
                JSONArray columnDefinition = structure.getJSONArray("COLUMNDEFINITION");
                JSONArray modifiedColumnDefinition = new JSONArray();
                for (int i = 0; i < columnDefinition.length(); i++) {
                    if (!columnDefinition.getJSONObject(i).getString("COLUMNNAME").equals("COUNT"))
                        modifiedColumnDefinition.put(columnDefinition.getJSONObject(i));
                }
                structure.put("COLUMNDEFINITION", modifiedColumnDefinition);
            }
        } catch (JSONException e) {
            // A missing PLATFORM, COLUMNDEFINITION or COLUMNNAME key ends up here and is reported
            // as status code 7427.
            throw BaseStatusCode.getBaseStatusCode(7427);
        }
        return structure;
    }
}
