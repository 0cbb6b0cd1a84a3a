package com.evdavex.apptrailers;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;

/**
 * The device's id for the older version's server: the system's Android id, "na" when the device
 * has none.
 */
public class EvdaVexSDK {
    public static String UUID = "na";

    public static void initialize(Activity activity) {
        UUID = getUUID(activity);
    }

    public static String getUUID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null || id.length() == 0 ? "na" : id;
    }

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
