/*
 * Tests loading of delimited files through the uploader that DatabaseBulkUploadHandler builds over
 * a queue of file paths. upload writes the file, queues its path, then asks the uploader to stop
 * once the queue drains and waits, so the call returns only after the file is processed. The first
 * test builds its lines with the active database handler's delimiter, escaping and null marker, so
 * the file suits whichever database is in use. It then checks the stored values, that the loaded
 * file is deleted, and that clearOldComputerEntries removes the rows. The second test shows that a
 * load into a missing table leaves the file in place.
 */
package com.calvodex.itsf.common.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.calvodex.itsf.StartedProgram;
import com.calvodex.itsf.common.database.handlers.DataBaseHandlerFactory;
import com.calvodex.itsf.common.executors.processor.CommonQueueProcessor;
import com.calvodex.itsf.common.executors.queue.CommonQueueImpl;
import com.calvodex.itsf.common.executors.queue.ConcurrentQueue;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatabaseBulkUploadHandlerTest
{
	private static final String TABLE = "ELAOuContainerGeneralDetails";

	/**
	 * JUnit supplies a new temporary directory for each test.
	 */
	@TempDir
	Path dir;

	/**
	 * Writes the lines as the active handler expects them and loads the file through a new uploader.
	 */
	private static void upload(String table, File file, String... lines) throws Exception
	{
		// Every line, the last one included, ends with a line separator.
		Files.writeString(file.toPath(), String.join(System.lineSeparator(), lines) + System.lineSeparator());
		ConcurrentQueue<String> queue = new CommonQueueImpl<String>();
		// The column list gives, in order, the table columns for the three fields of each line.
		CommonQueueProcessor<String> uploader = DatabaseBulkUploadHandler.createNewBulkUploader(queue, table, "NAME,DISTINGUISHEDNAME,OBJECTROOT_DN_HASHCODE");
		queue.put(file.getAbsolutePath());
		// The path is queued before the stop request, so the uploader still takes the file before
		// it ends.
		uploader.stopIfQueueIsEmpty();
		uploader.waitForCompletion();
	}

	@Test
	void rowsOfAFileAreLoadedAndTheFileRemoved() throws Exception
	{
		StartedProgram.start();
		// The tag goes into DISTINGUISHEDNAME and marks this run's rows for the queries and for
		// the cleanup.
		String tag = "bulk" + StartedProgram.unique();
		DataBaseSpecificActions handler = DataBaseHandlerFactory.getInstance().getDataBaseHandler();
		String d = handler.getFieldDelimiter();
		File file = dir.resolve("ou.txt").toFile();
		// The first name holds quotes and a tab, which escaping must keep inside a single field,
		// and its last field is the handler's null marker. The second line gives a plain 7.
		upload(TABLE, file, handler.getEscapedString("a \"quoted\"\tname") + d + handler.getEscapedString(tag) + d + handler.getNullValue(),
				handler.getEscapedString("b") + d + handler.getEscapedString(tag) + d + "7");

		Criteria byTag = new Criteria(Column.getColumn(TABLE, "DISTINGUISHEDNAME"), tag, QueryConstants.EQUAL);
		DataObject rows = PersistenceHandler.getPersistence().get(TABLE, byTag);
		assertEquals(2, rows.size(TABLE));
		Criteria first = new Criteria(Column.getColumn(TABLE, "NAME"), "a \"quoted\"\tname", QueryConstants.EQUAL);
		// The null marker is stored as NULL, and the plain 7 below comes back as a Long.
		assertNull(rows.getRow(TABLE, first).get("OBJECTROOT_DN_HASHCODE"));
		assertEquals(7L, rows.getRow(TABLE, new Criteria(Column.getColumn(TABLE, "NAME"), "b", QueryConstants.EQUAL)).get("OBJECTROOT_DN_HASHCODE"));
		assertFalse(file.exists());

		DatabaseBulkUploadHandler.clearOldComputerEntries(TABLE, "DISTINGUISHEDNAME", tag);
		assertTrue(PersistenceHandler.getPersistence().get(TABLE, byTag).isEmpty());
	}

	@Test
	void aFailedLoadKeepsTheFile() throws Exception
	{
		StartedProgram.start();
		File file = dir.resolve("bad.txt").toFile();
		// The line is written by hand without the handler, since the missing table makes the load
		// fail whatever the format.
		upload("NoSuchTable", file, "\"x\"\t\"y\"\t1");
		assertTrue(file.exists());
	}
}
