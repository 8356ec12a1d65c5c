/*
 * Lists the JVM's charsets that can encode as JSON entries holding a numeric id and the display
 * name as both key and title, built once into a shared static array.
 */
package com.calvodex.itsf.common.util;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ITSFImportUtils {
	private static final Logger LOGGER = Logger.getLogger(ITSFImportUtils.class.getName());
	public static JSONArray fileEncodingJsonArray = new JSONArray();
	
	public static JSONArray getAllSupportedFileEncodings() {
		// An empty array means nothing has been built yet, so later calls return the same array
		// without rebuilding it.
		if (fileEncodingJsonArray.length() == 0) {
			try {
				SortedMap<String, Charset> availableCharsets = Charset.availableCharsets();
				Iterator<String> keys = availableCharsets.keySet().iterator();
				int id = 0;
				while (keys.hasNext()) {
					String key = keys.next();
					Charset charset = availableCharsets.get(key);
					boolean canEncode = charset.canEncode();
					if (canEncode) {
						String encoding = charset.displayName();
						JSONObject object = new JSONObject();
						// The id counts only charsets that can encode, so ids stay consecutive in
						// name order: if only the first and third charsets can encode, they get 0
						// and 1.
						object.put("value", id++);
						object.put("key", encoding);
						object.put("title", encoding);
						fileEncodingJsonArray.put(object);
				    }
				}
			} catch (JSONException e) {
				LOGGER.info("IMPLOG : Error while getting file encodings."+e.getMessage());
			}
		}
		return fileEncodingJsonArray;
	}
}
