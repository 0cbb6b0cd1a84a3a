/*
 * Wraps one SimpleExoPlayer and forwards its state changes to NielsenPlayerController. A repeated
 * state is ignored. A change into buffering calls notifyBuffering. A change into ready calls
 * updateVideoState, passing true as the first argument only on the first ready. Reaching the end
 * or hitting a playback error calls finishVideo, with the error flag set only for errors. prepare
 * loads a URL and sets the player to start once it is ready.
 */
package com.jalsafen.nielsenplayer.player;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.jalsafen.nielsenplayer.NielsenPlayerController;
import com.jalsafen.util.PerkLogger;

/**
 * One ExoPlayer for the player fragment. Its state changes drive NielsenPlayerController: buffering
 * shows the loading indicator, the first ready state is the start, later ones end a stall, the end
 * or an error finishes the video.
 */
public class VideoPlayer {
    private static final String TAG = "NielsenPlayer_" + VideoPlayer.class.getSimpleName();

    private final SimpleExoPlayer player;
    /**
     * Turns true at the first ready state and never resets, so a later ready, such as after a
     * stall, passes false as the first argument.
     */
    private boolean started = false;
    /**
     * Starts as idle, so the first reported state counts as a change unless it is idle too.
     */
    private int lastState = ExoPlayer.STATE_IDLE;

    public VideoPlayer(@NonNull Context context) {
        player = ExoPlayerFactory.newSimpleInstance(context);
        player.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Pausing or resuming repeats the state: only changes count.
                if (playbackState == lastState) {
                    return;
                }
                lastState = playbackState;
                if (playbackState == ExoPlayer.STATE_BUFFERING) {
                    NielsenPlayerController.INSTANCE.notifyBuffering();
                } else if (playbackState == ExoPlayer.STATE_READY) {
                    // Example: the states buffering, ready, buffering, ready produce
                    // updateVideoState(true, false) and then updateVideoState(false, false).
                    NielsenPlayerController.INSTANCE.updateVideoState(!started, false);
                    started = true;
                } else if (playbackState == ExoPlayer.STATE_ENDED) {
                    NielsenPlayerController.INSTANCE.finishVideo(false, false);
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                PerkLogger.w(TAG, "Video cannot be played", error);
                // Finishes with the error flag set whether or not the video ever reached ready.
                NielsenPlayerController.INSTANCE.finishVideo(false, true);
            }
        });
    }

    public void prepare(@NonNull Context context, @NonNull String videoUrl) {
        player.prepare(new ExtractorMediaSource(Uri.parse(videoUrl)));
        // Playback starts on its own as soon as the source reaches the ready state.
        player.setPlayWhenReady(true);
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }
}
