/*
 * Builds the Device-Info JSON once per process and returns the cached string after that. The
 * device id inside is made on first use and kept in PreferenceStorage, so it lasts across runs.
 */
package com.jalsafen.request.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;

import com.google.gson.JsonObject;
import com.jalsafen.request.util.storage.PreferenceStorage;

import java.util.Locale;
import java.util.UUID;

/**
 * The Device-Info header: this install's device id and the device and app versions, as JSON.
 * Made once (it reads the package manager) and kept.
 */
public class DeviceInfoUtil {

    public static final DeviceInfoUtil INSTANCE = new DeviceInfoUtil();

    private static final String DEVICE_ID_KEY = "perk_device_id";

    /**
     * Set only inside the synchronized method, so even two first callers build the string once.
     */
    private volatile String deviceInfo = null;

    private DeviceInfoUtil() {
    }

    @NonNull
    public synchronized String getDeviceInfo(@NonNull Context context) {
        if (deviceInfo != null) {
            return deviceInfo;
        }
        String deviceId = PreferenceStorage.getString(context, DEVICE_ID_KEY, null);
        if (deviceId == null) {
            // A random UUID; a new one is made only when the stored key is missing, for example
            // after the app's data is cleared.
            deviceId = UUID.randomUUID().toString();
            PreferenceStorage.putString(context, DEVICE_ID_KEY, deviceId);
        }
        JsonObject info = new JsonObject();
        info.addProperty("device_id", deviceId);
        info.addProperty("platform", "android");
        info.addProperty("os_version", Build.VERSION.RELEASE);
        info.addProperty("model", Build.MANUFACTURER + " " + Build.MODEL);
        info.addProperty("locale", Locale.getDefault().toString());
        info.addProperty("bundle_id", context.getPackageName());
        try {
            info.addProperty("app_version",
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            info.addProperty("app_version", "");
        }
        deviceInfo = info.toString();
        return deviceInfo;
    }
}
