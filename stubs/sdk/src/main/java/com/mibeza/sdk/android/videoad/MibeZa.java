// Stand-in for the MibeZa video ad SDK: an ad is ready once started; a show ends at once with RESULT_OK for the request code.
package com.mibeza.sdk.android.videoad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class MibeZa {
    private static Context context;
    private static String appId;
    private static boolean started = false;

    public static synchronized void initialize(Context ctx, String id) {
        context = ctx.getApplicationContext();
        appId = id;
    }

    public static synchronized void start() {
        started = context != null;
    }

    public static synchronized void stop() {
        started = false;
    }

    public static synchronized boolean isAdReady() {
        return started;
    }

    // The ad screen closes at once; the caller's onActivityResult gets requestCode with RESULT_OK.
    public static boolean showAd(Activity activity, int requestCode) {
        if (!isAdReady()) {
            return false;
        }
        activity.startActivityForResult(new Intent(activity, VideoAdActivity.class), requestCode);
        return true;
    }
}
