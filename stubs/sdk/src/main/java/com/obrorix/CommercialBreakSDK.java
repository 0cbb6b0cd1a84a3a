// Stand-in for the commercial-break ad SDK facade (com.obrorix): a break fills at once with one ad and draws nothing.
package com.obrorix;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class CommercialBreakSDK {
    private static String placement = "default";

    private CommercialBreakSDK() {
    }

    public static void setPlacement(String placementName) {
        placement = placementName;
    }

    /**
     * Runs one break of one ad on the main looper: break start, ad start, ad complete, then break
     * complete with a fill score and a watch score of 1. The callers pass null as the second
     * argument.
     */
    public static void showVideoAd(Activity activity, Object options, final CommercialBreakSDKVideoCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCommercialBreakStart();
                callback.onCommercialBreakAdStart();
                callback.onCommercialBreakAdComplete();
                callback.onCommercialBreakComplete(1, 1);
            }
        });
    }
}
