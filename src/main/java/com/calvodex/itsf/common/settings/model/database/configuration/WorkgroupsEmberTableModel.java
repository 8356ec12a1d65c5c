/*
 * Sets up a database-backed client table of workgroups from ELAWorkgroupConfiguration. The base
 * query is built and placed on the data adapter before the parent class's selectColumnsForTable
 * runs. Default search and default sort both use WORKGROUP_NAME.
 */
package com.calvodex.itsf.common.settings.model.database.configuration;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.calvodex.ads.fw.common.client.request.handler.ClientRequestHandler;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.table.adapter.ClientTableDBDataAdapter;
import com.calvodex.ads.fw.common.table.adapter.ClientTableDataAdapter;
import com.calvodex.ads.fw.common.table.model.ClientTableDBModel;
import com.calvodex.ads.fw.common.table.request.handler.BaseClientTableRequestHandler;
import com.calvodex.ads.fw.common.table.request.handler.ClientTableDBRequestHandler;

import java.io.Serializable;

import org.json.JSONException;

public class WorkgroupsEmberTableModel extends ClientTableDBModel implements Serializable
{
  @Override
  public void selectColumnsForTable(ClientRequestHandler requestHandler, BaseClientTableRequestHandler tableRequestHandler, ClientTableDataAdapter tableDataAdapter)
      throws BaseStatusCode, JSONException
  {
    // The adapter must hold this query before super.selectColumnsForTable is called, since the
    // parent reads it through that same adapter. The cast assumes a ClientTableDBDataAdapter is
    // passed in.
    SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ELAWorkgroupConfiguration"));
    // WORKGROUP_ID is selected explicitly and aliased to its own name, so every result row carries
    // its workgroup key.
    selectQuery.addSelectColumn(Column.getColumn("ELAWorkgroupConfiguration", "WORKGROUP_ID", "WORKGROUP_ID"));
    ((ClientTableDBDataAdapter) tableDataAdapter).setSelectQuery(selectQuery);
    super.selectColumnsForTable(requestHandler, tableRequestHandler, tableDataAdapter);
  }
  
  protected Column getDefaultSearchColumn(ClientRequestHandler clientRequestHandler, ClientTableDBRequestHandler requestHandler)
  {
    return Column.getColumn("ELAWorkgroupConfiguration", "WORKGROUP_NAME");
  }

  protected SortColumn getDefaultSortColumn(ClientRequestHandler elarequestHandler, ClientTableDBRequestHandler requestHandler)
  {
    // Default ordering uses WORKGROUP_NAME, the same column used for default search.
    return new SortColumn(Column.getColumn("ELAWorkgroupConfiguration", "WORKGROUP_NAME"), true);
  }

}
