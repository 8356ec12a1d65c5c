/*
 * Writes three rows through a temp file writer and checks how rows are split across files. It also
 * checks the tab-separated quoted format written for each field, and that the callback fires once
 * per file, with the file present and a final flag only on the last call.
 */
package com.calvodex.itsf.common.io.file.writer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calvodex.itsf.StartedProgram;
import com.calvodex.itsf.common.database.DataBaseSpecificActions;
import com.calvodex.itsf.common.database.handlers.DataBaseHandlerFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TempFileWriterTest
{
	@TempDir
	Path dir;

	@Test
	void fieldsAreWrittenToRotatedFiles() throws Exception
	{
		StartedProgram.start();
		DataBaseSpecificActions handler = DataBaseHandlerFactory.getInstance().getDataBaseHandler();
		List<String> calls = Collections.synchronizedList(new ArrayList<>());
		QueueProcessorParams params = new QueueProcessorParams();
		// With the limit at 2, the first two rows fill one file and the third starts a second one.
		params.setFileOverHeadLimit(2);
		// The callback can be called from another thread, so it appends to a synchronized list as
		// "exists:final:path". The path goes last because it may contain colons.
		params.setFileProcessorCallBack(args -> calls.add(Files.exists(Path.of((String) args.get(FileWriterConstants.CURRENT_FILEPATH))) + ":"
				+ args.get(FileWriterConstants.ISFINALCALL) + ":" + args.get(FileWriterConstants.CURRENT_FILEPATH)));
		TempFileWriter writer = FileIOHandler.createFileWriter(dir.resolve("computers.txt").toString(), params);
		// A null field is written as \N, and a double quote inside a field is escaped with a
		// backslash.
		writer.add(new DefaultFieldProcessor(Arrays.asList("a1", null, "a\"3"), handler));
		writer.add(new DefaultFieldProcessor(Arrays.asList("b1", "b2", "b3"), handler));
		writer.add(new DefaultFieldProcessor(Arrays.asList("c1"), handler));
		writer.finalizeWriter();

		assertEquals(2, calls.size());
		String[] first = calls.get(0).split(":", 3);
		String[] last = calls.get(1).split(":", 3);
		assertEquals(List.of("true", "false", "true", "true"), List.of(first[0], first[1], last[0], last[1]));
		// Rows are joined by the platform line separator, with none after the last row.
		assertEquals("\"a1\"\t\\N\t\"a\\\"3\"" + System.lineSeparator() + "\"b1\"\t\"b2\"\t\"b3\"", Files.readString(Path.of(first[2])));
		assertEquals("\"c1\"", Files.readString(Path.of(last[2])));
	}
}
