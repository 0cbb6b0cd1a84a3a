/*
 * Hosts the playback view for one video. onCreate reads the "video_url" argument or saved state
 * and prepares a VideoPlayer; onCreateView binds that player to an inflated SimpleExoPlayerView
 * and then hides the system bars and action bar, which onDestroyView restores. The instance is
 * retained across configuration changes, so the player lives from onCreate to onDestroy while
 * views come and go with the activity. onPause and onResume pause and resume playback and carry
 * the position in currentPosition, and the controller calls showLoading, finishLoading and
 * hideLoading to switch between the spinner and the ProgressView.
 */
package com.jalsafen.nielsenplayer;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.jalsafen.nielsenplayer.player.VideoPlayer;
import com.jalsafen.nielsenplayer.view.ProgressView;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.PerkWeakReference;

import proguard.annotation.Keep;
import proguard.annotation.KeepName;

@Keep @KeepName
public class VideoPlayerFragment extends Fragment {
    private static final String TAG = "NielsenPlayer_" + VideoPlayerFragment.class.getSimpleName();

    private SimpleExoPlayerView playerView = null;
    private ProgressView progressView = null;
    private ProgressBar loadingIndicator = null;
    /**
     * Set in onAttach and cleared in onDetach; onCreate and onActivityCreated return early when it
     * yields no context.
     */
    private PerkWeakReference<Context> contextRef = null;
    private VideoPlayer player = null;
    private String videoUrl = null;
    /**
     * Playback position in milliseconds as reported by ExoPlayer, with 0 meaning nothing to
     * restore; written in onPause, saved to state and reset in onDestroy.
     */
    private long currentPosition = 0L;
    /**
     * System UI flags captured before entering fullscreen; reset to 0 on each onCreateView.
     */
    private int systemUiVisibility = 0;

