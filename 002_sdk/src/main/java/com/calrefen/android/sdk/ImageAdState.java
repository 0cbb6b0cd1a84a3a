/*
 * Mutable per-image state: ad config, view, retry count, load and visibility flags, and size.
 */
package com.calrefen.android.sdk;

import android.widget.ImageView;

final class ImageAdState {

    AdConfig adConfig;
    ImageView imageView;
    int retries = 0;
    boolean isLoaded = false;
    boolean isVisible = false;
    int width = 0;
    int height = 0;

}
