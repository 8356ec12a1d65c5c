/*
 * Runs one Elasticsearch search over the log indices that cover a time range, then flattens the
 * hits into plain maps. getResult selects the indices in the range and asks ArchiveManager to
 * unarchive that range. It then builds the request from the query, the source fields, paging,
 * aggregations and sort. getListFromSearchResponse copies each hit's source into a new map. Any
 * exception during the search is logged and turned into null, which getListFromSearchResponse
 * treats as a response with no hits.
 */
package com.calvodex.itsf.onpremise.table.datasource;

import com.adventnet.logsearch.index.util.LogSearchUtils;
import com.calvodex.itsf.common.table.datasource.FieldInfo;
import com.zoho.za.dae.elastic.LogIndexer;
import com.zoho.za.dae.elastic.Node;
import com.zoho.za.dae.schedule.ArchiveManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.aggregations.AbstractAggregationBuilder;
import org.elasticsearch.search.sort.SortOrder;

public class ESDataSource
{
    private static final Logger LOGGER = Logger.getLogger(ESDataSource.class.getName());
    
    /**
     * startTime and endTime are in milliseconds: they are divided by 1000 for the index lookup but
     * passed unchanged to unarchiving. start is 1-based, and sortOrder true means ascending.
     */
    public static SearchResponse getResult(List<AbstractAggregationBuilder> aggregations, QueryBuilder query,Long startTime,Long endTime,Integer start, Integer pageLength, String sortField, boolean sortOrder, List<FieldInfo<String>> selectFields)
    {
        
        try
        {
            final Client client = Node.getClient();
            Set<String> indices = LogSearchUtils.getIndicesInRange(LogIndexer.getLogIndicesSet(), startTime/1000 , endTime/1000);
            // Unarchiving runs before the empty check, so it is requested even when no index
            // matched the range.
            ArchiveManager.unArchiveIndices(client, startTime, endTime,true,"logs_");
            // No index holds logs of the range: there is nothing to search (a search naming no
            // index would search every index).
            if (indices.isEmpty())
            {
                return null;
            }
            SearchRequestBuilder builder = client.prepareSearch(indices.toArray(new String[indices.size()])).setQuery(query);
            if (selectFields != null)
            {
                // Limits each hit's returned source to the selected field keys, with no exclude
                // list.
                String[] fields = selectFields.stream().map(x -> String.valueOf((Object) x.getFieldKey())).toArray(String[]::new);
                builder.setFetchSource(fields, null);
            }
            if(start != null)
            {
                // Converts the 1-based start to a 0-based offset: start 1 gives offset 0 and start
                // 11 gives offset 10.
                builder.setFrom(start-1);
            }
            // Without a page length the size is 0, so the response carries aggregations and hit
            // totals but no documents.
            builder = (pageLength != null) ? builder.setSize(pageLength) : builder.setSize(0);
            
            if (aggregations != null)
            {
                for (AbstractAggregationBuilder aggregation : aggregations)
                {
                   builder = builder.addAggregation(aggregation);
                }
            }
            if (sortField != null)
            {
                builder.addSort(sortField, ((sortOrder) ? SortOrder.ASC : SortOrder.DESC));
            }
            // Blocks the calling thread until the search completes.
            return (SearchResponse) builder.execute().actionGet();
        }
        catch (Exception ex)
        {
            LOGGER.severe("Unable to get data from ES : "+ex);
            return null;
        }
    }
    /**
     * Never returns null: a null response yields an empty list. Each hit's source is copied into a
     * new HashMap, but the values inside are the same objects, not copies.
     */
    public static List<Map<String,Object>> getListFromSearchResponse(SearchResponse response)
    {
        List<Map<String,Object>> searchList = new ArrayList<>();
        if (response != null)
        {
            Iterator hitIteratoritsIterator =  response.getHits().iterator();
            while (hitIteratoritsIterator.hasNext())
            {
                SearchHit searchHit = (SearchHit) hitIteratoritsIterator.next();
                Map<String, Object> doc = searchHit.getSource();
                Map<String, Object> resultDoc = new HashMap<>();
                Iterator entryIterator = doc.entrySet().iterator();
                while (entryIterator.hasNext())
                {
                    Map.Entry<String, Object> entry = (Map.Entry<String, Object>) entryIterator.next();
                    String key = entry.getKey();
                    Object val = entry.getValue();
                    resultDoc.put(key, val);
                }
                searchList.add(resultDoc);
            }
        }
        return searchList;
    }
}
