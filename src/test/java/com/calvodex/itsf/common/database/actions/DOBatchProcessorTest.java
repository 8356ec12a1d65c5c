/*
 * Checks that DOBatchProcessor holds inserted DataObjects until shutdown and then writes them
 * together. Three one-row DataObjects share a run-unique DISTINGUISHEDNAME tag. Nothing is stored
 * before shutdown, all three rows are stored after it, and the rows are then deleted by tag.
 */
package com.calvodex.itsf.common.database.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.itsf.StartedProgram;
import com.calvodex.itsf.common.util.PersistenceHandler;

import org.junit.jupiter.api.Test;

class DOBatchProcessorTest
{
	private static final String TABLE = "ELAOuContainerGeneralDetails";

	@Test
	void dataObjectsAreWrittenTogether() throws Exception
	{
		StartedProgram.start();
		String tag = "batch" + StartedProgram.unique();
		Criteria byTag = new Criteria(Column.getColumn(TABLE, "DISTINGUISHEDNAME"), tag, QueryConstants.EQUAL);
		DOBatchProcessor processor = DOBatchProcessor.create();
		for (int i = 0; i < 3; i++)
		{
			// The objects are built through the lite persistence, while the checks read through
			// the regular one.
			DataObject data = PersistenceHandler.getPersistenceLite().constructDataObject();
			Row row = new Row(TABLE);
			row.set("NAME", "ou" + i);
			row.set("DISTINGUISHEDNAME", tag);
			data.addRow(row);
			processor.insert(data);
		}
		// After three inserts nothing has been written yet.
		assertTrue(PersistenceHandler.getPersistence().get(TABLE, byTag).isEmpty());
		processor.shutdown();
		assertEquals(3, PersistenceHandler.getPersistence().get(TABLE, byTag).size(TABLE));
		PersistenceHandler.getPersistence().delete(byTag);
	}
}
