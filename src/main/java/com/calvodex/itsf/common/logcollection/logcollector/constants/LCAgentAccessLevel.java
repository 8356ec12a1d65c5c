/*
 * Maps integer access-level codes to constants: each constant stores its code,
 * getLCAgentAccessLevel finds the constant for a code, and showPendingRequests tells whether a
 * level shows pending requests.
 */
package com.calvodex.itsf.common.logcollection.logcollector.constants;

public enum LCAgentAccessLevel {
    WAITFORADMINACTION(2),
    REJECT(3),
    NORESTRICTION(10),
    PRIVILEGEDACTION(20);

    private int value;

    private LCAgentAccessLevel(int accessLevel) {
        this.setValue(accessLevel);
    }

    public int getValue() {
        return value;
    }

    private void setValue(int value) {
        this.value = value;
    }

    /**
     * Scans all constants in turn; a code with no constant, such as 5, returns null rather than a
     * default, so callers must check.
     */
    public static LCAgentAccessLevel getLCAgentAccessLevel(int accessLevel) {

        LCAgentAccessLevel[] availableLevels = LCAgentAccessLevel.class.getEnumConstants();

        for (LCAgentAccessLevel check : availableLevels) {
            if (check.getValue() == accessLevel) {
                return check;
            }
        }

        return null;
    }

    /**
     * True only for WAITFORADMINACTION and PRIVILEGEDACTION.
     */
    public boolean showPendingRequests() {
        switch (this) {
            case REJECT:
            case NORESTRICTION:
                return false;
            case PRIVILEGEDACTION:
            case WAITFORADMINACTION:
                return true;
            default:
                return false;
        }
    }
}
