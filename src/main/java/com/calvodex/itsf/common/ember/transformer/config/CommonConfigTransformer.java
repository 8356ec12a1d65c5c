/*
 * Converts a row's domain status message key into a status code and a localized message for a
 * response.
 */
package com.calvodex.itsf.common.ember.transformer.config;

import com.adventnet.ds.query.Column;
import com.calvodex.ads.fw.common.i18n.ADSResourceBundle;
import com.calvodex.ads.fw.common.i18n.I18N;
import com.calvodex.ads.fw.common.response.ResponseBuilder;
import com.calvodex.ads.fw.common.table.converter.ConversionConstants;

import java.util.Locale;
import java.util.Map;

public class CommonConfigTransformer {

	public Object getDomainStatus(Object obj, Map<Column, Object> row, Map<Object, Object> additionalArgs)
			throws Exception {
		// The first default-argument column names the row's status-key column.
		Column[] defaultArgs = (Column[]) (Column[]) additionalArgs.get(ConversionConstants.DEFAULT_ARGS);
		Locale locale = (Locale) additionalArgs.get("conversionLocale");
		ResponseBuilder builder = new ResponseBuilder();
		Object statusKey = row.get(defaultArgs[0]);

		// With no key, the plain builder is returned holding only STATUS_CODE 1, not the JSON
		// built below.
		if (statusKey == null) {
			builder.addKeyPair("STATUS_CODE", 1);
			return builder;
		}

		// Only the two success keys give 0; any other key, e.g. a failure message key, gives 1.
		if (statusKey != null && (statusKey.equals("ads.domain_confg.native.success")
				|| statusKey.equals("admp.domain_settings.common.statmsg.success"))) {
			builder.addKeyPair("STATUS_CODE", 0);
		} else {
			builder.addKeyPair("STATUS_CODE", 1);
		}

		ADSResourceBundle resourceBundle = I18N.getInstance().getBundle(locale);
		builder.addKeyPair("STATUS_MSG", resourceBundle.getString(statusKey.toString()));
		return builder.getResponseJson();

	}

}
