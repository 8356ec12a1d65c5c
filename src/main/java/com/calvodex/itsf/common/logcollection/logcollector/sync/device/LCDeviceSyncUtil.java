package com.calvodex.itsf.common.logcollection.logcollector.sync.device;

import com.calvodex.itsf.common.logcollection.logcollector.request.RLCDataUtil;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedCategory;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedOperation;
import com.calvodex.itsf.common.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is responsible for returning device details in JSONObject format.
 *
 *
 */
public class LCDeviceSyncUtil {

	/**
	 * This method returns updates related to device details as JSONObject
	 * which can be sent to the collector.
	 *
	 * @param deviceId
	 *            Holds id of a device.
	 * @param colId
	 *            Holds id of a collector.
	 * @param lcModifiedOperation
	 *            Holds an operation.
	 * @return JSONObject describing the device update.
	 */
	public static JSONObject getDeviceUpdates(Long deviceId, Long colId, LCModifiedOperation lcModifiedOperation) {
		// The result always carries TARGET and OPERATION, with VALUE shaped by the operation.
		JSONObject resultJson = new JSONObject();
		try {
			resultJson.put("TARGET", LCModifiedCategory.DEVICE.getName());
			resultJson.put("OPERATION", lcModifiedOperation.getName());
			switch (lcModifiedOperation) {
			case ADD:
			case UPDATE:
				JSONObject json = RLCDataUtil.getDeviceDetails(deviceId);
				JSONObject value = new JSONObject();
				// Empty device identity is left out instead of being sent as an empty object.
				if (!JSONUtil.isEmpty(json)) {
					value.put("DEVICEIDENTITY", json);
				}
				json = RLCDataUtil.getLogColDetails(colId, deviceId);
				// Filters are looked up only when the device has collections configured for this
				// collector, so a device without any is sent with no FILTERS key.
				if (!JSONUtil.isEmpty(json)) {
					value.put("CONFIGUREDCOLLECTIONS", json);
					JSONArray array = RLCDataUtil.getFilterForDevice(deviceId);
					if (!JSONUtil.isEmpty(array)) {
						value.put("FILTERS", array);
					}
				}
				// Example: device 5 gives VALUE {"DEVICE": {"5": {...}}}. A null deviceId fails
				// here and the object is returned without VALUE.
				resultJson.put("VALUE", new JSONObject().put("DEVICE", new JSONObject().put(deviceId.toString(), value)));
				break;
			case DELETE:
			case DISABLE:
			case ENABLE:
			case SCAN_NOW:
				// These operations need only the id; the collector reads the state from the
				// operation name.
				resultJson.put("VALUE", new JSONObject().put("DEVICE_ID", deviceId));
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultJson;
	}

}
