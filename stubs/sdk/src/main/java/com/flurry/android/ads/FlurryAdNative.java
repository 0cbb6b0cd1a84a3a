// Stand-in for a Flurry native ad: a fetch fills at once with empty text assets and no images, and draws nothing.
package com.flurry.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class FlurryAdNative {
    /** The text assets the callers read; a fetched ad has each of them with an empty value. */
    private static final Set<String> TEXT_ASSETS = new HashSet<String>(Arrays.asList(
            "headline", "summary", "source", "callToAction", "sponsoredByLabel"));

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FlurryAdNativeListener listener;
    private boolean fetched;

    public FlurryAdNative(Context context, String adSpaceName) {
    }

    public void setListener(FlurryAdNativeListener listener) {
        this.listener = listener;
    }

    /** Calls onFetched on the main looper. */
    public void fetchAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                fetched = true;
                if (listener != null) {
                    listener.onFetched(FlurryAdNative.this);
                }
            }
        });
    }

    /** An empty-valued asset for a text asset of a fetched ad; null otherwise (the ad has no images). */
    public FlurryAdNativeAsset getAsset(String assetName) {
        if (!fetched || !TEXT_ASSETS.contains(assetName)) {
            return null;
        }
        return new FlurryAdNativeAsset("");
    }

    /** Nothing is tracked or reported. */
    public void setTrackingView(View view) {
    }
}
