// Stand-in for the Crashlytics crash-reporting kit: keeps the keys it is given, sends nothing.
package com.crashlytics.android;

import java.util.HashMap;
import java.util.Map;

public class Crashlytics {
    private static final Map<String, String> keys = new HashMap<String, String>();

    public static synchronized void setString(String key, String value) {
        keys.put(key, value);
    }
}
