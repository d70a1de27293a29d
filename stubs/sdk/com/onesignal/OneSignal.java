/*
 * Stand-in for OneSignal's SDK starter (push service; not served). startInit(...) ... init()
 * keeps the settings and handlers; a push host hands notifications to them through
 * notificationReceived / notificationOpened.
 */
package com.onesignal;

import android.content.Context;

public class OneSignal {

    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public static class Builder {
        private boolean _filterOtherGCMReceivers;
        private boolean _unsubscribeWhenDisabled;
        private OSInFocusDisplayOption _displayOption = OSInFocusDisplayOption.InAppAlert;
        private NotificationOpenedHandler _openedHandler;
        private NotificationReceivedHandler _receivedHandler;

        public Builder filterOtherGCMReceivers(boolean filter) {
            _filterOtherGCMReceivers = filter;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            _openedHandler = handler;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            _receivedHandler = handler;
            return this;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            _displayOption = option;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            _unsubscribeWhenDisabled = unsubscribe;
            return this;
        }

        public void init() {
            // Only records the builder; the real init registers the device for pushes.
            _started = this;
        }
    }

    private static Builder _started;

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /** Hands a received notification to the started handler; false when none was started. */
    public static boolean notificationReceived(OSNotification notification) {
        if (_started == null || _started._receivedHandler == null) return false;
        _started._receivedHandler.notificationReceived(notification);
        return true;
    }

    /** Hands an opened notification to the started handler; false when none was started. */
    public static boolean notificationOpened(OSNotification notification) {
        if (_started == null || _started._openedHandler == null) return false;
        _started._openedHandler.notificationOpened(new OSNotificationOpenResult(notification));
        return true;
    }
}
