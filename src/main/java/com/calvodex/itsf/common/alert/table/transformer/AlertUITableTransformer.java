/*
 * Converts raw alert table cells into localized display text during table conversion. Each method
 * reads the locale from the context key "conversionLocale" and its argument columns from
 * ConversionConstants.DEFAULT_ARGS, loads that locale's resource bundle, and looks up an i18n key
 * derived from the row. Profile names fall back to a generic unavailable message when translation
 * fails, while type and severity map the stored value through their enum to its i18n key.
 */
package com.calvodex.itsf.common.alert.table.transformer;

import com.adventnet.ds.query.Column;
import com.calvodex.ads.fw.common.i18n.ADSResourceBundle;
import com.calvodex.ads.fw.common.i18n.I18N;
import com.calvodex.ads.fw.common.table.converter.ConversionConstants;
import com.calvodex.itsf.common.alert.constant.AlertProfileSeverity;
import com.calvodex.itsf.common.alert.constant.AlertType;

import java.util.Locale;
import java.util.Map;

public class AlertUITableTransformer {

    /**
     * Returns the cell value unchanged unless the row marks it for translation: columns[0] must
     * hold a true Boolean flag, and columns[1] then holds the i18n key to look up. Any exception
     * inside the try, such as a null flag failing to unbox, a null key value or a failed bundle
     * lookup, replaces the name with the unavailable message.
     */
    public String convertAlertProfileName(Object column, Map<Column, Object> row, Map<Object, Object> context)
            throws Exception {
        Locale locale = (Locale) context.get("conversionLocale");
        Column[] columns = (Column[]) context.get(ConversionConstants.DEFAULT_ARGS);

        ADSResourceBundle adsResourceBundle = I18N.getInstance().getBundle(locale);

        String profileName = column.toString();

        try {
            if (row.containsKey(columns[0]) && (Boolean) row.get(columns[0])) {
                profileName = adsResourceBundle.getString(row.get(columns[1]).toString());
            }
        } catch (Exception e) {
            profileName =  adsResourceBundle.getString("itsf.alert.profile_unavailable");
        }

        return profileName;
    }

    /**
     * Resolves the stored value in columns[0] with AlertType.getAlertType and returns that type's
     * translated text; there is no catch here, so any failure reaches the caller.
     */
    public String convertAlertType(Object column, Map<Column, Object> row, Map<Object, Object> context)
            throws Exception {
        Locale locale = (Locale) context.get("conversionLocale");
        Column[] columns = (Column[]) context.get(ConversionConstants.DEFAULT_ARGS);

        ADSResourceBundle adsResourceBundle = I18N.getInstance().getBundle(locale);

        String alertType = row.get(columns[0]).toString();
        AlertType alertTypeObj = AlertType.getAlertType(alertType);
        return adsResourceBundle.getString(alertTypeObj.getI18NText());
    }

    /**
     * Works like convertAlertType but resolves the value through AlertProfileSeverity.
     */
    public String convertAlertSeverity(Object column, Map<Column, Object> row, Map<Object, Object> context)
            throws Exception {
        Locale locale = (Locale) context.get("conversionLocale");
        Column[] columns = (Column[]) context.get(ConversionConstants.DEFAULT_ARGS);

        ADSResourceBundle adsResourceBundle = I18N.getInstance().getBundle(locale);

        String alertSeverity = row.get(columns[0]).toString();
        AlertProfileSeverity alertSeverityObj = AlertProfileSeverity.getAlertProfileSeverity(alertSeverity);
        return adsResourceBundle.getString(alertSeverityObj.getI18NText());
    }
}
