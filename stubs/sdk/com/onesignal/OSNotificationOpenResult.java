/*
 * Stand-in for OneSignal's OSNotificationOpenResult (push service; not served): the notification
 * that the user opened.
 */
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;

    public OSNotificationOpenResult(OSNotification notification) {
        this.notification = notification;
    }
}
