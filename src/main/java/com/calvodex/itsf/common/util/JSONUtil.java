package com.calvodex.itsf.common.util;

import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper methods for converting between JSON objects, JSON arrays, Java arrays, lists and rows.
 **/

public class JSONUtil {

	/**
	 * Returns null, not "", for a null or empty array.
	 */
	public static String jsonArrayToString(JSONArray attributeList) throws JSONException {
		if(attributeList == null || attributeList.length() == 0)
			return null;
    	
    	StringBuffer buffer = new StringBuffer();
    	for(int i=0;i<attributeList.length();i++) {
			if (attributeList.get(i) == null || attributeList.getString(i).isEmpty()) {
				continue;
    		}
    		// Only the last index drops the comma, so skipping a blank last element leaves a
    		// trailing comma: ["a","b",""] gives "a,b,".
    		if(i == attributeList.length()-1) {
        		buffer.append(attributeList.get(i));
        	} else {
        		buffer.append(attributeList.get(i)).append(",");
        	}
        	
    	}
    	return buffer.toString();
    	
    }

	/**
	 * Converts CalvoDex Row type to JSONObject
	 * @param row Row
	 * @return JSONObject
	 * @throws JSONException
	 */
	public static JSONObject rowToJSON(Row row) throws JSONException {
		JSONObject obj = new JSONObject();
		for(Object columnObject: row.getColumns()){
			String column = String.valueOf(columnObject);
			obj.put(column, row.get(column));
		}
		return obj;
	}
	
	/**
	 * Converts jsonArray to long array
	 * @param jsonArray JSONArray
	 * @return Long[]
	 * @throws JSONException
	 */
	public static Long[] toLongArray(JSONArray jsonArray) throws JSONException {
		Long[] array = new Long[jsonArray.length()];
		for (int i = 0; i < jsonArray.length(); i++) {
			array[i] = jsonArray.getLong(i);
		}
		return array;
	}
	
	/**
	 * Converts jsonArray to string array
	 * @param jsonArray JSONArray
	 * @return String[]
	 * @throws JSONException
	 */
	public static String[] toStringArray(JSONArray jsonArray) throws JSONException {
		String[] array = new String[jsonArray.length()];
		for (int i = 0; i < jsonArray.length(); i++) {
			array[i] = jsonArray.getString(i);
		}
		return array;
	}
	
	/**
	 * Retrieves JSONObject Keys to long array
	 * @param json
	 * @return Long[]
	 * @throws JSONException
	 */
	public static Long[] keysToLongArray(JSONObject json) throws JSONException {
		Iterator<String> itr = json.keys();
    	// Sized by key count; a key that is not numeric throws NumberFormatException.
    	Long[] array = new Long[json.length()];
    	int i = 0;
		while (itr.hasNext()) {
			array[i++] = Long.valueOf(itr.next());
		}
		return array;
	}
	
	/**
	 * Retrieves JSONObject Keys to String array
	 * @param json
	 * @return String[]
	 */
	public static String[] keysToStringArray(JSONObject json) {
		Iterator<String> itr = json.keys();
    	String[] array = new String[json.length()];
    	int i = 0;
		while (itr.hasNext()) {
			array[i++] = itr.next();
		}
		return array;
	}
	
	/**
	 * Converts jsonArray to list
	 * @param jsonArray JSONArray
	 * @return List&lt;String>
	 */
	public static List<String> toList(JSONArray jsonArray) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < jsonArray.length(); i++) {
			// optString gives "" for JSON null values, so the list keeps the same length.
			list.add(jsonArray.optString(i));
		}
		return list;
	}
	
	/**
	 * Converts list to string array
	 * @param list List&lt;String>
	 * @return String[]
	 */
	public static String[] listToStringArray(List<String> list) {
		String[] sArray = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			sArray[i] = list.get(i);
		}
		return sArray;
	}
	
	/**
	 * Checks whether JSONObject is empty or not
	 * @param jsonObj
	 * @return boolean
	 */
	public static boolean isEmpty(JSONObject jsonObj) {
		if( jsonObj == null || jsonObj.length() <= 0){
			return true;
		}
		return false;
	}
	
	/**
	 * Checks whether JSONArray is empty or not
	 * @param jsonArr
	 * @return boolean
	 */
	public static boolean isEmpty(JSONArray jsonArr) {
		if( jsonArr == null || jsonArr.length() <= 0){
			return true;
		}
		return false;
	}
	
	/**
	 * @param longArray
	 * @return JSONArray
	 */
	public static JSONArray longArrayToJsonArray(Long[] longArray) {
		JSONArray ret = new JSONArray();
	    for (Long temp : longArray) {
	      ret.put(temp);
	    }
	    return ret;
	}
	
	/**
	 * @param longArray
	 * @return JSONArray
	 */
	public static JSONArray longListToJsonArray(List<Long> longArray) {
		JSONArray ret = new JSONArray();
	    for (Long temp : longArray) {
	      ret.put(temp);
	    }
	    return ret;
	}
	
	/**
	 * Merges target JSONArray to source JSONArray. Appends target to the end of source JSONArray
	 * @param source JSONArray
	 * @param target JSONArray
	 * @throws JSONException
	 */
	public static void mergeJsonArray(JSONArray source, JSONArray target) throws JSONException {
		for(int i=0; i<target.length(); i++) {
			source.put(target.get(i));
		}
	}
	

	/**
     * Convert String Array to JSONArray
     * @param in Array to convert
     * @return JSONArray
     */
    public static JSONArray stringArrayToJSONArray(String[] in) {
        JSONArray out = new JSONArray();
        for(String s : in) {
            out.put(s);
        }
        return out;
    }


    /**
     * merge tomerge JSONArray to dst JSONArray
     * @param dst Array to merge into
     * @param tomerge Array to merge with
     * @return JSONArray
     */
    public static JSONArray mergeJSONArray(JSONArray dst, JSONArray tomerge){
        for(int i=0;i<tomerge.length();i++){
            try {
                dst.put(tomerge.get(i));
            } catch (JSONException e) {

            }
        }
        return dst;
    }

    /**
     * Keys from tomege overwrite the same keys in dst; dst is changed in place and also returned.
     */
    public static JSONObject mergeJSONObject(JSONObject dst, JSONObject tomege){
        try {
            Iterator<String> keyItr = tomege.keys();
            while(keyItr.hasNext()){
                String key = keyItr.next();
                Object value = tomege.get(key);
                dst.put(key, value);
            }
        } catch (JSONException e) {

        }

        return dst;
    }

    public static int getBooleanAsInt(JSONObject obj,String key){
        Object o = obj.opt(key);
        if(o instanceof Boolean){
            return ((Boolean)o)==true?1:0;
        }
        // A missing key gives null and throws NullPointerException here; any non-zero number
        // counts as 1.
        return ((Number)o).intValue()==0?0:1;
    }

    public static boolean getBoolean(JSONObject obj,String key){
        Object o = obj.opt(key);
        if(o instanceof Number){
            return ((Number)o).intValue()==0?false:true;
        }
        // A value that is neither Number nor Boolean, such as the string "true", throws
        // ClassCastException.
        return (Boolean)o;
    }
    
    public static String getString(JSONObject jsonobject, String key)
    {
        try {
        	if(!jsonobject.has(key)){
        		// A missing key and an error both come back as "".
        		return "";
        	}
            return jsonobject.get(key).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }
	
}
