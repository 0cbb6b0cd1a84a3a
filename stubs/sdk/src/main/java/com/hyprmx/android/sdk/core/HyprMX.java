// Stand-in for the HyprMX SDK entry point (Kotlin object, called from Java through INSTANCE): initializes at once.
package com.hyprmx.android.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hyprmx.android.sdk.consent.ConsentStatus;
import com.hyprmx.android.sdk.placement.Placement;

import java.util.HashMap;
import java.util.Map;

public final class HyprMX {
    public static final HyprMX INSTANCE = new HyprMX();

    private final Map<String, Placement> placements = new HashMap<String, Placement>();

    private HyprMX() {
    }

    /** Calls initializationComplete on the main looper. */
    public void initialize(Context context, String distributorId, String userId, ConsentStatus consentStatus,
                           final HyprMXIf.HyprMXInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.initializationComplete();
            }
        });
    }

    /** One placement object per name. */
    public Placement getPlacement(String placementName) {
        synchronized (placements) {
            Placement placement = placements.get(placementName);
            if (placement == null) {
                placement = new Placement();
                placements.put(placementName, placement);
            }
            return placement;
        }
    }
}
