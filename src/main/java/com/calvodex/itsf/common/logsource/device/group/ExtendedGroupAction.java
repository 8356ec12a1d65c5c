/*
 * Package-private entry points run on group changes: one clears the UserAccessResource cache and
 * ignores its argument, and the rest pass their arguments unchanged to ExtendedGroupActionHandler
 * and so to the loaded implementation.
 */
package com.calvodex.itsf.common.logsource.device.group;

import com.calvodex.itsf.common.delegation.info.UserAccessResource;

public class ExtendedGroupAction { 
	
	static void handleDeviceIDDelegationHistory(DeviceGroupProperties groupDetails) {
		// Clears the whole cache, not only the entries tied to this group.
		UserAccessResource.removeAllCache();
	}
	
	static void reportGroupChangesToCorrelationThread(DeviceGroupProperties groupDetails,Long[] modifiedGroupids,String mode,Long... groupID) {
		ExtendedGroupActionHandler.reportGroupChangesToCorrelationThread(groupDetails, modifiedGroupids, mode, groupID);
	}
	
	static void handleCorrelationReports(DeviceGroupProperties groupDetails,String mode,Long... groupID) {
		ExtendedGroupActionHandler.handleCorrelationReports(groupDetails, mode, groupID);
	}
	
	static void updateLogCollectionAlerts(Long groupID,Long[] modifiedIDList) {
		ExtendedGroupActionHandler.updateLogCollectionAlerts(groupID, modifiedIDList);
	}
}
