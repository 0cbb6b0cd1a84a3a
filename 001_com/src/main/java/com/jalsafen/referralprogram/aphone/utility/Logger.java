/*
 * Writes debug messages under one fixed log tag.
 */
package com.jalsafen.referralprogram.aphone.utility;

import android.util.Log;

/**
 * Debug log of the referral program.
 */
public final class Logger {

    private static final String TAG = "ReferralProgram";

    private Logger() {
    }

    public static void d(String message) {
        // String.valueOf writes a null message as the text null.
        Log.d(TAG, String.valueOf(message));
    }
}
