/*
 * Groups pending operations by id for six areas. Four maps go from one Long id to a set of
 * operations. The application and add-on maps are nested one level deeper, keyed first by an outer
 * id and then by an inner id. Because the values are sets, recording the same operation twice for
 * one id keeps a single entry.
 */
package com.calvodex.itsf.common.logcollection.logcollector.sync;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LCSyncDataHolder {
	Map<Long, Set<LCModifiedOperation>> deviceOperations = new HashMap<Long, Set<LCModifiedOperation>>();
	Map<Long, Set<LCModifiedOperation>> fimOperations = new HashMap<Long, Set<LCModifiedOperation>>();
	Map<Long, Set<LCModifiedOperation>> filterOperations = new HashMap<Long, Set<LCModifiedOperation>>();
	Map<Long,Map<Long, Set<LCModifiedOperation>>> applicationOperations = new HashMap<Long,Map<Long, Set<LCModifiedOperation>>>();
	Map<Long,Map<Long, Set<LCModifiedOperation>>> addOnOperations = new HashMap<Long,Map<Long, Set<LCModifiedOperation>>>();
	Map<Long, Set<LCModifiedOperation>> portOperations = new HashMap<Long, Set<LCModifiedOperation>>();
}
