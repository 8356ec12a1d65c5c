package com.calvodex.itsf.common.logsource.device.monitors;

import com.calvodex.itsf.common.executors.queue.priority.Priority;

/**
 * Adds a device to be monitored with the given priority.
 */
public interface MonitorBase {
    /**
     * Implementations receive the device id and the priority it should be queued with.
     */
    void add(Long id, Priority priority);
}
