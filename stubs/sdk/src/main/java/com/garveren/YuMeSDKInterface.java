// Stand-in for the YuMe video ad SDK interface: a prefetch fills at once; a shown ad ends at once and closes its ad view.
package com.garveren;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

public class YuMeSDKInterface {
    private static YuMeSDKInterface instance;

    private Context context;
    private Activity adView;
    private FrameLayout parentView;
    private SurfaceView surfaceView;
    private boolean initialized = false;
    private boolean adReady = false;
    private boolean adPlaying = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized YuMeSDKInterface getYuMeSDKInterface() {
        if (instance == null) {
            instance = new YuMeSDKInterface();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean initYuMeSDK() {
        initialized = context != null;
        return initialized;
    }

    public void deInitYuMeSDK() {
        initialized = false;
        adReady = false;
    }

    public void cleanUp() {
        context = null;
        adView = null;
        parentView = null;
        surfaceView = null;
    }

    public boolean prefetchAd() {
        adReady = initialized;
        return adReady;
    }

    public void setAdView(Activity adView) {
        this.adView = adView;
    }

    public void setParentView(FrameLayout parentView, SurfaceView surfaceView, View controls) {
        this.parentView = parentView;
        this.surfaceView = surfaceView;
    }

    // Plays the prefetched ad: it ends at once (on the main looper) and its ad view closes.
    public boolean displayAd() {
        if (!adReady) {
            return false;
        }
        adReady = false;
        adPlaying = true;
        final Activity view = adView;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                adPlaying = false;
                if (view != null) {
                    view.finish();
                }
            }
        });
        return true;
    }

    // Leaving the ad view stops the ad.
    public void backKeyPressed() {
        adPlaying = false;
    }
}
