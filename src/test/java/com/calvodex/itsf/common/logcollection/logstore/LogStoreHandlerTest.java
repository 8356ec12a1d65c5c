/*
 * Configures each kind of log store on one Unix device and checks the rows each store writes: the
 * configured collection, the store's own table, source files, and extended formats. It then checks
 * that removing the device's configured formats removes all of those rows. A second test checks
 * the refusals for an unknown collector and for a missing one.
 */
package com.calvodex.itsf.common.logcollection.logstore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.logcollection.LogCollectorFixtures;
import com.calvodex.itsf.common.logsource.constants.LogFormats;
import com.calvodex.itsf.common.logsource.device.config.WindowsDeviceConfigHandler;
import com.calvodex.itsf.common.util.DBUtilHandler;
import com.calvodex.itsf.common.util.ITSFDBUtil;
import com.calvodex.itsf.common.util.PersistenceHandler;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class LogStoreHandlerTest
{
	/**
	 * Device category, log format, and the table that holds the store's own row, if it has one.
	 */
	private static final String[][] STORES = { { "Windows", "Windows", "ELAEventLogStoreConfig" }, { "Unix", "Unix", "ELASysLogStoreConfig" },
			{ "Windows", "TerminalLogs", "ELACustomLogStoreConfig" }, { "IBM AS/400", "IBM AS/400", null }, { "Windows", "FIM", null },
			{ "Application", "Unknown", null } };

	private static Criteria equal(String table, String column, Object value)
	{
		// Builds an equality criterion; both the counts and the lookups below use it.
		return new Criteria(Column.getColumn(table, column), value, QueryConstants.EQUAL);
	}

	private static int count(String table, String column, Object value)
	{
		return DBUtilHandler.getCountInt(table, equal(table, column, value));
	}

	/**
	 * The log store request for the device's log type, as the device configuration builds it.
	 */
	private static LogStoreInfo info(Long deviceId, String format, Long collectorId) throws Exception
	{
		LogStoreInfo info = new LogStoreInfo();
		// The format config is registered through the Windows device config handler for every
		// format, and the device and request info are left as empty objects.
		info.setFormatConfigID(WindowsDeviceConfigHandler.getInstance().checkAndRegisterFormatConfig(deviceId, LogFormats.getFormatID(format)));
		info.setLogFormat(format);
		info.setLogCollectorID(collectorId);
		info.setDeviceInfo(new JSONObject());
		info.setRequestInfo(new JSONObject());
		return info;
	}

	@Test
	void eachStoreConfiguresAndRemovesALogTypeOfTheDevice() throws Exception
	{
		Long collector = LogCollectorFixtures.register().getCollector_id();
		// A null collector gives the device its category's default collector, but every store
		// below is configured for the registered collector.
		Long device = LogCollectorFixtures.addDevice("Unix", null);
		Long[] stores = new Long[STORES.length];
		for (int index = 0; index < STORES.length; index++)
		{
			LogStoreInfo info = info(device, STORES[index][1], collector);
			// The format name is the assertion message, so a failure names the store that broke.
			assertTrue(LogStoreHandler.getLogStore(STORES[index][0], STORES[index][1]).configure(info), STORES[index][1]);
			// Each store is identified by the COLLECTION_CONFIG_ID of the row for its format
			// config and the collector.
			stores[index] = (Long) PersistenceHandler.getPersistence().get("ELAConfiguredLogCollection",
					equal("ELAConfiguredLogCollection", "FORMAT_CONFIG_ID", info.getFormatConfigID()).and(equal("ELAConfiguredLogCollection", "COLLECTOR_ID", collector)))
					.getFirstValue("ELAConfiguredLogCollection", "COLLECTION_CONFIG_ID");
			if (STORES[index][2] != null)
			{
				assertEquals(1, count(STORES[index][2], "STORE_ID", stores[index]), STORES[index][1]);
			}
		}
		// The Windows store, at index 0, writes four source file rows.
		assertEquals(4, count("ELAEVTSourceFileConfig", "STORE_ID", stores[0]));

		// the extended stores join an existing store of the device
		LogStoreInfo mssql = info(device, "mssqlauditLogs", collector);
		// The mssql store joins the Windows event store at index 0 and lists its own format config
		// as an extended format, which adds one row to ELAEvtStoreExtendedFormats.
		mssql.setExtLogStoreInfo(new ExtendedLogStoreInfo());
		mssql.getExtLogStoreInfo().setParentStoreID(stores[0]);
		mssql.getExtLogStoreInfo().setExtLogFormatConfIDs(new Long[] { mssql.getFormatConfigID() });
		assertTrue(LogStoreHandler.getLogStore("Extended Application Windows", "mssqlauditLogs").configure(mssql));
		assertEquals(1, count("ELAEvtStoreExtendedFormats", "FORMAT_ID", mssql.getFormatConfigID()));
		LogStoreInfo pmp = info(device, "PMP", collector);
		pmp.setExtLogStoreInfo(new ExtendedLogStoreInfo());
		// The PMP store joins the Unix syslog store at index 1 and sets no extended format ids.
		pmp.getExtLogStoreInfo().setParentStoreID(stores[1]);
		// the parent's syslog store is kept, not added twice
		assertTrue(LogStoreHandler.getLogStore("Extended Application Syslog", "PMP").configure(pmp));
		assertEquals(0, count("ELAConfiguredLogCollection", "FORMAT_CONFIG_ID", pmp.getFormatConfigID()));

		// Deleting the device's configured formats must also remove every store's collection row
		// and the Windows store's own, source file and extended format rows.
		ITSFDBUtil.deleteExistingRows("ELAConfiguredLogFormats", equal("ELAConfiguredLogFormats", "DEVICE_ID", device));
		for (Long store : stores)
		{
			assertEquals(0, count("ELAConfiguredLogCollection", "COLLECTION_CONFIG_ID", store));
		}
		assertEquals(0, count("ELAEventLogStoreConfig", "STORE_ID", stores[0]) + count("ELAEVTSourceFileConfig", "STORE_ID", stores[0])
				+ count("ELAEvtStoreExtendedFormats", "FORMAT_ID", mssql.getFormatConfigID()));
	}

	@Test
	void unknownOrMissingCollectorIsRefused() throws Exception
	{
		Long device = LogCollectorFixtures.addDevice("Unix", null);
		// Long.MAX_VALUE names no collector, so configuring fails with 7427 and leaves no
		// collection row for the format.
		LogStoreInfo windows = info(device, "Windows", Long.MAX_VALUE);
		assertEquals(7427, assertThrows(BaseStatusCode.class, () -> LogStoreHandler.getLogStore("Windows", "Windows").configure(windows)).getOrgStatusCode());
		assertEquals(0, count("ELAConfiguredLogCollection", "FORMAT_CONFIG_ID", windows.getFormatConfigID()));
		// a file integrity store takes no default collector
		LogStoreInfo fim = info(device, "FIM", null);
		// The FIM store given a null collector is refused with 12311.
		assertEquals(12311, assertThrows(BaseStatusCode.class, () -> LogStoreHandler.getLogStore("Windows", "FIM").configure(fim)).getOrgStatusCode());
	}
}
