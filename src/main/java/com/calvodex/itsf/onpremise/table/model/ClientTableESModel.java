/*
 * Table model that answers table requests from Elasticsearch data by supplying the ES request
 * handler and adapter. loadRequestHandler creates the request handler. loadAdapter creates the
 * adapter with the request's locale, time zone, date format and optional time range.
 * selectColumnsForTable gives the adapter its original and pseudo columns, and loadResult reads
 * one page from it and records the total count. These later methods cast their arguments to the ES
 * handler and adapter types, so any other handler or adapter fails with ClassCastException. The
 * remaining hooks are empty or return their input unchanged.
 */
package com.calvodex.itsf.onpremise.table.model;

import com.calvodex.ads.fw.common.client.request.handler.ClientRequestHandler;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.response.ResponseBuilder;
import com.calvodex.ads.fw.common.table.adapter.ClientTableDataAdapter;
import com.calvodex.ads.fw.common.table.model.ClientTableModel;
import com.calvodex.ads.fw.common.table.request.handler.BaseClientTableRequestHandler;
import com.calvodex.itsf.common.table.adapter.ClientTableIndexDataAdapter;
import com.calvodex.itsf.common.table.datasource.FieldInfo;
import com.calvodex.itsf.onpremise.table.adapter.ClientTableESDataAdapter;
import com.calvodex.itsf.onpremise.table.request.handler.ClientTableESRequestHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientTableESModel extends ClientTableModel
{
    /**
     * Adds nothing; the work is delegated unchanged to the base model.
     */
    @Override
    public void execute(ClientRequestHandler requestHandler, JSONObject requestJSON, ResponseBuilder responseBuilder) throws IOException 
    {
        super.execute(requestHandler, requestJSON, responseBuilder);
    }

    public BaseClientTableRequestHandler loadRequestHandler(JSONObject requestJSON, Locale locale) throws BaseStatusCode 
    {
        return new ClientTableESRequestHandler(requestJSON, locale);
    }

    public ClientTableDataAdapter loadAdapter(ClientRequestHandler requestHandler, BaseClientTableRequestHandler tableRequestHandler) throws BaseStatusCode 
    {                     
        ClientTableESRequestHandler tableHandler = (ClientTableESRequestHandler) tableRequestHandler;                
        // An anonymous subclass with an empty body, so it behaves exactly as
        // ClientTableESDataAdapter.
        ClientTableIndexDataAdapter tableDataAdapter = new ClientTableESDataAdapter(tableRequestHandler.getTableIdentifier(),requestHandler.getLocale(),requestHandler.getTimeZone(),requestHandler.getDateFormat())
        {            
        };                               
        Long startTime = null;
        Long endtTime = null;
        // A time missing from the request stays null, and the adapter is given null for it.
        if(tableRequestHandler.getOptLong("startTime",null) != null)
        {
            startTime = tableRequestHandler.getOptLong("startTime",null);
        }
        if(tableRequestHandler.getOptLong("endTime",null) != null)
        {
            endtTime = tableRequestHandler.getOptLong("endTime",null);
        }
        
        tableDataAdapter.setStartTime(startTime);
        tableDataAdapter.setEndTime(endtTime);
                
        return tableDataAdapter;
    }

    /**
     * Empty hook: no default criteria are added for this table.
     */
    protected void addDefaultCriteriaForTable(ClientRequestHandler requestHandler, ClientTableESRequestHandler tableRequestHandler, ClientTableIndexDataAdapter tableAdapter) throws JSONException, BaseStatusCode 
    {
    }

    public void selectColumnsForTable(ClientRequestHandler requestHandler, BaseClientTableRequestHandler tableRequestHandler, ClientTableDataAdapter tableDataAdapter) throws BaseStatusCode, JSONException
    {
        ClientTableESRequestHandler tableHandler = (ClientTableESRequestHandler) tableRequestHandler;
        ClientTableESDataAdapter tableAdapter = (ClientTableESDataAdapter) tableDataAdapter;
        // Expects the keys "original_columns" and "pseudo_columns"; a missing key passes null to
        // the matching setter.
        Map<String, ArrayList<FieldInfo<String>>> allColumns = tableHandler.getAllNOSQLColumns();
        tableAdapter.setFields(allColumns.get("original_columns"));
        tableAdapter.setDummyFields(allColumns.get("pseudo_columns"));
    }
    
    /**
     * Empty hook: the select query is left as built.
     */
    public void finalizeSelectQuery(ClientRequestHandler requestHandler, BaseClientTableRequestHandler tableRequestHandler, ClientTableDataAdapter tableDataAdapter, ResponseBuilder responseBuilder) 
    {
        
    }
    /**
     * Empty hook: the request query is left as built.
     */
    protected void finalizeRequestQuery(ClientRequestHandler requestHandler, ClientTableESRequestHandler tableRequestHandler, ClientTableIndexDataAdapter tableAdapter, ResponseBuilder responseBuilder) 
    {
        
    }

    public JSONArray loadResult(ClientRequestHandler requestHandler, BaseClientTableRequestHandler tableRequestHandler, ClientTableDataAdapter tableDataAdapter,ResponseBuilder responseBuilder) throws BaseStatusCode, JSONException 
    {
        ClientTableESRequestHandler tableHandler = (ClientTableESRequestHandler) tableRequestHandler;
        ClientTableESDataAdapter tableAdapter = (ClientTableESDataAdapter) tableDataAdapter;
        // Uses the time range stored on the adapter by loadAdapter and casts the start point to
        // int; the total count is read only after page has returned.
        JSONArray result = tableAdapter.page((int)tableHandler.getStartPoint(), tableHandler.getPageLength(),tableAdapter.getStartTime(),tableAdapter.getEndTime());
        responseBuilder.setTotalCount(tableAdapter.getTotalCount());
        return result;
    }

    /**
     * Returns the result array unchanged, with no post-processing.
     */
    protected JSONArray postProcessResult(JSONArray resultArray, ClientTableIndexDataAdapter tableAdapter, ClientRequestHandler requestHandler, ClientTableESRequestHandler tableRequestHandler) throws JSONException, BaseStatusCode
    {        
        return resultArray;
    }
    /**
     * Treats a request as an aggregation request when its AGGREGATION entry is non-null.
     */
    private boolean isAggregationRequest(ClientTableESRequestHandler requestHandler) throws BaseStatusCode 
    {
        return requestHandler.getJSONObject("AGGREGATION") != null;
    }
}
