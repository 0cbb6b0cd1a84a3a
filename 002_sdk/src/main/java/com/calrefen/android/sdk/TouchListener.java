package com.calrefen.android.sdk;

import android.view.MotionEvent;
import android.view.View;

/**
 * clickLocked is static, so one touch locks every overlay until ResetTouchTask clears it. Touches
 * are consumed whether or not they are handled.
 */
final class TouchListener implements View.OnTouchListener {

    private AdOverlayManager adView;

    TouchListener(AdOverlayManager adView) {
        this.adView = adView;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (AdOverlayManager.clickLocked) {
            return true;
        }

        AdOverlayManager.clickLocked = true;
        adView.handleTouch(v);
        return true;
    }
}
