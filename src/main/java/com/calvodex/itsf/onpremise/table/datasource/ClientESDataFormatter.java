/*
 * Formats column metadata for a table data source: one shared instance turns JSON column
 * descriptions into FieldInfo columns, filters them against skip and allowed lists by field key,
 * and looks up a transformer per field. Transformer IDs are held in a static map keyed by field
 * ID. checkAndAddtransformerCache fills that map and getTransformer reads it, so a field gets a
 * transformer only after its ID has been cached. The map is shared by every caller in the JVM and
 * keeps the first ID stored for each field.
 */
package com.calvodex.itsf.onpremise.table.datasource;

import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.table.converter.DataConverter;
import com.calvodex.ads.fw.common.table.datasource.ClientAbstractFormatter;
import com.calvodex.itsf.common.table.datasource.FieldInfo;
import com.calvodex.itsf.onpremise.table.converter.FieldBasedTransformer;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientESDataFormatter extends ClientAbstractFormatter <FieldInfo<String>> 
{   
    /**
     * Thread-safe map from field ID to transformer ID; an entry is never replaced once set, so a
     * later, different transformer ID for the same field is ignored.
     */
    private static final Map<Long, Long> FIELD_TRANSFORMER_CACHE = new ConcurrentHashMap<>();
    private static final Logger LOGGER = Logger.getLogger(ClientESDataFormatter.class.getName());
    private static ClientESDataFormatter instance = null;   
    
    private ClientESDataFormatter()
    {
    }
    /**
     * Synchronized so that concurrent first calls create only one instance; every later call
     * returns that same object.
     */
    public synchronized static ClientESDataFormatter getInstance()
    {
        if (instance == null)
        {
            instance = new ClientESDataFormatter();
        }
        return instance;
    }
    @Override
    protected DataConverter<FieldInfo<String>, Object> getTransformer(FieldInfo<String> data, String uniqueID) 
    {    
        // Fields without an ID never get a transformer, since checkAndAddtransformerCache never
        // stores them either; uniqueID is not used in this lookup.
        Long transformer = data.getFieldID() != null ? FIELD_TRANSFORMER_CACHE.get(data.getFieldID()) : null;
        if(transformer != null)
        {
            try
            {
                return FieldBasedTransformer.getTransformer(transformer);
            }
            catch (BaseStatusCode exp)
            {
                // A BaseStatusCode from the lookup is only logged at fine level and the method
                // falls through to null, so callers see the same result as for an uncached field.
                LOGGER.fine("Exception in convertion method collection : "+exp);
            }
        }
        return null;
    }    
    @Override
    protected String getCustomResultKeyName(FieldInfo<String> data)
    {
        // Example: key "host" with type "logs" gives "logs_host"; with a null type the result is
        // just "host".
        if(data.getFieldType() != null)
        {
            return data.getFieldType()+"_"+data.getFieldKey();
        }
        else
        {
            return data.getFieldKey();
        }
    }

    @Override
    protected boolean checkAndAddtransformerCache(String uniqueID,FieldInfo<String> data, Long transformerID)
    {        
        // Stores only the first transformer ID seen for a field ID, and always returns true, even
        // when the field has no ID and nothing is stored.
        if (data.getFieldID() != null && !FIELD_TRANSFORMER_CACHE.containsKey(data.getFieldID()))
        {           
            FIELD_TRANSFORMER_CACHE.put(data.getFieldID(), transformerID);            
        }
        return true;
    }
    /**
     * @Note Converting the JsonObject as ColumnObject
     * @param singleObject schemaInforamtionObject
     * @return info - ColumnObject
     * @throws JSONException
     */
    @Override
    protected FieldInfo<String> getNewColumn(JSONObject singleObject) throws JSONException
    {
        FieldInfo<String> info = new FieldInfo<>();
        // getString throws JSONException when a key is absent or JSON null, so both COLUMNNAME and
        // COLUMN_TABLENAME must be present; the table name becomes the field type used as the
        // result-key prefix.
        info.setFieldKey(singleObject.getString("COLUMNNAME"));
        info.setFieldType(singleObject.getString("COLUMN_TABLENAME"));
        return info;
    }
    protected boolean isValidColumn(JSONObject singleObject) throws JSONException
    {
        // A column is valid only when COLUMNNAME exists, is not JSON null and is not an empty
        // string.
        if(!singleObject.isNull("COLUMNNAME") && !singleObject.getString("COLUMNNAME").isEmpty())
        {
            return true;
        }
        return false;
    }
    /**
     * @Note Fill the Dependent Columns named by the transformer's arguments
     * @param transformID
     * @param columnList 
     */
    @Deprecated 
    protected void fillDependentColumns(Long transformID, ArrayList<FieldInfo<String>> columnList) throws BaseStatusCode
    {
        // Adds a key-only FieldInfo for each String argument of the transformer that columnList
        // does not already hold by key; null and non-String arguments are skipped.
        DataConverter<FieldInfo<String>, Object> transformer = FieldBasedTransformer.getTransformer(transformID);
        Object[] columns = transformer.getArguments();
        if (columns != null)
        {
            for(Object col : columns)
            {
                if(col != null && col instanceof String)
                {
                    FieldInfo<String> fieldInfo = new FieldInfo<String>().setFieldKey((String)col);
                    if(!isContains(fieldInfo, columnList))
                    {
                        columnList.add(fieldInfo);
                    }
                }
            }
        }
    }
    @Override
    protected boolean verifySkipListAndAllowedList(FieldInfo<String> column,ArrayList<FieldInfo<String>> skipList, ArrayList<FieldInfo<String>> allowdList)
    {
        // Rejects a column found in the skip list, or missing from a given allowed list; a null
        // list turns that check off, while an empty allowed list rejects every column.
        if((skipList != null && isContains(column, skipList))
                || (allowdList != null && !isContains(column, allowdList)))
        {
            return false;
        }
        return true;
    }
    private boolean isContains(FieldInfo<String> column, ArrayList<FieldInfo<String>> list) 
    {
        for(FieldInfo<String> entry : list)
        {
            // Matching uses the field key alone, so the same key under two different field types
            // counts as a match.
            if(column.getFieldKey().equals(entry.getFieldKey()))
            {
                return true;
            }
        }
        return false;
    }
}
