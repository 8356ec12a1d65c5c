/* Stand-in for the maker's analytics log indexer: writes log documents into the daily log indices (written from its callers in this project). */
package com.zoho.za.dae.elastic;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import org.elasticsearch.cluster.metadata.IndexMetaData;

/**
 * Logs are kept in one index a day, named {@link #INDEX_PREFIX} + yyyyMMdd (UTC) of the log's
 * time, document type {@link #TYPE}. A log document's time is its field {@link #TIME_FIELD}, in
 * milliseconds.
 */
public class LogIndexer {

	public static final String INDEX_PREFIX = "logs_";
	public static final String TYPE = "log";
	public static final String TIME_FIELD = "TIME";

	/**
	 * Indexes one log and makes it searchable at once. A log without {@link #TIME_FIELD} gets the
	 * current time.
	 *
	 * @return the document id
	 */
	public static String index(Map<String, Object> log) {
		Map<String, Object> document = new HashMap<>(log);
		Object time = document.get(TIME_FIELD);
		long millis = (time instanceof Number) ? ((Number) time).longValue() : System.currentTimeMillis();
		document.put(TIME_FIELD, millis);
		return Node.getClient().prepareIndex(getIndexName(millis), TYPE).setSource(document).setRefresh(true).get().getId();
	}

	/**
	 * The name of the index that holds logs of the given time.
	 */
	private static String getIndexName(long millis) {
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
		day.setTimeZone(TimeZone.getTimeZone("UTC"));
		return INDEX_PREFIX + day.format(new Date(millis));
	}

	/**
	 * The names of all log indices, open or archived (closed).
	 */
	public static Set<String> getLogIndicesSet() {
		Set<String> names = new TreeSet<>();
		for (IndexMetaData index : Node.getClient().admin().cluster().prepareState().get().getState().getMetaData()) {
			if (index.getIndex().startsWith(INDEX_PREFIX)) {
				names.add(index.getIndex());
			}
		}
		return names;
	}
}
