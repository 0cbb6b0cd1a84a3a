// Stand-in for the Apsalar analytics SDK: nothing is registered or sent, so the calls only note the state.
package com.apsalar.sdk;

import android.content.Context;

public class Apsalar {
    private static boolean sessionEnded = false;
    private static String apiKey;

    public static synchronized void startSession(Context context, String key, String secret) {
        apiKey = key;
        sessionEnded = false;
    }

    public static void unregisterApsalarReceiver() {
    }

    public static void endSession() {
        sessionEnded = true;
    }
}
