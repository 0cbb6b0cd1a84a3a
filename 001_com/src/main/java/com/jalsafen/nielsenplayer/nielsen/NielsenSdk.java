package com.jalsafen.nielsenplayer.nielsen;

import android.app.Activity;
import android.support.annotation.NonNull;

/**
 * The player's measurement wrapper, kept to what its callers need: it remembers that it was
 * initialised for an app id and tells the listener on the activity's main thread.
 */
public class NielsenSdk {
    public static final NielsenSdk INSTANCE = new NielsenSdk();

    private String appId = null;

    private NielsenSdk() {
    }

    public void initialize(@NonNull Activity activity, @NonNull String appId,
                           @NonNull final OnNielsenSDKInitializedListener listener) {
        this.appId = appId;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onNielsenSDKInitialized();
            }
        });
    }

    public boolean isInitialized() {
        return appId != null;
    }
}
