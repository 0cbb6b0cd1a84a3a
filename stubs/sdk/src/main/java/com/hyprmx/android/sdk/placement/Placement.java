// Stand-in for a HyprMX ad placement: a load fills at once, a show starts and closes finished, drawing nothing.
package com.hyprmx.android.sdk.placement;

import android.os.Handler;
import android.os.Looper;

public class Placement {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PlacementListener listener;
    private boolean adAvailable;

    public Placement setPlacementListener(PlacementListener listener) {
        this.listener = listener;
        return this;
    }

    public boolean isAdAvailable() {
        return adAvailable;
    }

    /** Marks an ad available and calls onAdAvailable on the main looper. */
    public void loadAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                adAvailable = true;
                if (listener != null) {
                    listener.onAdAvailable(Placement.this);
                }
            }
        });
    }

    /** Uses up the loaded ad: onAdStarted, then onAdClosed(finished true), on the main looper. */
    public void showAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!adAvailable) {
                    return;
                }
                adAvailable = false;
                if (listener != null) {
                    listener.onAdStarted(Placement.this);
                    listener.onAdClosed(Placement.this, true);
                }
            }
        });
    }
}
