/*
 * Gates android.util.Log calls by a fixed level: each method checks its level against WARN before
 * writing. Errors and warnings are written; info and debug messages are dropped.
 */
package com.jalsafen.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

/**
 * Logger of the Perk libraries. A message is written when its level is within the configured one.
 */
public final class PerkLogger {

    /**
     * Log levels; a higher level writes more.
     */
    public enum LogLevel {
        ERROR(1),
        WARN(2),
        INFO(3),
        DEBUG(4);

        public final int level;

        LogLevel(int level) {
            this.level = level;
        }
    }

    /**
     * Set to WARN and never changed in this class, so getLogLevel always returns WARN.
     */
    private static final LogLevel logLevel = LogLevel.WARN;

    private PerkLogger() {
    }

    @NonNull
    public static LogLevel getLogLevel() {
        return logLevel;
    }

    private static boolean enabled(@NonNull LogLevel level) {
        // Higher numbers are more verbose: with WARN (2), ERROR (1) and WARN (2) pass, while INFO
        // (3) and DEBUG (4) do not.
        return level.level <= logLevel.level;
    }

    public static void d(String tag, String message) {
        if (enabled(LogLevel.DEBUG)) {
            Log.d(tag, message);
        }
    }

    public static void i(String tag, String message) {
        if (enabled(LogLevel.INFO)) {
            Log.i(tag, message);
        }
    }

    public static void w(String tag, String message) {
        w(tag, message, null);
    }

    public static void w(String tag, String message, @Nullable Throwable t) {
        if (enabled(LogLevel.WARN)) {
            // Log.w and Log.e accept a null Throwable, so the two-argument forms pass null.
            Log.w(tag, message, t);
        }
    }

    public static void e(String tag, String message) {
        e(tag, message, null);
    }

    public static void e(String tag, String message, @Nullable Throwable t) {
        if (enabled(LogLevel.ERROR)) {
            Log.e(tag, message, t);
        }
    }

    /**
     * Same as {@link #e(String, String)}.
     */
    public static void error(String tag, String message) {
        e(tag, message, null);
    }
}
