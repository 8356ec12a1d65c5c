/*
 * Converts a field value by reflectively calling a class and method configured for a transformer
 * ID. Instances are created through getTransformer and reused from a named cache keyed by that ID.
 * On any reflection or invocation failure, transform returns the input value unchanged.
 */
package com.calvodex.itsf.onpremise.table.converter;

import com.calvodex.ads.fw.common.cache.CacheHandler;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.table.converter.ConversionConstants;
import com.calvodex.ads.fw.common.table.converter.DataConverter;
import com.calvodex.ads.fw.common.table.converter.TransformerDataCollector;
import com.calvodex.itsf.common.table.datasource.FieldInfo;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public class FieldBasedTransformer extends TransformerDataCollector implements DataConverter<FieldInfo<String>, Object>{
	private static final Logger LOGGER = Logger.getLogger(FieldBasedTransformer.class.getName());
	/**
	 * Shared across threads through a ConcurrentHashMap registered with CacheHandler under a fixed
	 * name.
	 */
	private static final Map<Long, DataConverter<FieldInfo<String>, Object>> CACHE = (Map) CacheHandler.createCache("ITSFieldBasedTransformer", new ConcurrentHashMap<Long, DataConverter<FieldInfo<String>, Object>>());

	private FieldBasedTransformer(Long transformId) throws BaseStatusCode {
		super(transformId);
	}

	/**
	 * Builds and stores the transformer on first request for an ID; later calls return the cached
	 * instance.
	 */
	public static DataConverter<FieldInfo<String>, Object> getTransformer(Long transformerID) throws BaseStatusCode {

		DataConverter<FieldInfo<String>, Object> transformer = CACHE.get(transformerID);
		if(transformer == null) {
			transformer = new FieldBasedTransformer(transformerID);
			CACHE.put(transformerID, transformer);
		}
		return transformer;
	}
	
	@Override
	public Object transform(Object value, Map<FieldInfo<String>, Object> data, Map<Object, Object> additionalArgs) {
		// Writes the defaults into the caller's map, so additionalArgs must be non-null and
		// mutable whenever defaults exist.
		if(transFormerDefaultArguments != null) {
			additionalArgs.put(ConversionConstants.DEFAULT_ARGS, transFormerDefaultArguments);
		}
		if(super.getClassName() != null && super.getMethodName() != null) {
			Class<?> dynamicClass;
			try {
				dynamicClass = Class.forName(super.getClassName());
				// The target method must take (Object, Map, Map); a new instance of its class is
				// created through the no-argument constructor on every call.
				Method  dynamicMethod = dynamicClass.getDeclaredMethod(super.getMethodName(), Object.class, Map.class, Map.class);
				return dynamicMethod.invoke(dynamicClass.newInstance(), value, data, additionalArgs);
			} catch (Exception exp) {
				LOGGER.fine("Exception in transformer : " + exp);
				return value;
			}
		}
		return value;
	}

}
