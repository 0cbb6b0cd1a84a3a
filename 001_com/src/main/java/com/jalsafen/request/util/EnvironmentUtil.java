/*
 * Keeps the chosen environment as its name under one preference key and notifies listeners on a
 * change; listeners stay registered for the life of the instance.
 */
package com.jalsafen.request.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.jalsafen.request.util.storage.PreferenceStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * The API environment (DEV or PROD, stored) and the clients that follow its switches.
 */
public class EnvironmentUtil {

    public static final EnvironmentUtil INSTANCE = new EnvironmentUtil();

    private static final String KEY = "perk_environment";

    public enum Environment {
        DEV,
        PROD
    }

    public interface OnEnvironmentSwitchListener {
        void onEnvironmentSwitched(@NonNull Environment newEnvironment);
    }

    private final List<OnEnvironmentSwitchListener> listeners = new ArrayList<>();

    private EnvironmentUtil() {
    }

    public synchronized void addOnEnvironmentSwitchListener(@NonNull OnEnvironmentSwitchListener listener) {
        // Duplicates are dropped by equals, so a listener added twice is told once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @NonNull
    public Environment getCurrentEnvironment(@NonNull Context context) {
        String name = PreferenceStorage.getString(context, KEY, null);
        // A missing or unknown stored value means PROD; only the exact string DEV selects DEV.
        return Environment.DEV.name().equals(name) ? Environment.DEV : Environment.PROD;
    }

    /**
     * Stores the environment and tells the listeners when it changes.
     */
    public void switchEnvironment(@NonNull Context context, @NonNull Environment environment) {
        // Switching to the current environment stores nothing and tells no one.
        if (getCurrentEnvironment(context) == environment) {
            return;
        }
        PreferenceStorage.putString(context, KEY, environment.name());
        List<OnEnvironmentSwitchListener> copy;
        synchronized (this) {
            // Listeners run on a copy, outside the lock, so a listener may add listeners without a
            // ConcurrentModificationException; they run on the caller's thread.
            copy = new ArrayList<>(listeners);
        }
        for (OnEnvironmentSwitchListener listener : copy) {
            listener.onEnvironmentSwitched(environment);
        }
    }
}
