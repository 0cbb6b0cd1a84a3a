package com.jalsafen.nielsenplayer;

/**
 * Events of one playVideo request: started (with or without error) and finished.
 */
public interface OnVideoStateChangeListener {
    void onVideoStarted(boolean hasError);

    void onVideoFinished(boolean isAd, boolean hasError);
}
