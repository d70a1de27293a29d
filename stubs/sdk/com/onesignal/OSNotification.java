/*
 * Stand-in for OneSignal's OSNotification (push service; not served). A received notification.
 */
package com.onesignal;

public class OSNotification {
    public String title;
    public String body;

    public OSNotification(String title, String body) {
        this.title = title;
        this.body = body;
    }
}
