/*
 * Indexes one log with a unique marker, then searches for it with ESDataSource in a window of one
 * second on each side of its time, asking only for HOSTNAME. getListFromSearchResponse must turn
 * the hit into a map that holds just that field.
 */
package com.calvodex.itsf.onpremise.table.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calvodex.itsf.StartedProgram;
import com.calvodex.itsf.common.table.datasource.FieldInfo;
import com.zoho.za.dae.elastic.LogIndexer;

import java.util.List;
import java.util.Map;

import org.elasticsearch.index.query.QueryBuilders;
import org.junit.jupiter.api.Test;

class ESDataSourceTest
{
	@Test
	void indexedLogIsFoundWithTheSelectedFields() throws Exception
	{
		StartedProgram.start();
		String marker = StartedProgram.unique();
		long time = 981158400000L + 3600000L; // 2001-02-03 01:00 UTC
		LogIndexer.index(Map.of("MARKER", marker, "HOSTNAME", "host1", LogIndexer.TIME_FIELD, time));

		List<FieldInfo<String>> fields = List.of(new FieldInfo<String>().setFieldKey("HOSTNAME"));
		List<Map<String, Object>> found = ESDataSource.getListFromSearchResponse(ESDataSource.getResult(null,
				QueryBuilders.termQuery("MARKER", marker), time - 1000, time + 1000, 1, 10, null, true, fields));
		assertEquals(List.of(Map.of("HOSTNAME", "host1")), found);
	}
}
