// Stand-in for the OneSignal push SDK: keeps handlers and tags; a push arrives as the broadcast PUSH_ACTION.
package com.onesignal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class OneSignal {
    /** Broadcast that delivers a push: extras EXTRA_ADDITIONAL_DATA (JSON string) and EXTRA_OPENED (boolean). */
    public static final String PUSH_ACTION = "com.onesignal.stub.PUSH";
    public static final String EXTRA_ADDITIONAL_DATA = "additionalData";
    public static final String EXTRA_OPENED = "opened";

    private static final Map<String, String> tags = new HashMap<String, String>();
    // init() runs on the main thread, where the receiver also runs.
    private static Builder settings;
    private static Context receiverContext;

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static synchronized void sendTag(String key, String value) {
        tags.put(key, value);
    }

    public static class Builder {
        private final Context context;
        private NotificationOpenedHandler openedHandler;
        private NotificationReceivedHandler receivedHandler;
        private OSInFocusDisplayOption inFocusDisplay = OSInFocusDisplayOption.InAppAlert;
        private boolean unsubscribeWhenDisabled;

        Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            inFocusDisplay = option;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            unsubscribeWhenDisabled = set;
            return this;
        }

        public void init() {
            settings = this;
            // One receiver per application (a new application, as in each Robolectric test, gets its own).
            if (receiverContext == context) {
                return;
            }
            receiverContext = context;
            BroadcastReceiver pushReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    deliver(intent.getStringExtra(EXTRA_ADDITIONAL_DATA), intent.getBooleanExtra(EXTRA_OPENED, false));
                }
            };
            IntentFilter filter = new IntentFilter(PUSH_ACTION);
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(pushReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(pushReceiver, filter);
            }
        }
    }

    // Received first, then opened when the user tapped it; runs on the main looper like the receiver.
    private static void deliver(String additionalData, boolean opened) {
        Builder current = settings;
        OSNotification notification = new OSNotification();
        if (additionalData != null) {
            try {
                notification.payload.additionalData = new JSONObject(additionalData);
            } catch (JSONException e) {
                // Data that is not a JSON object reaches the handlers as no data.
            }
        }
        if (current.receivedHandler != null) {
            current.receivedHandler.notificationReceived(notification);
        }
        if (opened && current.openedHandler != null) {
            OSNotificationOpenResult result = new OSNotificationOpenResult();
            result.notification = notification;
            current.openedHandler.notificationOpened(result);
        }
    }
}
