/*
 * Gives the collector tables a default search and sort on the node display name, so every subclass
 * query must include ELANetworkNodeInfo.
 */
package com.calvodex.itsf.common.settings.model.database.logcollector;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SortColumn;
import com.calvodex.ads.fw.common.client.request.handler.ClientRequestHandler;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.table.model.ClientTableDBModel;
import com.calvodex.ads.fw.common.table.request.handler.ClientTableDBRequestHandler;

public class NodeListDataModel extends ClientTableDBModel {
	protected Column getDefaultSearchColumn(ClientRequestHandler elarequestHandler, ClientTableDBRequestHandler requestHandler) throws BaseStatusCode {
		return Column.getColumn("ELANetworkNodeInfo", "DISPLAYNAME");
	}
	/**
	 * Rows sort by ELANetworkNodeInfo.DISPLAYNAME, the same column used for the default search,
	 * and the true flag requests ascending order.
	 */
	protected SortColumn getDefaultSortColumn(ClientRequestHandler elarequestHandler, ClientTableDBRequestHandler requestHandler) throws BaseStatusCode {
		return new SortColumn(Column.getColumn("ELANetworkNodeInfo", "DISPLAYNAME"), true);
	}
}
