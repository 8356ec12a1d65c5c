/*
 * Lazily created singleton that builds random identifier strings. Each one joins a prefix,
 * "COLLECTOR", a random UUID and System.nanoTime() through FORMAT.
 */
package com.calvodex.itsf.common.logcollection.logcollector;

import java.util.UUID;

public class LogCollectorUUIDGenerator {
    private static LogCollectorUUIDGenerator instance = null;
    /**
     * The UUID part contains hyphens itself, so splitting a result on "-" does not give four
     * fields.
     */
    protected static final String FORMAT = "%s-%s-%s-%d";

    private LogCollectorUUIDGenerator() {}

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized LogCollectorUUIDGenerator getInstance(){
        if (instance == null) instance = new LogCollectorUUIDGenerator();

        return instance;
    }

    public String get() {
        return String.format(FORMAT, "ELA", "COLLECTOR", UUID.randomUUID(), System.nanoTime());
    }

    public String getPublicKey() {
        return String.format(FORMAT, "KEY", "COLLECTOR", UUID.randomUUID(), System.nanoTime());
    }

    public String getZipPassword() {
        return String.format(FORMAT, "ZIP-PASSWORD", "COLLECTOR", UUID.randomUUID(), System.nanoTime());
    }
}
