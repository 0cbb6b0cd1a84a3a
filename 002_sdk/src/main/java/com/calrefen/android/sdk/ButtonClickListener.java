package com.calrefen.android.sdk;

import android.view.View;

/**
 * Does nothing without an ad URL. Otherwise it hides the slate timer before opening the browser.
 */
final class ButtonClickListener implements View.OnClickListener {

    private AdOverlayManager adView;

    ButtonClickListener(AdOverlayManager adView) {
        this.adView = adView;
    }

    @Override
    public final void onClick(View v) {
        if (adView.adUrl == null) {
            return;
        }

        adView.layoutHelper.showSlateTimer(false);

        adView.browser.open(adView.adUrl);
    }
}
