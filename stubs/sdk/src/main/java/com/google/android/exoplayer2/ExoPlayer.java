// Stand-in for ExoPlayer 2's player interface: the members of the small MediaPlayer-based replacement.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer {
    /** Not prepared, stopped or failed. */
    int STATE_IDLE = 1;
    /** Preparing, or waiting for data. */
    int STATE_BUFFERING = 2;
    /** Prepared: plays when playWhenReady is true. */
    int STATE_READY = 3;
    /** Played to the end. */
    int STATE_ENDED = 4;

    interface EventListener {
        /** Called on the player's looper whenever playWhenReady or the playback state changes. */
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        /** Called when the media cannot be prepared or played; the state is then STATE_IDLE. */
        void onPlayerError(ExoPlaybackException error);
    }

    void addListener(EventListener listener);

    void prepare(MediaSource mediaSource);

    void setPlayWhenReady(boolean playWhenReady);

    int getPlaybackState();

    void seekTo(long positionMs);

    long getCurrentPosition();

    long getDuration();

    void stop();

    void release();
}
