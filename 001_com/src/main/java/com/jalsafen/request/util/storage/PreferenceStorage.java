/*
 * Thin wrapper over one private SharedPreferences file shared by the request library; every method
 * takes any Context and goes through its application context.
 */
package com.jalsafen.request.util.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Values the request library keeps (session, environment, device id) in its own preferences.
 */
public final class PreferenceStorage {

    private static final String NAME = "com.jalsafen.request";

    private PreferenceStorage() {
    }

    private static SharedPreferences preferences(@NonNull Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putString(@NonNull Context context, @NonNull String key, @Nullable String value) {
        // apply updates memory at once and writes to disk in the background, so a following
        // getString sees the value even before the write ends.
        preferences(context).edit().putString(key, value).apply();
    }

    @Nullable
    public static String getString(@NonNull Context context, @NonNull String key, @Nullable String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static boolean contains(@NonNull Context context, @NonNull String key) {
        return preferences(context).contains(key);
    }

    public static void remove(@NonNull Context context, @NonNull String key) {
        preferences(context).edit().remove(key).apply();
    }
}
