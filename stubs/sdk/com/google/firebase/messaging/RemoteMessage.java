/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage, which no registry serves in a form that
 * runs without Google Play services. A message holds its sender, data and optional notification.
 */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    public static class Notification {
        private final String _body;

        public Notification(String body) {
            _body = body;
        }

        public String getBody() {
            return _body;
        }
    }

    private final String _from;
    private final Map<String, String> _data;
    private final Notification _notification;

    public RemoteMessage(String from, Map<String, String> data, Notification notification) {
        _from = from;
        _data = data == null ? new HashMap<String, String>() : data;
        _notification = notification;
    }

    public String getFrom() {
        return _from;
    }

    public Map<String, String> getData() {
        return _data;
    }

    public Notification getNotification() {
        return _notification;
    }
}
