// Stand-in for OneSignal's notification: its payload's additional data as the push carried it.
package com.onesignal;

import org.json.JSONObject;

public class OSNotification {
    public OSNotificationPayload payload = new OSNotificationPayload();

    public static class OSNotificationPayload {
        public JSONObject additionalData;
    }
}
