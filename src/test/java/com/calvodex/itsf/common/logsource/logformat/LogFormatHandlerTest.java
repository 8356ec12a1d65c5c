/*
 * Inserts a temporary agent-supported log format, with one locale mapping and one rule, then
 * exports formats as XML through formXmlForAgentLogFormats. The first export writes only agent
 * formats, and the second writes every format. The temporary format is deleted in the finally
 * block even if an assertion fails. The name-to-id lookups are then checked against the formats
 * that remain.
 */
package com.calvodex.itsf.common.logsource.logformat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.calvodex.itsf.StartedProgram;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogFormatHandlerTest
{
	/**
	 * JUnit creates a fresh temporary directory for the test and removes it afterwards.
	 */
	@TempDir
	Path dir;

	@Test
	void agentFormatsAreExportedAsXmlAndIdsFoundByName() throws Exception
	{
		StartedProgram.start();
		String name = "Agent App " + StartedProgram.unique();
		Persistence persistence = PersistenceHandler.getPersistence();
		DataObject format = persistence.constructDataObject();
		Row formatRow = new Row("Parser_LogFormats");
		formatRow.set("FORMAT_NAME", name);
		formatRow.set("IS_AGENT_SUPPORTED", 1);
		format.addRow(formatRow);
		Row mapping = new Row("Parser_Locale2FormatMapping");
		// Each child row takes its parent key straight from the unsaved row. All three rows
		// therefore go into one data object and are persisted by a single add.
		mapping.set("FORMAT_ID", formatRow.get("FORMAT_ID"));
		mapping.set("LOCALE_ID", 1L);
		format.addRow(mapping);
		Row rule = new Row("Parser_Rules");
		rule.set("LOCALEMAP_ID", mapping.get("LOCALEMAP_ID"));
		rule.set("RULE_NAME", "logon rule");
		format.addRow(rule);
		persistence.add(format);
		// The formatter resource is copied into the temporary directory, which is the parent of
		// both output folders, before exporting.
		try (InputStream xsl = LogFormatHandler.class.getResourceAsStream("/LogFormatFormatter.xml"))
		{
			Files.copy(xsl, dir.resolve("LogFormatFormatter.xml"));
			LogFormatHandler.formXmlForAgentLogFormats(dir.resolve("formats/agent").toString(), true, persistence);
			// The file name is the format name with spaces turned into underscores, for example
			// "Agent App 7" becomes "Agent_App_7.xml".
			String xml = Files.readString(dir.resolve("formats/agent/" + name.replace(' ', '_') + ".xml"));
			assertTrue(xml.contains("<Parser_Rules") && xml.contains("RULE_NAME=\"logon rule\""), xml);

			// every format is written when not only the agent's are asked for, names made file-safe
			LogFormatHandler.formXmlForAgentLogFormats(dir.resolve("formats/all").toString(), false, persistence);
			// One file per Parser_LogFormats row, with the temporary format still counted, is
			// expected in the full export.
			try (Stream<Path> written = Files.list(dir.resolve("formats/all")))
			{
				// The cast selects the overload that takes a Criteria, and null fetches every row
				// of the table.
				assertEquals(persistence.get("Parser_LogFormats", (Criteria) null).size("Parser_LogFormats"), written.count());
			}
			// The file-safe name also serves as the element name inside that file.
			assertTrue(Files.readString(dir.resolve("formats/all/IBM_AS_400.xml")).contains("<IBM_AS_400"));
		}
		finally
		{
			persistence.delete(new Criteria(Column.getColumn("Parser_LogFormats", "FORMAT_ID"), formatRow.get("FORMAT_ID"), QueryConstants.EQUAL));
		}
		// These lookups run after cleanup against the stored formats. "Windows" maps to id 1 and
		// back, and an unknown name gives null rather than an exception.
		assertEquals(1L, LogFormatHandler.getFormatID("Windows"));
		assertEquals("Windows", LogFormatHandler.getFormatName(1L));
		assertNull(LogFormatHandler.getFormatID("No such format"));
	}
}
