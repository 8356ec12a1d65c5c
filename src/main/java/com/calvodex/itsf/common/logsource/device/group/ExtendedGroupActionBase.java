/*
 * Contract for the pluggable handler that ExtendedGroupActionHandler loads and to which it
 * forwards correlation and log collection alert updates after group changes.
 */
package com.calvodex.itsf.common.logsource.device.group;

public interface ExtendedGroupActionBase {
	
		void reportGroupChangesToCorrelationThread(DeviceGroupProperties groupDetails,Long[] modifiedGroupids,String mode,Long... groupID);

		void handleCorrelationReports(DeviceGroupProperties groupDetails,String mode,Long... groupID);

		public void updateLogCollectionAlerts(Long groupID,Long[] modifiedIDList);
}
