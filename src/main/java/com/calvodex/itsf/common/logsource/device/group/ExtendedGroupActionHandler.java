/*
 * Loads one ExtendedGroupActionBase implementation when the class initializes, using the
 * ObjectFactory key EXTENDEDGROUPACTION_IMPL_CLASS, and passes each static call to it unchanged.
 */
package com.calvodex.itsf.common.logsource.device.group;

import com.calvodex.ads.fw.common.util.ObjectFactory;

public class ExtendedGroupActionHandler {
	
	    public static final ExtendedGroupActionBase EXTENDEDGROUPACTION_ADAPTER;

	    static {
	        // The assignment sits in finally so that the final field is set exactly once even when
	        // loading throws; in that case it holds null, and every forwarding method below then
	        // throws NullPointerException.
	        ExtendedGroupActionBase extendedGroupActionBase = null;
	        try {
	        	extendedGroupActionBase = (ExtendedGroupActionBase) ObjectFactory.getInstance().getImpl("EXTENDEDGROUPACTION_IMPL_CLASS");//No I18N
	        } catch (Exception exception) {
	            exception.printStackTrace();
	        } finally {
	        	EXTENDEDGROUPACTION_ADAPTER = extendedGroupActionBase;
	        }
	    }
	    
	    public static void reportGroupChangesToCorrelationThread(DeviceGroupProperties groupDetails,Long[] modifiedGroupids,String mode,Long... groupID) {
	    	EXTENDEDGROUPACTION_ADAPTER.reportGroupChangesToCorrelationThread(groupDetails, modifiedGroupids,mode, groupID);
	    } 
	    
		public static void handleCorrelationReports(DeviceGroupProperties groupDetails,String mode,Long... groupID) {
			EXTENDEDGROUPACTION_ADAPTER.handleCorrelationReports(groupDetails, mode, groupID);
		}

		public static void updateLogCollectionAlerts(Long groupID,Long[] modifiedIDList) {
			EXTENDEDGROUPACTION_ADAPTER.updateLogCollectionAlerts(groupID, modifiedIDList);
		}
}
