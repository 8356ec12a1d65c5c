/*
 * Tests how checkOtherTechnicianAndgetValidgroups filters the requested group ids against
 * technician views held in an in-memory DataObject. addView adds a view row, reads back its
 * VIEW_ID, and links one mapping row per group to that id. For a request of 1, 2, 3 and 5, system
 * view {1,2} is fully requested and dropped, system view {3,4} is only partly requested so 3
 * stays, and 5 belongs to a non-system view, giving {3,5}.
 */
package com.calvodex.itsf.common.config.technician;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.itsf.StartedProgram;
import com.calvodex.itsf.common.util.PersistenceHandler;

import org.junit.jupiter.api.Test;

class ITSFTechnicianUtilTest
{
	private static Long addView(DataObject dobj, boolean systemGenerated, long... groups) throws Exception
	{
		Row view = new Row("ELATechnicianViewConfig");
		view.set("IS_SYSTEMGENERATED", systemGenerated);
		dobj.addRow(view);
		for (long group : groups)
		{
			Row mapping = new Row("ELAViewGroupMapping");
			mapping.set("VIEW_ID", view.get("VIEW_ID"));
			mapping.set("GROUP_ID", group);
			dobj.addRow(mapping);
		}
		return (Long) view.get("VIEW_ID");
	}

	@Test
	void groupsOfAFullyRequestedSystemViewAreLeftOut() throws Exception
	{
		StartedProgram.start();
		DataObject dobj = PersistenceHandler.getPersistence().constructDataObject();
		addView(dobj, true, 1, 2);
		addView(dobj, true, 3, 4);
		addView(dobj, false, 5);
		assertArrayEquals(new Long[] { 3L, 5L }, ITSFTechnicianUtil.checkOtherTechnicianAndgetValidgroups(dobj, 1L, 2L, 3L, 5L));
	}
}
