/*
 * Resolves a transformer ID to a cached converter and applies it by reflection. getTransformer
 * returns the converter stored under the ID's string form, or builds and stores one on a miss.
 * transform passes the value to a method named by the superclass's class and method names, and
 * returns the value unchanged when either name is absent.
 */
package com.calvodex.itsf.common.data.conversion;

import com.calvodex.ads.fw.common.cache.CacheHandler;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.table.converter.ConversionConstants;
import com.calvodex.ads.fw.common.table.converter.DataConverter;
import com.calvodex.ads.fw.common.table.converter.TransformerDataCollector;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultDataTransformer extends TransformerDataCollector implements DataConverter<String, Object> {

    private static final Logger LOGGER = Logger.getLogger(DefaultDataTransformer.class.getName());

    public static DataConverter<String, Object> getTransformer(Long transformerID) throws BaseStatusCode {

        // The key is the ID's decimal text, so ID 42 is cached under "42"; a null ID throws before
        // the lookup.
        DataConverter<String, Object> transformer = (DataConverter<String, Object>) CacheHandler.get(transformerID.toString());

        if (transformer == null) {
            transformer = new DefaultDataTransformer(transformerID);
            CacheHandler.put(transformerID.toString(), transformer);
        }

        return transformer;
    }

    private DefaultDataTransformer(Long transformId) throws BaseStatusCode {
        super(transformId);
    }

    @Override
    public Object transform(Object value, Map<String, Object> data, Map<Object, Object> additionalArgs) {

        // This writes into the caller's map, outside the try, so a null additionalArgs fails here
        // whenever defaults exist.
        if (transFormerDefaultArguments != null) {
            additionalArgs.put(ConversionConstants.DEFAULT_ARGS, transFormerDefaultArguments);
        }
        if (super.getClassName() != null && super.getMethodName() != null) {
            try {
                Class<?> dynamicClass = Class.forName(super.getClassName());
                // The target must declare exactly (Object, Map, Map); inherited methods are not
                // found.
                Method dynamicMethod = dynamicClass.getDeclaredMethod(super.getMethodName(), Object.class, Map.class, Map.class);
                // Each call creates a fresh instance through the no-argument constructor.
                return dynamicMethod.invoke(dynamicClass.newInstance(), value, data, additionalArgs);
            } catch (Exception exp) {
                // Any reflection failure is logged and gives null, so an untransformed value is never
                // returned in place of a transformed one.
                LOGGER.log(Level.SEVERE, "Exception in transformer : " + exp.getMessage(), exp);
                return null;
            }
        }
        return value;

    }

}
