// Stand-in for the Apsalar analytics SDK: nothing is registered or sent, so both calls only note the state.
package com.apsalar.sdk;

public class Apsalar {
    private static boolean sessionEnded = false;

    public static void unregisterApsalarReceiver() {
    }

    public static void endSession() {
        sessionEnded = true;
    }
}
