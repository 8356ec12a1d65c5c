/*
 * Runs DBUtilHandler against the seeded database of the started program. It checks a filtered
 * count and getMax on ELAWindowsAttributeMapping, then getTotalCount on a joined, sorted and
 * filtered query. Afterwards it checks that the query still has its one select column and its one
 * sort column.
 */
package com.calvodex.itsf.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.calvodex.itsf.StartedProgram;

import org.junit.jupiter.api.Test;

class DBUtilHandlerTest
{
	private static final String MAPPING = "ELAWindowsAttributeMapping";

	@Test
	void countsAndMaximumComeFromTheDatabase() throws Exception
	{
		StartedProgram.start();
		Criteria containers = new Criteria(Column.getColumn(MAPPING, "CATEGORY_ID"), 2L, 0);
		assertEquals(5, DBUtilHandler.getCountInt(MAPPING, containers));
		// With 6 as the third argument the answer is 7, and with 7 it is null, so these
		// expectations depend on the seeded PRIORITY values.
		assertEquals(7, DBUtilHandler.getMax(MAPPING, "PRIORITY", 6));
		assertNull(DBUtilHandler.getMax(MAPPING, "PRIORITY", 7));
	}

	@Test
	void totalCountLeavesTheCallersQueryAsItWas() throws Exception
	{
		StartedProgram.start();
		SelectQuery query = new SelectQueryImpl(Table.getTable(MAPPING));
		query.addJoin(new Join(MAPPING, "ELAWindowsAttributeDetails", new String[] { "ATTRIB_ID" }, new String[] { "ATTRIB_ID" }, 2));
		query.addSelectColumn(Column.getColumn("ELAWindowsAttributeDetails", "ATTRIB_LDAP_NAME"));
		query.addSortColumn(new SortColumn(Column.getColumn(MAPPING, "PRIORITY"), true));
		query.setCriteria(new Criteria(Column.getColumn("ELAWindowsAttributeDetails", "ATTRIB_LDAP_NAME"), "distinguishedName", 0));
		// getTotalCount must count without leaving its own changes on the caller's query, and the
		// next two checks confirm this.
		assertEquals(2, DBUtilHandler.getTotalCount(query));
		assertEquals(1, query.getSelectColumns().size());
		assertEquals(1, query.getSortColumns().size());
	}
}
