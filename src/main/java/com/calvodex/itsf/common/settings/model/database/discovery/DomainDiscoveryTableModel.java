/*
 * Lists computers from ELADomainComputerDetails for the domain given by the DOMAIN_ID request
 * value; preAction, customizeSearchResults and getFilterCriteria all read that value. The filter
 * adds OS-type and OU limits, and search and sort use the NAME column. preAction sets the response
 * status from DiscoveryUtilHandler for that domain. Each result page is compared by name against
 * existing Windows hosts through ITSFCommonUtil.findConflictOverDiscoveryObject, whose output
 * replaces the rows.
 */
package com.calvodex.itsf.common.settings.model.database.discovery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.calvodex.ads.fw.common.client.request.handler.ClientRequestHandler;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.response.ResponseBuilder;
import com.calvodex.ads.fw.common.table.adapter.ClientTableDBDataAdapter;
import com.calvodex.ads.fw.common.table.adapter.ClientTableDataAdapter;
import com.calvodex.ads.fw.common.table.model.ClientTableDBModel;
import com.calvodex.ads.fw.common.table.request.handler.BaseClientTableRequestHandler;
import com.calvodex.ads.fw.common.table.request.handler.ClientTableDBRequestHandler;
import com.calvodex.itsf.common.discovery.DiscoveryUtilHandler;
import com.calvodex.itsf.common.util.ITSFCommonUtil;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

public class DomainDiscoveryTableModel extends ClientTableDBModel implements Serializable {
    @Override
    public void selectColumnsForTable(ClientRequestHandler requestHandler,BaseClientTableRequestHandler tableRequestHandler, ClientTableDataAdapter tableDataAdapter) throws BaseStatusCode, JSONException {
        // Only OBJECT_GUID is selected here. The query is installed only when the adapter has
        // none, so an existing query is kept.
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ELADomainComputerDetails"));
        selectQuery.addSelectColumn(Column.getColumn("ELADomainComputerDetails","OBJECT_GUID","OBJECT_GUID"));
        if (((ClientTableDBDataAdapter) tableDataAdapter).getSelectQuery() == null) {
            ((ClientTableDBDataAdapter) tableDataAdapter).setSelectQuery(selectQuery);
        }
        super.selectColumnsForTable(requestHandler, tableRequestHandler, tableDataAdapter);
    }

    @Override
    public void preAction(ClientRequestHandler requestHandler,BaseClientTableRequestHandler tableRequestHandler, ResponseBuilder responseBuilder) throws BaseStatusCode {
        // getLong's result is unboxed, so DOMAIN_ID must be present. The fixed arguments 1 and 3
        // go to DiscoveryUtilHandler along with the request locale.
        Long domainID = tableRequestHandler.getLong("DOMAIN_ID");
        responseBuilder.setStatus(DiscoveryUtilHandler.getObjectsDiscoveryStatus(1, 3, domainID.longValue(), requestHandler.getLocale()));
    }

	@Override
	public JSONArray customizeSearchResults(ClientRequestHandler requestHandler, BaseClientTableRequestHandler tableRequestHandler,JSONArray resultJsonArray) throws BaseStatusCode {

		// This lookup query is separate from the table query. It gathers node, host and
		// host-detail rows to compare against the listed computer names.
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable("ELANetworkNodeInfo"));
		query.addSelectColumn(Column.getColumn("ELANetworkNodeInfo","*"));
		query.addSelectColumn(Column.getColumn("Hosts","*"));
		query.addSelectColumn(Column.getColumn("HostDetails","*"));
		query.addJoin(new Join("ELANetworkNodeInfo","Hosts", new String[]{"NODE_INFO_ID"}, new String[]{"NODE_INFO_ID"}, Join.INNER_JOIN));
		query.addJoin(new Join("Hosts","HostDetails", new String[]{"HOST_ID"}, new String[]{"HOST_ID"}, Join.INNER_JOIN));
		Long domainID = tableRequestHandler.getLong("DOMAIN_ID");
		Criteria defaultCriteria = new Criteria(Column.getColumn("ELANetworkNodeInfo","DOMAIN_ID"),domainID,SelectQuery.EQUAL);
		// The or is built first and the and is applied to it, giving (DOMAIN_ID = domain OR
		// DOMAIN_ID is null) AND TYPE = "Windows". As a result, nodes with no domain are also
		// compared.
		defaultCriteria = defaultCriteria.or(new Criteria(Column.getColumn("ELANetworkNodeInfo", "DOMAIN_ID"), null, SelectQuery.EQUAL));
		defaultCriteria = defaultCriteria.and(new Criteria(Column.getColumn("HostDetails","TYPE"),"Windows",SelectQuery.EQUAL));
		query.setCriteria(defaultCriteria);


		// Each row's ELADomainComputerDetails_NAME value is compared with NAME from the lookup
		// query, matched on ELANetworkNodeInfo.NAME.
		Column condnColum =Column.getColumn("ELANetworkNodeInfo", "NAME");
		return ITSFCommonUtil.findConflictOverDiscoveryObject(resultJsonArray,"ELADomainComputerDetails_NAME","NAME",condnColum,query);

	}

	@Override
    protected Criteria getFilterCriteria(ClientRequestHandler requestHandler,ClientTableDBRequestHandler tableRequestHandler) throws BaseStatusCode {
        // An OS_TYPE of "server" or "workstation", in any case, selects an exact OS_TYPE match. A
        // missing or other value falls back to excluding OS_TYPE 2817.
        Object osType = tableRequestHandler.getOptObject("OS_TYPE", null);
        Long domainID = tableRequestHandler.getLong("DOMAIN_ID");

        Criteria criteria=null;
        if(osType != null){
            criteria =  getOSBasedCriteria(osType.toString());
        }
        if(criteria == null){
            criteria = new Criteria(Column.getColumn("ELADomainComputerDetails", "OS_TYPE"),  Integer.valueOf(2817), SelectQuery.NOT_EQUAL);
        }

        // The OU filter is optional and is ANDed in only when the request supplies one.
        Criteria ouBasedFilter = tableRequestHandler.getSQLOUFilterCriteria("ELADomainComputerDetails","OBJECTROOT_DN");
        if(ouBasedFilter !=  null){
            criteria =criteria.and(ouBasedFilter);
        }


        // The domain restriction is always appended last, so every path is limited to DOMAIN_ID.
        return criteria.and(new Criteria(Column.getColumn("ELADomainComputerDetails","DOMAIN_ID"),domainID,SelectQuery.EQUAL));
    }

    @Override
    protected Column getDefaultSearchColumn(ClientRequestHandler elarequestHandler,
            ClientTableDBRequestHandler requestHandler) {
        return Column.getColumn("ELADomainComputerDetails", "NAME");
    }

    @Override
    protected SortColumn getDefaultSortColumn(ClientRequestHandler elarequestHandler,
            ClientTableDBRequestHandler requestHandler) {
        return new SortColumn(Column.getColumn("ELADomainComputerDetails", "NAME"), true);
    }

    /**
     * Returns null for any other value so that the caller applies its default criteria.
     */
    private Criteria getOSBasedCriteria(String osType){
        if(osType.equalsIgnoreCase("SERVER")){
            return new Criteria(Column.getColumn("ELADomainComputerDetails", "OS_TYPE"),  Integer.valueOf(2561), SelectQuery.EQUAL);
        }
        else if(osType.equalsIgnoreCase("WORKSTATION")){
            return new Criteria(Column.getColumn("ELADomainComputerDetails", "OS_TYPE"),  Integer.valueOf(2576), SelectQuery.EQUAL);
        }
        return null;
    }
}
