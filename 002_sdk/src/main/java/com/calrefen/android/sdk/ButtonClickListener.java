package com.calrefen.android.sdk;

import android.view.View;

/**
 * Does nothing without an ad URL. Otherwise it hides the slate timer before opening the browser.
 */
final class ButtonClickListener implements View.OnClickListener {

    private AdOverlayManager overlayManager;

    ButtonClickListener(AdOverlayManager overlayManager) {
        this.overlayManager = overlayManager;
    }

    @Override
    public final void onClick(View v) {
        if (overlayManager.adUrl == null) {
            return;
        }

        overlayManager.layoutHelper.showSlateTimer(false);

        overlayManager.browser.open(overlayManager.adUrl);
    }
}
