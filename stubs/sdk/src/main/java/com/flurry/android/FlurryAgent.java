// Stand-in for the Flurry analytics agent: keeps its settings, the API key and the events logged, nothing is sent.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlurryAgent {
    private static String apiKey;
    private static boolean logEnabled;
    private static final List<String> events = new ArrayList<String>();
    private static final Map<String, Map<String, String>> eventParams = new HashMap<String, Map<String, String>>();

    public static synchronized void logEvent(String event) {
        events.add(event);
    }

    /**
     * When an event name is logged again, its stored parameters are replaced; the Flurry agent
     * reports each logged event with its own parameters.
     */
    public static synchronized void logEvent(String event, Map<String, String> params) {
        events.add(event);
        eventParams.put(event, params);
    }

    public static class Builder {
        private boolean logEnabled;

        public Builder withLogEnabled(boolean enabled) {
            logEnabled = enabled;
            return this;
        }

        public void build(Context context, String key) {
            synchronized (FlurryAgent.class) {
                FlurryAgent.logEnabled = logEnabled;
                FlurryAgent.apiKey = key;
            }
        }
    }
}
