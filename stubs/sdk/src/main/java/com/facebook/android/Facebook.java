// Stand-in for the old Facebook API's session: authorize and dialogs complete at once on the main looper.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Facebook {
    public static final int FORCE_DIALOG_AUTH = -1;

    private final String appId;
    private String[] permissions;
    private boolean sessionValid = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    public Facebook(String appId) {
        this.appId = appId;
    }

    public boolean isSessionValid() {
        return sessionValid;
    }

    // The user signs in at once: the session becomes valid and the listener completes.
    public void authorize(Activity activity, String[] permissions, int activityCode, final DialogListener listener) {
        this.permissions = permissions;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                sessionValid = true;
                listener.onComplete(new Bundle());
            }
        });
    }

    // Authorization completes without an activity, so there is no result to take.
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    // The dialog (e.g. "feed") is accepted at once; the parameters go nowhere.
    public void dialog(Context context, String action, Bundle parameters, final DialogListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(new Bundle());
            }
        });
    }
}
