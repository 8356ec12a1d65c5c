/*
 * Passes device monitoring requests to a MonitorBase implementation obtained once, at class load,
 * from ObjectFactory under the key MONITOR_IMPL. If that lookup throws, the stack trace is printed
 * and the adapter stays null.
 */
package com.calvodex.itsf.common.logsource.device.monitors;

import com.calvodex.ads.fw.common.util.ObjectFactory;
import com.calvodex.itsf.common.executors.queue.priority.Priority;

public class MonitorHandler {
    private static final MonitorBase MONITOR_ADAPTER = initialize();

    private static MonitorBase initialize() {
        MonitorBase monitorBase = null;
        try {
            monitorBase = (MonitorBase) ObjectFactory.getInstance().getImpl("MONITOR_IMPL");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return monitorBase;
    }

    public static void add(Long id, Priority priority){
        MONITOR_ADAPTER.add(id, priority);
    }
}
