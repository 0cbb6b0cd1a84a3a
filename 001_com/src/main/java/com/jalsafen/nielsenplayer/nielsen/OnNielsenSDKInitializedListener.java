/*
 * Callback that NielsenSdk.initialize runs on the activity's UI thread.
 */
package com.jalsafen.nielsenplayer.nielsen;

public interface OnNielsenSDKInitializedListener {
    void onNielsenSDKInitialized();
}
