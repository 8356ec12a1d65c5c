/*
 * Checks the format lookups in both directions for a known format, plus the fixed answers for
 * unknown input: -1 for an unknown name and "unsupported_apps" for an unknown id.
 */
package com.calvodex.itsf.common.importlog.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calvodex.itsf.StartedProgram;

import org.junit.jupiter.api.Test;

class ITSFFormatUtilTest
{
	@Test
	void unknownFormatsGetTheirFixedAnswers() throws Exception
	{
		StartedProgram.start();
		assertEquals(2L, ITSFFormatUtil.getReportID("Unix"));
		assertEquals("Unix", ITSFFormatUtil.getReportName(2L));
		assertEquals(-1L, ITSFFormatUtil.getReportID("No such format"));
		assertEquals("unsupported_apps", ITSFFormatUtil.getReportName(-5L));
	}
}
