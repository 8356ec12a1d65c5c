/*
 * Tests adding Unix and Windows devices, reading their details back, updating them, reporting a
 * repeated add as a duplicate, and configuring application and FIM log formats on them. addDevice
 * is the shared entry point, and other test classes call it too. It starts the program, builds a
 * run-unique name, adds the device through LogSourceConfigHandler.addNewDevice and looks up its
 * id. withName fills a request's LOGSOURCE_INFO, and nameOf reads the stored NAME back, so later
 * calls can reuse the exact saved name. Each test adds its own devices rather than sharing rows
 * with other tests.
 */
package com.calvodex.itsf.common.logsource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.response.ResponseBuilder;
import com.calvodex.itsf.StartedProgram;
import com.calvodex.itsf.common.logsource.base.config.LogSourceConfigUtil;
import com.calvodex.itsf.common.logsource.device.clientapi.DeviceDataSource;
import com.calvodex.itsf.common.logsource.device.util.DeviceUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

public class LogSourceConfigHandlerTest
{
	/**
	 * Adds a device of the category with a name unique to this run (resolving to no address) and
	 * returns its HOST_ID.
	 */
	public static Long addDevice(String prefix, String category, JSONObject request) throws Exception
	{
		// Runs before the handler, so this helper works as the first call of any test, in this
		// class or another.
		StartedProgram.start();
		// The unique part keeps names from different tests and runs apart, and withName then
		// appends the domain suffix.
		String name = prefix + StartedProgram.unique();
		// withName mutates and returns the caller's request, because org.json put returns the same
		// object, so any extra keys the caller passed, such as sync flags, reach addNewDevice. A
		// false return fails here, not at the lookup.
		assertTrue(LogSourceConfigHandler.addNewDevice(withName(request, name), new ResponseBuilder(), category, 1L));
		return DeviceUtil.getDeviceId(name);
	}

	private static JSONObject withName(JSONObject request, String name)
	{
		// Any existing LOGSOURCE_INFO is replaced by a one-element array, for example
		// {"NAME":"lsu42.example.test"} for name "lsu42".
		return request.put("LOGSOURCE_INFO", new JSONArray().put(new JSONObject().put("NAME", name + ".example.test")));
	}

	private static String nameOf(Long deviceId) throws Exception
	{
		// Takes NAME from the first ELANetworkNodeInfo row of the device, which is the full stored
		// name including the suffix.
		return (String) DeviceUtil.getDeviceDetailsDO(deviceId).getFirstValue("ELANetworkNodeInfo", "NAME");
	}

	@Test
	void devicesOfTwoKindsAreReadBackAndUpdated() throws Exception
	{
		Long unix = addDevice("lsu", "Unix", new JSONObject());
		Long windows = addDevice("lsw", "Windows", new JSONObject());
		JSONObject details = DeviceDataSource.getDeviceDetails(unix, null);
		assertEquals("Unix", details.get("TYPE"));
		assertEquals(514, details.get("SYSLOG_PORT"));
		// The value goes through Number and then longValue, so the check holds whether the detail
		// is an Integer or a Long.
		assertEquals(10L, ((Number) DeviceDataSource.getDeviceDetails(windows, null).get("MON_INTERVAL")).longValue());

		// The update is keyed by DEVICE_ID and repeats the stored NAME. It moves the port from the
		// Unix default of 514 to 1514.
		JSONObject update = new JSONObject().put("DEVICE_ID", unix).put("NAME", nameOf(unix)).put("DISPLAYNAME", "shown" + unix).put("SYSLOG_PORT", 1514);
		assertTrue(LogSourceConfigHandler.updateDevice(update, new ResponseBuilder(), "Unix"));
		details = DeviceDataSource.getDeviceDetails(unix, null);
		assertEquals(1514, details.get("SYSLOG_PORT"));
		// The key is written as DISPLAYNAME in the update but read back as DISPLAY_NAME.
		assertEquals("shown" + unix, details.get("DISPLAY_NAME"));
	}

	@Test
	void aDeviceAddedAgainIsReportedAsDuplicate() throws Exception
	{
		Long unix = addDevice("lsd", "Unix", new JSONObject());
		ResponseBuilder response = new ResponseBuilder();
		// nameOf yields the full stored name, so this second add matches the first exactly. It
		// returns false instead of throwing.
		assertFalse(LogSourceConfigHandler.addNewDevice(withName(new JSONObject(), nameOf(unix)), response, "Unix", 1L));
		assertEquals(nameOf(unix), response.getResponseJson().getJSONArray("DUPLICATE_DEVICE").get(0));
	}

	@Test
	void applicationLogSourceAndFimAreConfiguredOnDevices() throws Exception
	{
		Long windows = addDevice("lsa", "Windows", new JSONObject());
		Long unix = addDevice("lsf", "Unix", new JSONObject());
		assertTrue(LogSourceConfigHandler.addNewFormatConfig(withName(new JSONObject(), nameOf(windows)), new ResponseBuilder(), "Windows", "mssqlauditLogs", 1L));
		assertTrue(LogSourceConfigHandler.addNewFormatConfig(withName(new JSONObject(), nameOf(unix)), new ResponseBuilder(), "Unix", "FIM", 1L));
		assertTrue(LogSourceConfigUtil.isFormatAlreadyConfigured(windows, "mssqlauditLogs"));
		assertTrue(LogSourceConfigUtil.isFormatAlreadyConfigured(unix, "FIM"));
		// The Windows device never got FIM, so a configured format counts only for its own device.
		assertFalse(LogSourceConfigUtil.isFormatAlreadyConfigured(windows, "FIM"));
	}

	@Test
	void aLogFormatWithoutHandlerIsRefused() throws Exception
	{
		// No addDevice call precedes this test, so the program is started explicitly.
		StartedProgram.start();
		// The unsupported format is refused by a thrown BaseStatusCode rather than a false return.
		// The name "any" was never added as a device.
		BaseStatusCode refused = assertThrows(BaseStatusCode.class,
				() -> LogSourceConfigHandler.addNewFormatConfig(withName(new JSONObject(), "any"), new ResponseBuilder(), "Unix", "ADAP", 1L));
		assertEquals(7427, refused.getOrgStatusCode());
	}
}
