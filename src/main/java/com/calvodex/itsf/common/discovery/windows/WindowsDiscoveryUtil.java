/*
 * Turns the raw value of one property, looked up by a WindowsAttributes source name, into a field
 * value. On success it also stores that value back into the same Properties under the attribute's
 * field name, so later lookups by field name see the converted value.
 */
package com.calvodex.itsf.common.discovery.windows;

import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.table.converter.DataConverter;
import com.calvodex.itsf.common.data.conversion.DefaultDataTransformer;

import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public class WindowsDiscoveryUtil {
	private static final Logger LOGGER = Logger.getLogger(WindowsDiscoveryUtil.class.getName());

	public static String checkForConversion(final WindowsAttributes attr, final Properties adProperties){
		String result					= null;
		// Without a source attribute nothing is looked up and null is returned.
		if( attr.getSourceAttribute() != null){
			String source	= attr.getSourceAttribute();
			Object originalValue	= adProperties.get(source);
			// The default value is returned but not written into the properties.
			if(originalValue==null){
				result	= attr.getFieldDefaultValue();
			}else{
				Long transFormer	= attr.getTransFormerID();
				if( transFormer != null){
					Object afterConversion	= null;
					try{
						// Conversion errors are only logged at fine level. The result then stays
						// null and no property is set.
						afterConversion	= ((DataConverter)DefaultDataTransformer.getTransformer(transFormer)).transform(originalValue, null, null);
					}catch(BaseStatusCode code){
						LOGGER.fine("recived Exception while converting Field " + originalValue + " ,  Details " + code.getMessage());
					}
					if( afterConversion != null ){
						result	= afterConversion.toString();
						adProperties.setProperty(attr.getFieldName(), result);
					}
				}else{
					// Only the first element of a list is used, e.g. ["a","b"] gives "a". An empty
					// list throws IndexOutOfBoundsException to the caller.
					if( originalValue instanceof List){
						result	= ((List) originalValue).get(0).toString();
					}else{
						result	= originalValue.toString();
					}
					// Properties rejects a null key, so the attribute must have a field name on
					// this path.
					adProperties.setProperty(attr.getFieldName(), result);
				}
			}
		}
		return result;
	}
}
