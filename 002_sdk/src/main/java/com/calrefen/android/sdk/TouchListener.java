/*
 * Debounces touches through AdOverlayManager's static clickLocked flag: the first touch locks it
 * and reaches handleTouch, later ones are consumed unhandled until something clears the flag.
 */
package com.calrefen.android.sdk;

import android.view.MotionEvent;
import android.view.View;

final class TouchListener implements View.OnTouchListener {

    private AdOverlayManager overlayManager;

    TouchListener(AdOverlayManager overlayManager) {
        this.overlayManager = overlayManager;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (AdOverlayManager.clickLocked) {
            return true;
        }

        AdOverlayManager.clickLocked = true;
        overlayManager.handleTouch(v);
        return true;
    }
}
