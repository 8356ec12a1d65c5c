/*
 * Takes rows of three related tables through ITSFDBUtil. A mapping row that refers to a new
 * category and a new attribute is inserted in one DataObject and updated twice. It is then removed
 * by deleting its category, after which the attribute is deleted on its own. Counts through
 * DBUtilHandler check the database after each step.
 */
package com.calvodex.itsf.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.itsf.StartedProgram;
import com.calvodex.itsf.common.database.actions.DataBaseReqestProcessor;


import org.junit.jupiter.api.Test;

class ITSFDBUtilTest
{
	private static final String MAPPING = "ELAWindowsAttributeMapping";

	private static Criteria equal(String table, String column, Object value)
	{
		return new Criteria(Column.getColumn(table, column), value, 0);
	}

	@Test
	void rowsAreWrittenChangedOnceAndDeletedWithTheirChildren() throws Exception
	{
		StartedProgram.start();
		Row category = new Row("ELAWindowsDiscoveryCategories");
		// The unique suffix keeps the category name from clashing with rows from other runs.
		category.set("CATEGORY_NAME", "TEST_" + StartedProgram.unique());
		Row attribute = new Row("ELAWindowsAttributeDetails");
		attribute.set("ATTRIB_LDAP_NAME", "cn");
		attribute.set("ATTRIB_COLUMN_NAME", "NAME");
		Row mapping = new Row(MAPPING);
		// the parents' keys are there before anything is written
		Long categoryId = (Long) category.get("CATEGORY_ID");
		mapping.set("CATEGORY_ID", categoryId);
		mapping.set("ATTRIB_ID", attribute.get("ATTRIB_ID"));
		mapping.set("PRIORITY", 1);
		DataObject dobj = PersistenceHandler.getPersistence().constructDataObject();
		// The mapping is added before its parents, and the write is still expected to succeed.
		dobj.addRow(mapping);
		dobj.addRow(attribute);
		dobj.addRow(category);
		ITSFDBUtil.updateAndGetDO(dobj);
		Criteria ofCategory = equal(MAPPING, "CATEGORY_ID", categoryId);
		assertEquals(1, DBUtilHandler.getCountInt(MAPPING, ofCategory.and(equal(MAPPING, "PRIORITY", 1))));

		mapping.set("PRIORITY", 2);
		dobj.updateRow(mapping);
		assertTrue(ITSFDBUtil.updateDataObject(dobj));
		assertEquals(1, DBUtilHandler.getCountInt(MAPPING, ofCategory.and(equal(MAPPING, "PRIORITY", 2))));
		// a second update of an unchanged object writes nothing over a change made meanwhile
		DataBaseReqestProcessor.executeUpdateQuery(MAPPING, "PRIORITY", 3, ofCategory);
		assertTrue(ITSFDBUtil.updateDataObject(dobj));
		assertEquals(1, DBUtilHandler.getCountInt(MAPPING, ofCategory.and(equal(MAPPING, "PRIORITY", 3))));

		// Deleting the category also removes the mapping row that refers to it. It does not remove
		// the attribute, which the mapping also refers to.
		assertTrue(ITSFDBUtil.deleteExistingRows("ELAWindowsDiscoveryCategories", equal("ELAWindowsDiscoveryCategories", "CATEGORY_ID", categoryId)));
		assertEquals(0, DBUtilHandler.getCountInt(MAPPING, ofCategory));
		Criteria ofAttribute = equal("ELAWindowsAttributeDetails", "ATTRIB_ID", attribute.get("ATTRIB_ID"));
		assertEquals(1, DBUtilHandler.getCountInt("ELAWindowsAttributeDetails", ofAttribute));
		ITSFDBUtil.deleteRow(attribute);
		assertEquals(0, DBUtilHandler.getCountInt("ELAWindowsAttributeDetails", ofAttribute));
	}
}
