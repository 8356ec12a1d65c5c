/*
 * Exercises the bulk device operations (enable or disable, monitor interval, ping and delete) on
 * devices created through LogSourceConfigHandlerTest.addDevice. Each operation takes ids as a Long
 * array or, for delete, as a comma-separated string. Results are checked by reading stored columns
 * back through detail rather than by trusting the returned status alone.
 */
package com.calvodex.itsf.common.logsource.device.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.logsource.LogSourceConfigHandlerTest;
import com.calvodex.itsf.common.logsource.base.config.LogSourceConfigUtil;
import com.calvodex.itsf.common.logsource.device.util.DeviceUtil;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class DeviceOperationsTest
{
	/**
	 * Returns the first value of a column from the device's data object. Assertions depend on its
	 * boxed type: LOG_COLLECTION_STATUS compares as Integer and MON_INTERVAL as Long.
	 */
	private static Object detail(Long deviceId, String table, String column) throws Exception
	{
		return DeviceUtil.getDeviceDetailsDO(deviceId).getFirstValue(table, column);
	}

	@Test
	void disablingSetsTheStatusOfEveryDevice() throws Exception
	{
		Long unix = LogSourceConfigHandlerTest.addDevice("dou", "Unix", new JSONObject());
		Long windows = LogSourceConfigHandlerTest.addDevice("dow", "Windows", new JSONObject());
		// A status of 0 applied to a mixed list changes both devices, even though the category
		// argument is "Unix".
		JSONObject result = DeviceOperations.enableOrDisableDevice(new Long[] { unix, windows }, 0, Locale.ENGLISH, "Unix");
		assertEquals(true, result.get("STATUS"));
		assertEquals(0, detail(unix, "HostDetails", "LOG_COLLECTION_STATUS"));
		assertEquals(0, detail(windows, "HostDetails", "LOG_COLLECTION_STATUS"));
	}

	@Test
	void monitorIntervalIsChanged() throws Exception
	{
		Long windows = LogSourceConfigHandlerTest.addDevice("dom", "Windows", new JSONObject());
		assertEquals(true, DeviceOperations.updateMonitorInterval(new Long[] { windows }, 30).get("STATUS"));
		// The expected value is 30L because assertEquals on Objects fails when an Integer is
		// compared with a Long.
		assertEquals(30L, detail(windows, "HostDetails", "MON_INTERVAL"));
	}

	@Test
	void aPingedDeviceIsCheckedAndEnabledAgain() throws Exception
	{
		Long unix = LogSourceConfigHandlerTest.addDevice("dop", "Unix", new JSONObject());
		// The outcome is only checked after waiting. The loop polls up to 100 times at 100 ms
		// each, about ten seconds, until the status reads 1.
		DeviceOperations.pingDevices(new Long[] { unix });
		// Calling equals on Integer.valueOf(1) keeps the loop condition false rather than throwing
		// while detail returns null.
		for (int wait = 0; wait < 100 && !Integer.valueOf(1).equals(detail(unix, "HostDetails", "LOG_COLLECTION_STATUS")); wait++)
		{
			Thread.sleep(100);
		}
		assertEquals(1, detail(unix, "HostDetails", "LOG_COLLECTION_STATUS"));
		// the name resolves to no address, so the node is not reachable
		assertEquals(1, detail(unix, "ELANetworkNodeInfo", "STATUS"));
	}

	@Test
	void deletingOneDeviceKeepsTheOther() throws Exception
	{
		Long unix = LogSourceConfigHandlerTest.addDevice("dod", "Unix", new JSONObject());
		Long windows = LogSourceConfigHandlerTest.addDevice("dok", "Windows", new JSONObject());
		// A single id is still passed as a string, the same form that carries a comma-separated
		// list below.
		assertTrue(DeviceOperations.deleteDevice(String.valueOf(unix), 1L));
		// A deleted device has no details data object at all, so the lookup yields null.
		assertNull(DeviceUtil.getDeviceDetailsDO(unix));
		// "Unknown" counts any log format of the device
		assertFalse(LogSourceConfigUtil.isFormatAlreadyConfigured(unix, "Unknown"));
		// The Windows device's row is untouched by the Unix delete.
		assertEquals("Windows", detail(windows, "HostDetails", "TYPE"));
	}

	@Test
	void aListHoldingAnInheritedDeviceIsNotDeleted() throws Exception
	{
		Long own = LogSourceConfigHandlerTest.addDevice("doo", "Unix", new JSONObject());
		// The device is marked as inherited by IS_SYNCEDDEVICE true together with a
		// SOURCE_PRODUCT, and addDevice passes these keys through to the add.
		Long inherited = LogSourceConfigHandlerTest.addDevice("doi", "Unix", new JSONObject().put("IS_SYNCEDDEVICE", true).put("SOURCE_PRODUCT", "other"));
		// The whole list is refused with 7426, and the assertions below show that neither device
		// is removed, not even the one the caller owns.
		BaseStatusCode refused = assertThrows(BaseStatusCode.class, () -> DeviceOperations.deleteDevice(own + "," + inherited, 1L));
		assertEquals(7426, refused.getOrgStatusCode());
		assertNotNull(DeviceUtil.getDeviceDetailsDO(own));
		assertNotNull(DeviceUtil.getDeviceDetailsDO(inherited));
	}
}
