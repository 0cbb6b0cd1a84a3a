// Stand-in for the Flurry analytics agent: the builder keeps its settings and the API key, nothing is sent.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {
    private static String apiKey;
    private static boolean logEnabled;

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
