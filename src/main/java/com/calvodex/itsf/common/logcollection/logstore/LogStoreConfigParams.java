/*
 * Carries the settings for moving a log store's configuration: the collector currently configured,
 * the new collector, and the format id. Every value defaults to null until it is set.
 */
package com.calvodex.itsf.common.logcollection.logstore;

import com.calvodex.itsf.common.logcollection.logcollector.LogCollectorDetails;

public class LogStoreConfigParams {

    /**
     * The collector the store is configured on now, kept apart from the new one below.
     */
    private LogCollectorDetails exitingConfigCollector = null;
    private LogCollectorDetails newConfigCollector = null;
    private Long formatId = null;

    public LogCollectorDetails getExitingConfigCollector() {
        return exitingConfigCollector;
    }

    public void setExitingConfigCollector(LogCollectorDetails exitingConfigCollector) {
        this.exitingConfigCollector = exitingConfigCollector;
    }

    public LogCollectorDetails getNewConfigCollector() {
        return newConfigCollector;
    }

    public void setNewConfigCollector(LogCollectorDetails newConfigCollector) {
        this.newConfigCollector = newConfigCollector;
    }

    public Long getFormatId() {
        return formatId;
    }

    public void setFormatId(Long formatId) {
        this.formatId = formatId;
    }
}
