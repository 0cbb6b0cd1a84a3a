// Stand-in for Presage/Ogury's opt-in (rewarded) video ad: a load fills at once, a show runs to its close, drawing nothing.
package io.presage.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.presage.ads.optinvideo.RewardItem;

public class PresageOptinVideo {
    public interface PresageOptinVideoCallback {
        void onAdAvailable();

        void onAdNotAvailable();

        void onAdLoaded();

        void onAdDisplayed();

        void onAdClosed();

        void onAdRewarded(RewardItem rewardItem);

        void onAdError(int code);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PresageOptinVideoCallback callback;
    private boolean loaded;

    public PresageOptinVideo(Context context, String adUnitId) {
    }

    public void setPresageOptinVideoCallback(PresageOptinVideoCallback callback) {
        this.callback = callback;
    }

    /** On the main looper: onAdAvailable, then onAdLoaded. */
    public void load() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (callback != null) {
                    callback.onAdAvailable();
                    callback.onAdLoaded();
                }
            }
        });
    }

    public boolean canShow() {
        return loaded;
    }

    /** Uses up the loaded ad: onAdDisplayed, onAdRewarded, onAdClosed, on the main looper. */
    public void show() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!loaded) {
                    return;
                }
                loaded = false;
                if (callback != null) {
                    callback.onAdDisplayed();
                    callback.onAdRewarded(new RewardItem());
                    callback.onAdClosed();
                }
            }
        });
    }
}
