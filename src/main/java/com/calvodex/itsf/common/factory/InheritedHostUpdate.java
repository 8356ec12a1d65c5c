/*
 * Contract that InheritedHostHandler forwards batch updates of a DataObject to.
 */
package com.calvodex.itsf.common.factory;

import com.adventnet.persistence.DataObject;

public interface InheritedHostUpdate {

    String inheritedHostBatchupdate(DataObject agentDetails, Integer opType);
}
