package com.calvodex.itsf.common.alert.notification;

import org.json.JSONObject;

/**
 * This interface defines the methods to be overridden while implementing a custom notification provider.
 */
public interface AlertNotifier {
	
	/**
	 * Sends the Notification
	 * @param notificationSettings
	 * @return
	 */
	public JSONObject sendNotification(JSONObject notificationSettings);

	/**
	 * Actions to perform after Notification sent
	 * @param notificationSettings - Notification specific information
	 * @param extraInfo - Information about the notification attempt
	 * @return
	 */
	public JSONObject postNotificationAction(JSONObject notificationSettings, JSONObject extraInfo);
}
