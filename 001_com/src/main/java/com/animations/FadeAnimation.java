/*
 * Builds a fade-in animation that takes a view from fully transparent to fully opaque over the
 * given milliseconds.
 */
package com.animations;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class FadeAnimation {
    public static Animation fadeIn(int durationMs) {
        Animation a = new AlphaAnimation(0f, 1f);
        a.setDuration(durationMs);
        return a;
    }
}
