/*
 * Shows the playback position as a horizontal bar. startProgress attaches a player and posts a
 * runnable that reads the duration and position every 250 ms. stopProgress detaches the player and
 * removes the queued update, which ends the loop.
 */
package com.jalsafen.nielsenplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.google.android.exoplayer2.ExoPlayer;

/**
 * A thin bar under the video that follows the player's position while progress is started.
 */
public class ProgressView extends ProgressBar {
    private ExoPlayer player = null;

    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            // Reads the field once, so the null check and both reads use the same player.
            ExoPlayer p = player;
            if (p == null) {
                return;
            }
            setMax((int) p.getDuration());
            setProgress((int) p.getCurrentPosition());
            postDelayed(this, 250);
        }
    };

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public void startProgress(ExoPlayer player) {
        // Removes any queued update first, so only one refresh loop runs at a time.
        stopProgress();
        this.player = player;
        post(update);
    }

    public void stopProgress() {
        player = null;
        removeCallbacks(update);
    }
}
