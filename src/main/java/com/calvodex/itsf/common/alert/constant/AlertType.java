/*
 * Lists the six alert types, each with a value string and an i18n key, and maps a type string back
 * to its constant by case-insensitive comparison with each value.
 */
package com.calvodex.itsf.common.alert.constant;

public enum AlertType {

    PRE_DEFINED("PRE_DEFINED", "itsf.alert.type.predefined"),           //NO I18N
    CUSTOM("CUSTOM", "itsf.alert.type.custom"),                         //NO I18N
    COMPLIANCE("COMPLIANCE", "itsf.alert.type.compliance"),             //NO I18N
    CORRELATION("CORRELATION", "itsf.alert.type.correlation"),          //NO I18N
    DEFAULT_THREAT("DEFAULT_THREAT", "itsf.alert.type.default_threat"), //NO I18N
    DEFAULT_ALERT("DEFAULT_ALERT", "itsf.alert.type.default_alert");    //NO I18N

    private String value;
    private String i18NText;

    private AlertType(String value, String i18NText) {
        this.value = value;
        this.i18NText = i18NText;
    }

    public String getValue() {
        return value;
    }

    /**
     * Changes the value on the shared enum constant, which every user and getAlertType then see.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public String getI18NText() {
        return this.i18NText;
    }

    /**
     * Unlike the severity lookup, an unmatched or null string falls back to CUSTOM, so an unknown
     * type and a real CUSTOM one give the same result; correlation returns CORRELATION and xyz
     * returns CUSTOM.
     */
    public static AlertType getAlertType(String alertType) {
        AlertType[] availableTypes = AlertType.class.getEnumConstants();
        for (AlertType check : availableTypes) {
            if (check.getValue().equalsIgnoreCase(alertType)) {
                return check;
            }
        }
        return CUSTOM;
    }
}
