package com.calvodex.itsf.common.database.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.calvodex.itsf.StartedProgram;
import com.calvodex.itsf.common.cache.ITSFServerDetailsBean;
import com.calvodex.itsf.common.database.BulkUploadDetailsBean;
import com.calvodex.itsf.common.database.DataBaseSpecificActions;
import com.calvodex.itsf.common.util.DBUtilHandler;
import com.calvodex.itsf.common.util.ITSFDBUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class DataBaseHandlerFactoryTest
{
	@Test
	void handlerOfTheConfiguredDatabaseLoadsADumpFile() throws Exception
	{
		StartedProgram.start();
		DataBaseSpecificActions handler = DataBaseHandlerFactory.getInstance().getDataBaseHandler();
		assertEquals("security", handler.getDataBaseName());
		assertEquals("3306", handler.getPort());

		String name = "TEST_" + UUID.randomUUID() + " \"quoted\"\ttabbed\\";
		Path file = Files.createTempFile("dump", ".txt");
		Files.write(file, (handler.getEscapedString(name) + ITSFServerDetailsBean.getLineSeparator()).getBytes(StandardCharsets.UTF_8));
		BulkUploadDetailsBean bean = new BulkUploadDetailsBean();
		bean.setTableName("ELAWindowsDiscoveryCategories");
		bean.setColumnOrder("CATEGORY_NAME");
		bean.setFieldTerminator(handler.getFieldDelimiter());
		bean.setLineTerminator(ITSFServerDetailsBean.getLineSeparator());
		bean.setEncloseChar(handler.getEncloseChar());
		assertTrue(handler.dumpData(handler.loadDumpDataQuery(bean, file.toString()), file.toString()));
		Files.delete(file);

		Criteria loaded = new Criteria(Column.getColumn("ELAWindowsDiscoveryCategories", "CATEGORY_NAME"), name, 0);
		assertEquals(1, DBUtilHandler.getCountInt("ELAWindowsDiscoveryCategories", loaded));
		ITSFDBUtil.deleteExistingRows("ELAWindowsDiscoveryCategories", loaded);
	}
}
