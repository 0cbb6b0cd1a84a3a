/*
 * Builds four 300 ms horizontal slides through one private helper. Pairing an out-animation with
 * the matching in-animation lets one view leave as another enters from the opposite side.
 */
package com.animations;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/** Whole-width slides for the view switchers. */
public class SlideAnimation {
    private static final long DURATION_MS = 300;

    public static Animation inFromRightAnimation() {
        return slide(1f, 0f);
    }

    public static Animation outToLeftAnimation() {
        return slide(0f, -1f);
    }

    public static Animation inFromLeftAnimation() {
        return slide(-1f, 0f);
    }

    public static Animation outToRightAnimation() {
        return slide(0f, 1f);
    }

    private static Animation slide(float fromX, float toX) {
        // Offsets are fractions of the parent's width: 1 starts one full width to the right, and
        // -1 one width to the left. Both Y values are 0, so nothing moves vertically.
        Animation a = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        a.setDuration(DURATION_MS);
        // The slide starts slowly and speeds up toward its end.
        a.setInterpolator(new AccelerateInterpolator());
        return a;
    }
}
