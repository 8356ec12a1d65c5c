/*
 * Gives every log store one configure sequence: check the collector id, build the parent config,
 * add the store's own config, then persist. Each step works on the config DataObject kept in
 * LogStoreInfo. Subclasses supply validateCollectorID and includeConfigInfo and may replace
 * includeParentConfig.
 */
package com.calvodex.itsf.common.logcollection.logstore;

import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.util.PersistenceHandler;

public abstract class BaseLogStoreImpl implements LogStore {

    @Override
    public boolean configure(LogStoreInfo storeInfo) throws BaseStatusCode {

        // The steps run strictly in this order and stop at the first one that returns false. A
        // step that throws passes its BaseStatusCode straight to the caller.
        if (validateCollectorID(storeInfo)) {
            if (includeParentConfig(storeInfo)) {
                if (includeConfigInfo(storeInfo)) {
                    if (commitConfigInfo(storeInfo)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Starts the config DataObject with the new ELAConfiguredLogCollection row. Any failure
     * becomes status code 7427.
     */
    protected boolean includeParentConfig(LogStoreInfo storeInfo) throws BaseStatusCode {
        try {
            storeInfo.setConfigDO(LogStoreHandler.initializeLogStoreConfigDO(storeInfo));
            return true;
        } catch (Exception exp) {
            throw BaseStatusCode.getBaseStatusCode(7427);
        }
    }

    /**
     * Writes in one update every row gathered in the config DataObject by the earlier steps.
     */
    private boolean commitConfigInfo(LogStoreInfo storeInfo) throws BaseStatusCode {
        try {
            PersistenceHandler.getPersistence().update(storeInfo.getConfigDO());
            return true;
        } catch (Exception exp) {
            exp.printStackTrace();
            throw BaseStatusCode.getBaseStatusCode(7427);
        }
    }
}
