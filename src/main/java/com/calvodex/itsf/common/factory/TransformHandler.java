/*
 * Routes each static transform call to one TransformAdapter that ObjectFactory supplies under the
 * key TRANSFORM_METHODS_IMPL when the class first loads. Every method passes its value, row and
 * context maps through unchanged and returns the adapter's answer, so the implementation
 * registered for that key decides all results, and any JSONException it throws reaches the caller
 * as is.
 */
package com.calvodex.itsf.common.factory;

import com.adventnet.ds.query.Column;
import com.calvodex.ads.fw.common.util.ObjectFactory;

import java.util.Map;

import org.json.JSONException;

public class TransformHandler {

	public static final TransformAdapter TRANSFORM_ADAPTER;
	static {
		TransformAdapter adapter = null;
		try {
			adapter = (TransformAdapter) ObjectFactory.getInstance().getImpl("TRANSFORM_METHODS_IMPL");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Assigning in finally sets the final field exactly once on both paths; if the lookup
			// or cast throws, the trace is printed, the field stays null and every method below
			// then throws NullPointerException.
			TRANSFORM_ADAPTER = adapter;
		}
	}

	public static Object isFIMFilterConfigured(Object value, Map<Column, Object> row, Map<Object, Object> context) throws JSONException {
		return TRANSFORM_ADAPTER.isFIMFilterConfigured(value, row, context);
	}

	public static Object getFIMUserAuditStatus(Object value, Map<Column, Object> row, Map<Object, Object> context) throws JSONException {
		return TRANSFORM_ADAPTER.getFIMUserAuditStatus(value, row, context);		
	}
	
	public static Object getLogFileDirectory(Object os, Map<Column, Object> row, Map<Object, Object> context) {
		return TRANSFORM_ADAPTER.getLogFileDirectory(os, row, context);
	}
	
	public static Object getWebServerStatus(Object os, Map<Column, Object> row, Map<Object, Object> context) {
		return TRANSFORM_ADAPTER.getWebServerStatus(os, row, context);
	}
	
	public static String convertAlertType(Object ruleType,Map<Column, Object> row, Map<Object, Object> context){		
		return TRANSFORM_ADAPTER.convertAlertType(ruleType, row, context);	
	}
	
	public static String convertAlertDevice(Object alertDevice,Map<Column, Object> row, Map<Object, Object> context){
		return TRANSFORM_ADAPTER.convertAlertDevice(alertDevice, row, context);
	}
	
	public static String getNotificationType(Object notificationType,Map<Column, Object> row, Map<Object, Object> context){
		return TRANSFORM_ADAPTER.getNotificationType(notificationType, row, context);
	}
	
}
