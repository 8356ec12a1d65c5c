/*
 * Adds what an extended log format needs on top of LogStoreInfo. The handlers read parentStoreID,
 * and a null value there means no parent store is configured yet.
 */
package com.calvodex.itsf.common.logcollection.logstore;

//It contains additional info required for configuring a Extended log format
public class ExtendedLogStoreInfo {

    private Long parentStoreID = null;
    
    /**
     * Stays null until it is set.
     */
    private Long[] extLogFormatConfIDs = null;

    public Long[] getExtLogFormatConfIDs() {
        return extLogFormatConfIDs;
    }

    public void setExtLogFormatConfIDs(Long[] extLogFormatConfIDs) {
        this.extLogFormatConfIDs = extLogFormatConfIDs;
    }

    public Long getParentStoreID() {
        return parentStoreID;
    }

    public void setParentStoreID(Long parentStoreID) {
        this.parentStoreID = parentStoreID;
    }
}
