package com.jalsafen.referralprogram.aphone.utility;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * View helpers of the referral program.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Fills a view's background (a shape or a plain colour) with the colour; a view's own copy is
     * changed, not the shared drawable.
     */
    public static void setBackgroundColor(Drawable background, int color) {
        if (background == null) {
            return;
        }
        Drawable drawable = background.mutate();
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setColor(color);
        } else if (drawable instanceof ColorDrawable) {
            ((ColorDrawable) drawable).setColor(color);
        } else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
