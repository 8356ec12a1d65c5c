/*
 * Lists the states of a log collector, each pairing a unique status code with an error code that
 * several states share. getLogCollectorStatus turns a stored code, given directly or as a column
 * of a row map, into a constant. The static predicates sort states into upgrade, restart-allowed,
 * down, uninstall and upgrade-failed groups.
 */
package com.calvodex.itsf.common.logcollection.logcollector.constants;

import com.adventnet.ds.query.Column;

import java.util.Map;

public enum LogCollectorStatus {
    RUNNING(0, 0),
    STOPPED(1, 1),
    CRASHED(2, 2),
    /**
     * Error codes repeat across states: all three upgrade failures carry 60020 and every upgrade
     * request or schedule carries 60004, so only the status code identifies a state.
     */
    INSTALLFAILED(3, 60001),
    UPGRADEFAILED(4, 60020),
    UPGRADEFAILEDACESSDENIED(7, 60020),
    UPGRADEFAILEDNETWORKERROR(8, 60020),
    INSTALLFAILEDACCESSDENIED(5, 60009),
    INSTALLFAILEDRPCFAILED(6, 60010),
    INSTALLSCHEDULED(10, 60000),
    UNINSTALLSCHEDULED(11, -1),
    STOPSCHEDULED(12, 1),
    UPGRADESCHEDULED(13, 60004),
    FORCEUPGRADESCHEDULED(14, 60004),
    RESTARTACTIONSCHEDULED(15, 0),
    STARTACTIONSCHEDULED(16, 0),
    INSTALLACTIONSTARTED(20, 60000),
    UNINSTALLACTIONSTARTED(21, -1),
    STOPACTIONSTARTED(22, 1),
    UPGRADEACTIONSTARTED(23, 60004),
    RESTARTACTIONSTARTED(24, 0),
    STARTING(25, 0),
    REMOTEINSTALLREQUEST(50, -1),
    UPGRADEREQUESTRAISED(51, 60004),
    AUTOUPGRADEREQUESTRAISED(52, 60004),
    AGENT_ALREADY_INSTALLED(55, 60005),
    MANUAL_INSTALL(56, 60001),
    UNKNOWN(101, -1),
    WAITINGFORAPPROVAL(60, -1),
    APPROVED(61, 0),
    REJECTED(62, -1),
    ELAUPGRADED(63, 60004),
    UPGRADE_CANCELLED(64, -1),
    START_MANUAL(71, 1),
    RESTART_MANUAL(72, 1),
    STOP_MANUAL(73, 0),
    OPERATION_FAILED(75, -1),
    PLATFORM_NOT_SUPPORTED(76, 60015),
    AUDIT_SERVICE_UNAVAILABLE(77, 60013),
    ACCESS_RESTRICTION_SELINUX(78, 60012),
    SSH_CONNECTION_FAILURE(79, 60014),
    UNINSTALLED(100, -1),
    INSTALL_SUCCESS(1000, 0);

    /**
     * Status code matched by getLogCollectorStatus; every constant has a distinct one, so a lookup
     * hits at most one constant.
     */
    int collectorStatus = 0;
    int errorCode;


    public int getErrorCode() {
        return errorCode;
    }

    private LogCollectorStatus(int status, int errorCode) {
        this.collectorStatus = status;
        this.errorCode = errorCode;
    }

    public int getStatus() {
        return collectorStatus;
    }


    public static LogCollectorStatus getLogCollectorStatus(Map<Column, Object> row, Column column) {

        // A missing key returns null, while a present key holding null yields UNKNOWN through the
        // Integer overload; a non-Integer value throws ClassCastException.
        if (row.containsKey(column)) {
            return getLogCollectorStatus((Integer) row.get(column));
        }

        return null;
    }

    public static LogCollectorStatus getLogCollectorStatus(Integer status) {
        // Null maps to UNKNOWN, as does any code with no constant, such as 9.
        if (status == null) {
            return UNKNOWN;
        }

        LogCollectorStatus[] availableStatus = LogCollectorStatus.class.getEnumConstants();

        for (LogCollectorStatus check : availableStatus) {
            if (check.getStatus() == status) {
                return check;
            }
        }

        return UNKNOWN;
    }

    public static boolean isUpgradeStatus(LogCollectorStatus status) {
        // In this and each predicate below, a null status throws NullPointerException at the
        // switch, and any constant not listed returns false.
        switch (status) {
            case UPGRADEACTIONSTARTED:
            case UPGRADEREQUESTRAISED:
            case UPGRADESCHEDULED:
            case AUTOUPGRADEREQUESTRAISED:
            case ELAUPGRADED:
            case FORCEUPGRADESCHEDULED:
                return true;
            default:
                return false;
        }
    }

    /**
     * Restart is allowed from running, stopped, approved, install-success and the three manual
     * states; scheduled, failed and in-progress states return false.
     */
    public static boolean isRestartActionAllowed(LogCollectorStatus status) {

        switch (status) {
            case RUNNING:
            case STOPPED:
            case START_MANUAL:
            case APPROVED:
            case STOP_MANUAL:
            case RESTART_MANUAL:
            case INSTALL_SUCCESS:
                return true;
            default:
                return false;
        }
    }

    /**
     * Down includes crashed, stopped, stop scheduled or started, the manual states and install and
     * host-side failures, but none of the upgrade failure states.
     */
    public static boolean isCollectorDownStatus(LogCollectorStatus status) {

        switch (status) {
            case STOPPED:
            case START_MANUAL:
            case STOP_MANUAL:
            case RESTART_MANUAL:
            case INSTALLFAILED:
            case CRASHED:
            case INSTALLFAILEDACCESSDENIED:
            case INSTALLFAILEDRPCFAILED:
            case STOPSCHEDULED:
            case STOPACTIONSTARTED:
            case AGENT_ALREADY_INSTALLED:
            case AUDIT_SERVICE_UNAVAILABLE:
            case ACCESS_RESTRICTION_SELINUX:
            case SSH_CONNECTION_FAILURE:
            case MANUAL_INSTALL:
            case PLATFORM_NOT_SUPPORTED:
                return true;
            default:
                return false;
        }
    }

    public static boolean isUnInstallationStatus(LogCollectorStatus status) {
        switch (status) {
            case UNINSTALLACTIONSTARTED:
            case UNINSTALLSCHEDULED:
            case UNINSTALLED:
                return true;
            default:
                return false;
        }
    }
    
    public static boolean isUpgradeFailed (LogCollectorStatus status) {
    	switch (status) {
    	case UPGRADEFAILED:
    	case UPGRADEFAILEDACESSDENIED:
    	case UPGRADEFAILEDNETWORKERROR:
    		return true;
    	default: return false;
    	}
    }
}
