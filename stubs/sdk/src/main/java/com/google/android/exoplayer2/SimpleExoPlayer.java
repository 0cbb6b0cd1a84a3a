// Stand-in for ExoPlayer 2's SimpleExoPlayer: a small working player on android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Plays one media source through a MediaPlayer. Listeners hear every change of playWhenReady or
 * the playback state on the looper of the thread that made the player (the main looper if that
 * thread has none): STATE_BUFFERING while preparing or stalled, STATE_READY once prepared,
 * STATE_ENDED at the end, STATE_IDLE after stop() or an error (an error also calls onPlayerError).
 */
public class SimpleExoPlayer implements ExoPlayer {
    private final Context context;
    private final Handler eventHandler;
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<EventListener>();
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private boolean prepared;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private long pendingPositionMs;

    SimpleExoPlayer(Context context) {
        Context appContext = context.getApplicationContext();
        this.context = appContext != null ? appContext : context;
        Looper looper = Looper.myLooper();
        this.eventHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /** Starts preparing the source (STATE_BUFFERING); playback starts once ready if playWhenReady is set. */
    @Override
    public void prepare(MediaSource mediaSource) {
        releaseMediaPlayer();
        pendingPositionMs = 0L;
        final MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                if (mp != mediaPlayer) {
                    return;
                }
                prepared = true;
                if (pendingPositionMs > 0L) {
                    mp.seekTo((int) pendingPositionMs);
                }
                setPlaybackState(STATE_READY);
                if (playWhenReady) {
                    mp.start();
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                if (mp == mediaPlayer) {
                    setPlaybackState(STATE_ENDED);
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                if (mp == mediaPlayer) {
                    fail(new ExoPlaybackException("MediaPlayer error " + what + "/" + extra));
                }
                return true;
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer player, int what, int extra) {
                if (mp != mediaPlayer) {
                    return false;
                }
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && playbackState == STATE_READY) {
                    setPlaybackState(STATE_BUFFERING);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && prepared && playbackState == STATE_BUFFERING) {
                    setPlaybackState(STATE_READY);
                }
                return false;
            }
        });
        try {
            if (surfaceHolder != null) {
                mp.setDisplay(surfaceHolder);
            }
            mp.setDataSource(context, mediaSource.getUri());
            setPlaybackState(STATE_BUFFERING);
            mp.prepareAsync();
        } catch (Exception e) {
            fail(new ExoPlaybackException(e));
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (prepared && (playbackState == STATE_READY || playbackState == STATE_BUFFERING)) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        notifyStateChanged();
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    /** Seeks now if prepared, else once prepared; a seek after the end makes the player ready again. */
    @Override
    public void seekTo(long positionMs) {
        if (!prepared) {
            pendingPositionMs = positionMs;
            return;
        }
        mediaPlayer.seekTo((int) positionMs);
        if (playbackState == STATE_ENDED) {
            setPlaybackState(STATE_READY);
            if (playWhenReady) {
                mediaPlayer.start();
            }
        }
    }

    @Override
    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : pendingPositionMs;
    }

    /** The duration in ms; 0 while not prepared or unknown. */
    @Override
    public long getDuration() {
        return prepared ? Math.max(0, mediaPlayer.getDuration()) : 0L;
    }

    /** Stops playback and frees the media; the player goes to STATE_IDLE and can be prepared again. */
    @Override
    public void stop() {
        releaseMediaPlayer();
        setPlaybackState(STATE_IDLE);
    }

    /** Frees the media and drops the listeners; the player is not used again. */
    @Override
    public void release() {
        releaseMediaPlayer();
        listeners.clear();
        surfaceHolder = null;
        playbackState = STATE_IDLE;
    }

    /** Where the video is drawn (SimpleExoPlayerView sets it while its surface exists); null for none. */
    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setDisplay(holder);
            } catch (RuntimeException e) {
                // The surface went away meanwhile: keep playing without picture.
            }
        }
    }

    private void releaseMediaPlayer() {
        MediaPlayer mp = mediaPlayer;
        mediaPlayer = null;
        prepared = false;
        if (mp != null) {
            mp.release();
        }
    }

    private void fail(final ExoPlaybackException error) {
        releaseMediaPlayer();
        setPlaybackState(STATE_IDLE);
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPlayerError(error);
                }
            }
        });
    }

    private void setPlaybackState(int state) {
        if (playbackState != state) {
            playbackState = state;
            notifyStateChanged();
        }
    }

    private void notifyStateChanged() {
        final boolean notifiedPlayWhenReady = playWhenReady;
        final int notifiedState = playbackState;
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPlayerStateChanged(notifiedPlayWhenReady, notifiedState);
                }
            }
        });
    }
}
