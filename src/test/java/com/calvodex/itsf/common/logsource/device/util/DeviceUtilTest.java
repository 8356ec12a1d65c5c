/*
 * Checks that loadDeviceDetailsFromJSON splits DEVICE_NAME on commas, trims each part and drops
 * the empty ones, and that it refuses input that leaves no name.
 */
package com.calvodex.itsf.common.logsource.device.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.StartedProgram;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class DeviceUtilTest
{
	@Test
	void emptyDeviceNamesAreDroppedAndNoneLeftIsRefused() throws Exception
	{
		StartedProgram.start();
		// "a1, , b1" yields two NAME objects: the blank middle entry is dropped and the spaces
		// around b1 are trimmed.
		assertEquals("[{\"NAME\":\"a1\"},{\"NAME\":\"b1\"}]", DeviceUtil.loadDeviceDetailsFromJSON(new JSONObject().put("DEVICE_NAME", "a1, , b1")).toString());
		// A value of only blanks leaves no names and is refused with a thrown 7427 rather than an
		// empty array.
		BaseStatusCode refused = assertThrows(BaseStatusCode.class, () -> DeviceUtil.loadDeviceDetailsFromJSON(new JSONObject().put("DEVICE_NAME", " ")));
		assertEquals(7427, refused.getOrgStatusCode());
	}
}
