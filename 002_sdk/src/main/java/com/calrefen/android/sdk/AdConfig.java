/*
 * Plain mutable holder for one ad's video, click and timing settings; it starts enabled and not
 * prefetched.
 */
package com.calrefen.android.sdk;

class AdConfig {

    int height;
    int width;
    int bitrate;
    int minDuration;
    int maxDuration;
    boolean isPrefetched = false;
    String videoUrl;
    int duration;
    String clickUrl;
    String customizations;
    int skipOffset;

    int startTime = 0;
    int endTime = 0;
    public boolean isEnabled = true;

}
