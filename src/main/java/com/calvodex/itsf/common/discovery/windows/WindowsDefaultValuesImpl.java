/*
 * Reads domain-level IDs out of a JSON value stored in the attribute map under
 * WINDOWS_DEFAULT_DOMAINDETAILS. Both methods share the transformer-style signature, accept either
 * a JSONObject or any object whose toString() parses as JSON, and return null instead of throwing
 * when the value is absent or unreadable.
 */
package com.calvodex.itsf.common.discovery.windows;

import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONObject;

public class WindowsDefaultValuesImpl {
	private static final Logger LOGGER	= Logger.getLogger(WindowsDefaultValuesImpl.class.getName());
	
	public Object getDomainID(Object data, Map<String, Object> attributeMap, Map<Object, Object> transFormerMap){
		// attributeMap is dereferenced before the try, so it must not be null; only a missing
		// entry is turned into a null result.
		Object instance = attributeMap.get(WindowsDiscoveryConstants.WINDOWS_DEFAULT_DOMAINDETAILS);
		try{
			if(instance==null){
				return null;
			}
			if(instance instanceof JSONObject){
				JSONObject json = (JSONObject) instance;
				// For example, a stored value of {"DOMAIN_ID":7} yields 7L. A missing key or
				// non-numeric value throws a JSONException, which the catch below turns into null.
				return json.getLong("DOMAIN_ID");
			}else{
				JSONObject json = new JSONObject(instance.toString());
				return json.getLong("DOMAIN_ID");
			}
		}catch(Exception exp){
			LOGGER.fine("Exception while windows field tranform : " + exp.getMessage());
			return null;
		}
	}
	
	public Object getWorkgroupID(Object data, Map<String, Object> attributeMap, Map<Object, Object> transFormerMap){
		// Same lookup as getDomainID but reads WORKGROUP_ID. Both methods use the same map entry,
		// so one JSON document carries both IDs.
		Object instance = attributeMap.get(WindowsDiscoveryConstants.WINDOWS_DEFAULT_DOMAINDETAILS);
		try{
			if(instance==null){
				return null;
			}
			if(instance instanceof JSONObject){
				JSONObject json = (JSONObject) instance;
				return json.getLong("WORKGROUP_ID");
			}else{
				JSONObject json = new JSONObject(instance.toString());
				return json.getLong("WORKGROUP_ID");
			}
		}catch(Exception exp){
			LOGGER.fine("Exception while windows field tranform : " + exp.getMessage());
			return null;
		}
	}
}
