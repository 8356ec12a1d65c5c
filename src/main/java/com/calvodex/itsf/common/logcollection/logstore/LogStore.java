/*
 * Sets the contract each log store meets: validate the collector id, add its own config rows, and
 * run the full configuration.
 */
package com.calvodex.itsf.common.logcollection.logstore;

import com.calvodex.ads.fw.common.response.BaseStatusCode;

public interface LogStore {  

    public boolean configure(LogStoreInfo info) throws BaseStatusCode;
    
    public boolean includeConfigInfo(LogStoreInfo info) throws BaseStatusCode;
    
    public boolean validateCollectorID(LogStoreInfo info) throws BaseStatusCode;
}
