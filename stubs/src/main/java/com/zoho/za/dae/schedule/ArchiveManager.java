/* Stand-in for the maker's analytics archive manager: brings archived log indices back for a search (written from its callers in this project). */
package com.zoho.za.dae.schedule;

import com.adventnet.logsearch.index.util.LogSearchUtils;

import java.util.Set;
import java.util.TreeSet;

import org.elasticsearch.client.Client;
import org.elasticsearch.cluster.metadata.IndexMetaData;

/**
 * An archived log index is a closed index: its files stay on disk and it takes no memory.
 */
public class ArchiveManager {

	/**
	 * Opens the archived (closed) indices with the name prefix whose day lies in the time range.
	 *
	 * @param startTime   start of the range, in milliseconds
	 * @param endTime     end of the range, in milliseconds
	 * @param waitForOpen callers pass true: returns once the opened indices can be searched
	 * @param indexPrefix name prefix of the indices, such as "logs_"
	 */
	public static void unArchiveIndices(Client client, Long startTime, Long endTime, boolean waitForOpen, String indexPrefix) {
		Set<String> closed = new TreeSet<>();
		for (IndexMetaData index : client.admin().cluster().prepareState().get().getState().getMetaData()) {
			if (index.getState() == IndexMetaData.State.CLOSE && index.getIndex().startsWith(indexPrefix)) {
				closed.add(index.getIndex());
			}
		}
		Set<String> toOpen = LogSearchUtils.getIndicesInRange(closed, startTime / 1000, endTime / 1000);
		if (!toOpen.isEmpty()) {
			String[] names = toOpen.toArray(new String[0]);
			client.admin().indices().prepareOpen(names).get();
			client.admin().cluster().prepareHealth(names).setWaitForYellowStatus().get();
		}
	}
}
