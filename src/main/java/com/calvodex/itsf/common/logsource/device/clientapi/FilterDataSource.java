/*
 * Lists the direct child OUs of one parent OU in one domain, for a filter tree, by joining
 * ELAOuContainerGeneralDetails to itself. Each OU row is left-joined to rows whose OBJECTROOT_DN
 * equals its DISTINGUISHEDNAME, so a non-null child value marks that the OU has children. Results
 * are sorted by name, capped at MAX_OULIST rows and returned as a JSONArray. Query failures leave
 * the array partly or wholly empty instead of throwing.
 */
package com.calvodex.itsf.common.logsource.device.clientapi;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.calvodex.itsf.common.util.DBUtilHandler;
import com.calvodex.itsf.common.util.RelationalAPIUtil;

import java.sql.Connection;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterDataSource {

	private static final Logger LOGGER = Logger.getLogger(FilterDataSource.class.getName());

	/**
	 * Upper bound on OUs returned in one call; with the sort on NAME, the first 2000 names in
	 * order are kept.
	 */
	private static final int MAX_OULIST = 2000;

	/**
	 * Returns the Ou filter List for the particular domain
	 * 
	 * @param parentOUName
	 *            (using distinguished name) No need to append DC for each OU
	 * @param domainID
	 *            which domain the need to fetch OU structure.
	 * @return JSONArray -- which has OU_NAME and DISTINGUISHED_NAME,HAS_CHILD(true/false)
	 * @throws Exception
	 */
	public static JSONArray getOUFilterList(String parentOUName, long domainID) throws Exception {

		long time = System.currentTimeMillis();
		DataSet totalOU = null;
		JSONArray resultJsonArray = new JSONArray();

		String derivedColumn = "OBJECTROOT_DN_DERIVED";
		// The table name is 28 characters, so 30 fits it plus "_" and one digit exactly, as in
		// "ELAOuContainerGeneralDetails_1".
		int extimatedLength = "ELAOuContainerGeneralDetails".length() + 2;
		String tableAliasOne = new StringBuilder(extimatedLength).append("ELAOuContainerGeneralDetails").append("_").append("1").toString();
		String tableAliastwo = new StringBuilder(extimatedLength).append("ELAOuContainerGeneralDetails").append("_").append("2").toString();
		Table tableOne = Table.getTable("ELAOuContainerGeneralDetails", tableAliasOne);
		Table tableTwo = Table.getTable("ELAOuContainerGeneralDetails", tableAliastwo);
		SelectQuery selectQuery = new SelectQueryImpl(tableOne);
		// Every child row of one OU carries the same four values, since the child-side column
		// equals that OU's distinguished name, so the distinct marking lets them collapse to one
		// row per OU.
		selectQuery.addSelectColumn((Column.getColumn(tableAliasOne, "NAME")).distinct());
		selectQuery.addSelectColumn(Column.getColumn(tableAliasOne, "OBJECTROOT_DN"));
		selectQuery.addSelectColumn(Column.getColumn(tableAliasOne, "DISTINGUISHEDNAME"));
		selectQuery.addSelectColumn(Column.getColumn(tableAliastwo, "OBJECTROOT_DN", derivedColumn));
		// The left join keeps OUs that have no children, with nulls on the child side.
		selectQuery.addJoin(new Join(tableOne, tableTwo,
				new String[]{"DISTINGUISHEDNAME"},
				new String[]{"OBJECTROOT_DN"},
				Join.LEFT_JOIN));
		Criteria criteria = new Criteria(Column.getColumn(tableAliasOne, "DOMAIN_ID"), domainID, QueryConstants.EQUAL);
		// Matching OBJECTROOT_DN to parentOUName picks only the parent's direct children, not
		// deeper descendants.
		criteria = criteria.and(new Criteria(Column.getColumn(tableAliasOne, "OBJECTROOT_DN"), parentOUName, QueryConstants.EQUAL));
		selectQuery.setCriteria(criteria);
		selectQuery.addSortColumn(new SortColumn(Column.getColumn(tableAliasOne, "NAME"), true));

		selectQuery.setRange(new Range(0, MAX_OULIST));

		Connection con = null;
		try {
			totalOU = DBUtilHandler.executeQuery(selectQuery, con);

			while (totalOU.next()) {
				JSONObject eachOU = new JSONObject();
				// getValue is indexed by select order starting at 1: 1 is NAME, 3 is
				// DISTINGUISHEDNAME and 4 is the child-side OBJECTROOT_DN; column 2 is not read.
				eachOU.put("OU_NAME", totalOU.getValue(1));
				eachOU.put("DISTINGUISHED_NAME", totalOU.getValue(3));
				eachOU.put("HAS_CHILD", totalOU.getValue(4) != null);
				resultJsonArray.put(eachOU);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			RelationalAPIUtil.closeResultSetOrDataSet(null, totalOU);
			RelationalAPIUtil.closeStmtAndConnection(null, con);
		}
		LOGGER.fine("Total time taken in OUFilter tree : " + (System.currentTimeMillis() - time));
		return resultJsonArray;
	}
	
	/**
	 * Builds the domain filter plus an equality on OBJECTROOT_DN_HASHCODE, matching children by
	 * the parent's hash value rather than by its name string.
	 */
	private static Criteria getCountCriteria(Long parentOUHash, long domainID)
	{
		Criteria criteria = new Criteria(Column.getColumn("ELAOuContainerGeneralDetails", "DOMAIN_ID"), domainID, QueryConstants.EQUAL);
		return criteria.and(new Criteria(Column.getColumn("ELAOuContainerGeneralDetails", "OBJECTROOT_DN_HASHCODE"), parentOUHash, QueryConstants.EQUAL));
	}

}
