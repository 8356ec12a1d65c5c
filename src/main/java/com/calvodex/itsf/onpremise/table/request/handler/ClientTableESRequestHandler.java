/*
 * Reads paging parameters from a client table request's JSON and looks up the table's column
 * metadata through the shared ClientESDataFormatter instance. The constructor sets the start
 * offset and page length once, and both column methods look up the table by the inherited
 * tableUniqueIdentifier.
 */
package com.calvodex.itsf.onpremise.table.request.handler;

import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.table.request.handler.BaseClientTableRequestHandler;
import com.calvodex.itsf.common.table.datasource.FieldInfo;
import com.calvodex.itsf.onpremise.table.datasource.ClientESDataFormatter;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ClientTableESRequestHandler extends BaseClientTableRequestHandler {

    private int pageLength = 0;
    /**
     * -1 marks a request with no STARTFROM value.
     */
    private long startPoint = -1;
    private ArrayList<FieldInfo<String>> indexColumns = null;

    public ClientTableESRequestHandler(JSONObject request, Locale locale) throws BaseStatusCode {
        super(request, locale);
        try {
            startPoint = reqJsonObject.optLong("STARTFROM", -1);
            // PAGE_LENGTH wins when both keys are present: {"PAGE_LENGTH":20,"LIMIT":50} gives 20,
            // {"LIMIT":50} gives 50, and neither gives 0.
            if (reqJsonObject.has("PAGE_LENGTH")) {
                pageLength = reqJsonObject.optInt("PAGE_LENGTH", 0);
            } else {
                pageLength = reqJsonObject.optInt("LIMIT", 0);
            }
        } catch (Exception exp) {
            throw BaseStatusCode.getBaseStatusCode(7427);
        }
    }

    public int getPageLength() {
        return pageLength;
    }

    public void setPageLength(int pageLength) {
        this.pageLength = pageLength;
    }

    public long getStartPoint() {
        return startPoint;
    }

    public ArrayList<FieldInfo<String>> getNOSQLColumnList() throws BaseStatusCode {
        // With indexColumns unset the one-argument overload is used; otherwise the list is passed
        // as well.
        if (indexColumns == null) {
            return ClientESDataFormatter.getInstance().getColumnList(tableUniqueIdentifier);
        }
        return ClientESDataFormatter.getInstance().getColumnList(tableUniqueIdentifier, indexColumns);
    }

    public Map<String, ArrayList<FieldInfo<String>>> getAllNOSQLColumns() throws BaseStatusCode {
        // Same choice as getNOSQLColumnList, but the result maps keys to column lists.
        if (indexColumns == null) {
            return ClientESDataFormatter.getInstance().getAllColumns(tableUniqueIdentifier);
        }
        return ClientESDataFormatter.getInstance().getAllColumns(tableUniqueIdentifier, indexColumns);
    }
}