    /**
     * Handles the support action bar of an AppCompatActivity and the framework action bar of any
     * other activity; a missing activity or bar only logs.
     */
    private void setActionBarVisible(boolean visible) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            PerkLogger.error(TAG, "Cannot get instance of activity for hiding/showing action bar");
            return;
        }
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity)activity;
            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            if (actionBar == null) {
                PerkLogger.w(TAG, "Cannot get instance of action bar for hiding/showing");
                return;
            }
            if (visible) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        } else {
            android.app.ActionBar actionBar = activity.getActionBar();
            if (actionBar == null) {
                PerkLogger.w(TAG, "Cannot get instance of action bar for hiding/showing");
                return;
            }
            if (visible) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    // Saves the current system UI flags when entering fullscreen and restores them when leaving.
    private void setFullscreen(boolean fullscreen) {
        // Example: if the view's flags were 0, entering sets LOW_PROFILE, HIDE_NAVIGATION and
        // FULLSCREEN together, and leaving writes 0 back.
        int newUiOptions;
        if (fullscreen) {
            systemUiVisibility = playerView.getSystemUiVisibility();
            newUiOptions = systemUiVisibility
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
        } else {
            newUiOptions = systemUiVisibility;
        }
        playerView.setSystemUiVisibility(newUiOptions);
    }

    /**
     * Buffering state: shows the spinner and pauses progress tracking.
     */
    void showLoading() {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.VISIBLE);
        }
        if (progressView != null) {
            progressView.stopProgress();
        }
    }

    /**
     * Progress restarts only on success with a prepared player; on error the spinner is hidden and
     * progress stays stopped.
     */
    void finishLoading(boolean hasError) {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.GONE);
        }
        if (!hasError && player != null && progressView != null) {
            progressView.startProgress(player.getPlayer());
        }
    }

    /**
     * Finished state: hides the spinner and stops progress tracking.
     */
    void hideLoading() {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.GONE);
        }
        if (progressView != null) {
            progressView.stopProgress();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Context context = contextRef != null ? contextRef.get() : null;
        if (context == null) {
            PerkLogger.error(TAG, "Context is not available when nielsen video player fragment is created.");
            return;
        }
        // Restores the position written by onSaveInstanceState when the fragment is recreated
        // rather than retained.
        if (savedInstanceState != null && savedInstanceState.containsKey("current_position")) {
            currentPosition = savedInstanceState.getLong("current_position");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        contextRef = new PerkWeakReference<>(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps this instance and its player across rotation, so onCreate and onDestroy
        // run once per session and only the view is rebuilt.
        setRetainInstance(true);
        Context context = contextRef != null ? contextRef.get() : null;
        if (context == null) {
            PerkLogger.d(TAG, "Context is not available when nielsen video player fragment is created.");
            return;
        }
        // Saved state takes precedence over the arguments; onSaveInstanceState writes the same
        // "video_url" key.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        if (args == null || !args.containsKey("video_url")) {
            PerkLogger.d(TAG, "Video URL is not sent while creating fragment");
            return;
        }
        String videoUrl = args.getString("video_url");
        if (TextUtils.isEmpty(videoUrl)) {
            PerkLogger.d(TAG, "Video URL is not sent while creating fragment");
            return;
        }
        this.videoUrl = videoUrl;
        // Prepared here rather than in onCreateView, so with the retained instance preparation
        // happens once per session, not on every view rebuild.
        player = new VideoPlayer(context);
        player.prepare(context, this.videoUrl);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        playerView = (SimpleExoPlayerView)inflater.inflate(R.layout.com_jalsafen_nielsen_player_video_player,
                container, false);
        progressView = (ProgressView)playerView.findViewById(R.id.progress_view);
        loadingIndicator = (ProgressBar)playerView.findViewById(R.id.com_jalsafen_nielsen_player_loading_indicator);
        loadingIndicator.setVisibility(View.VISIBLE);
        // Without a video URL onCreate made no player, and the view shows none.
        if (player != null) {
            playerView.setPlayer(player.getPlayer());
        }
        // No playback controls are shown, since playback is driven from code, and the screen stays
        // on while the view is visible.
        playerView.setUseController(false);
        playerView.setKeepScreenOn(true);
        systemUiVisibility = 0;
        // Posted to the view's queue so the fullscreen and action bar changes run after the
        // current UI work, once the view has been handed back to the fragment manager.
        playerView.post(new Runnable() {
            @Override
            public void run() {
                setFullscreen(true);
                setActionBarVisible(false);
            }
        });
        return playerView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops and releases the ExoPlayer only when the retained fragment is destroyed for good,
        // such as on removal, not on rotation.
        if (player != null) {
            player.getPlayer().stop();
            player.getPlayer().release();
        }
        player = null;
        videoUrl = null;
        currentPosition = 0L;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs whenever the view goes, including on rotation while the instance is retained. UI is
        // restored and the view unbound from the retained player here; the next onCreateView
        // binds its own view and hides the UI again.
        playerView.setPlayer(null);
        setFullscreen(false);
        setActionBarVisible(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (contextRef != null) {
            contextRef.clear();
            contextRef = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.player == null) {
            return;
        }
        // Pauses rather than stops, so onResume can continue from the same player.
        ExoPlayer player = this.player.getPlayer();
        player.setPlayWhenReady(false);
        currentPosition = player.getCurrentPosition();
        // A position of 0 means playback never advanced, so progress tracking is left alone.
        if (currentPosition > 0L) {
            progressView.stopProgress();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.player == null) {
            return;
        }
        ExoPlayer player = this.player.getPlayer();
        player.setPlayWhenReady(true);
        // Example: paused at 12000 ms, resume seeks back to 12000 and restarts progress tracking;
        // at 0 playback simply resumes.
        if (currentPosition > 0L) {
            player.seekTo(currentPosition);
            progressView.startProgress(player);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back by onCreate and onActivityCreated if the fragment is recreated from saved
        // state.
        outState.putLong("current_position", currentPosition);
        outState.putString("video_url", videoUrl);
    }
}
