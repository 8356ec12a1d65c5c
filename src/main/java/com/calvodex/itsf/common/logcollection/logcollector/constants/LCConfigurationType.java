package com.calvodex.itsf.common.logcollection.logcollector.constants;

/**
 * Maintains the type of configuration request ( or a manual install operation)
 * it identifies if the request comes from an http related install, or a manual install operation
 */
public enum LCConfigurationType {
    MANUALINSTALL(1),
    HTTPREQUEST(2);

    /**
     *
     * @param value - pass value for getting the corresponding Configuration Type
     * @return - returns configuration type, returns {@link LCConfigurationType#MANUALINSTALL} if type is not identified
     */
    public static LCConfigurationType get(int value) {
        final LCConfigurationType[] configTypes = LCConfigurationType.class.getEnumConstants();
        for (LCConfigurationType configType : configTypes) {
            if (configType.getValue() == value) {
                return configType;
            }
        }
        return MANUALINSTALL;
    }

    /**
     * Codes 1 and 2 are the persisted values matched by get; changing them breaks lookup of
     * existing records.
     */
    private int value;

    private LCConfigurationType(int value) {
        this.setValue(value);
    }

    public int getValue() {
        return value;
    }

    private void setValue(int value) {
        this.value = value;
    }
}
