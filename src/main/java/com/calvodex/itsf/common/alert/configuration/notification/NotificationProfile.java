/*
 * Keeps a profile's alert notifiers in a list created on the first addAlertNotifier call; before
 * that getAlertNotifiers returns null, afterwards the live list itself.
 */
package com.calvodex.itsf.common.alert.configuration.notification;

import com.calvodex.itsf.common.alert.notification.AlertNotifier;

import java.util.ArrayList;

public class NotificationProfile {

    private ArrayList<AlertNotifier> alertNotifiers;

    public ArrayList<AlertNotifier> getAlertNotifiers() {
        return alertNotifiers;
    }

    public void addAlertNotifier(AlertNotifier alertNotifier) {
        if(alertNotifiers == null) {
            alertNotifiers = new ArrayList<AlertNotifier>();
        }
        alertNotifiers.add(alertNotifier);
    }
}
