/*
 * Sets up a database-backed client table of domain rows from the table named by
 * ADSDomainHandler.tableName. selectColumnsForTable builds the base query, gives it to the data
 * adapter and only then hands control to the parent class. Default search and default sort both
 * use DOMAIN_NAME, so a name search and the first listing work on the same column.
 */
package com.calvodex.itsf.common.settings.model.database.configuration;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.calvodex.ads.fw.common.client.request.handler.ClientRequestHandler;
import com.calvodex.ads.fw.common.domain.ADSDomainHandler;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.table.adapter.ClientTableDBDataAdapter;
import com.calvodex.ads.fw.common.table.adapter.ClientTableDataAdapter;
import com.calvodex.ads.fw.common.table.model.ClientTableDBModel;
import com.calvodex.ads.fw.common.table.request.handler.BaseClientTableRequestHandler;
import com.calvodex.ads.fw.common.table.request.handler.ClientTableDBRequestHandler;

import java.io.Serializable;

import org.json.JSONException;

public class DomainEmberTableModel extends ClientTableDBModel implements Serializable
{
  
  @Override
  public void selectColumnsForTable(ClientRequestHandler requestHandler, BaseClientTableRequestHandler tableRequestHandler, ClientTableDataAdapter tableDataAdapter)
      throws BaseStatusCode, JSONException
  {
    // The query has to be set on the adapter before super.selectColumnsForTable runs, because the
    // parent gets the same adapter with this query already in place. The cast assumes the adapter
    // passed in is a ClientTableDBDataAdapter.
    SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(ADSDomainHandler.tableName));
    // DOMAIN_ID is added explicitly and aliased to its own name, so every result row carries the
    // key of its domain.
    selectQuery.addSelectColumn(Column.getColumn(ADSDomainHandler.tableName, "DOMAIN_ID", "DOMAIN_ID"));
    ((ClientTableDBDataAdapter) tableDataAdapter).setSelectQuery(selectQuery);
    super.selectColumnsForTable(requestHandler, tableRequestHandler, tableDataAdapter);
  }
  
  protected Column getDefaultSearchColumn(ClientRequestHandler elarequestHandler, ClientTableDBRequestHandler requestHandler)
  {
    return Column.getColumn(ADSDomainHandler.tableName, "DOMAIN_NAME");
  }

  protected SortColumn getDefaultSortColumn(ClientRequestHandler elarequestHandler, ClientTableDBRequestHandler requestHandler)
  {
    // Default ordering uses DOMAIN_NAME, the same column that getDefaultSearchColumn returns.
    return new SortColumn(Column.getColumn(ADSDomainHandler.tableName, "DOMAIN_NAME"), true);
  }
}
