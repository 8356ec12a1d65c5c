/*
 * Lists the three alert severities, each with a value string and an i18n key, and maps a severity
 * string back to its constant by case-insensitive comparison with each value.
 */
package com.calvodex.itsf.common.alert.constant;

public enum AlertProfileSeverity {

    CRITICAL("CRITICAL", "itsf.alert.severity.critical"),       //No I18N
    TROUBLE("TROUBLE", "itsf.alert.severity.trouble"),          //No I18N
    ATTENTION("ATTENTION", "itsf.alert.severity.attention");    //No I18N

    private String value;
    private String i18NText;

    private AlertProfileSeverity(String value, String i18NText) {
        this.value = value;
        this.i18NText = i18NText;
    }

    public String getValue() {
        return value;
    }

    /**
     * Changes the value on the shared enum constant, which every user and getAlertProfileSeverity
     * then see.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public String getI18NText() {
        return this.i18NText;
    }

    /**
     * Returns null, not a default, when nothing matches; a null argument also gives null because
     * equalsIgnoreCase(null) is false. For example, trouble returns TROUBLE.
     */
    public static AlertProfileSeverity getAlertProfileSeverity(String alertProfileSeverity) {
        AlertProfileSeverity[] availableProfileSeverities = AlertProfileSeverity.class.getEnumConstants();
        for (AlertProfileSeverity profileSeverity : availableProfileSeverities) {
            if (profileSeverity.getValue().equalsIgnoreCase(alertProfileSeverity)) {
                return profileSeverity;
            }
        }
        return null;
    }
}
