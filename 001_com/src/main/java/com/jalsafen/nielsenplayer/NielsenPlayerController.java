/*
 * Runs one full-screen video playback session for a caller. initialize passes an app ID to the
 * Nielsen SDK, and playVideo, once that SDK reports it is initialized, stores a weakly held
 * listener and pushes a VideoPlayerFragment over the activity's content view. Playback code then
 * drives the session through notifyBuffering, updateVideoState and finishVideo, which switch the
 * fragment's loading UI, remove the fragment on error or finish, and report to the listener. The
 * shared static instance holds the activity, listener and fragment between these calls, so only
 * one session is tracked at a time; a started event leaves the listener registered, while a
 * finished event consumes it.
 */
package com.jalsafen.nielsenplayer;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.jalsafen.nielsenplayer.nielsen.OnNielsenSDKInitializedListener;
import com.jalsafen.nielsenplayer.nielsen.NielsenSdk;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.PerkWeakReference;

import proguard.annotation.Keep;
import proguard.annotation.KeepName;

@Keep @KeepName
public class NielsenPlayerController {
    /**
     * Single shared instance; the constructor is private, so the fields below are effectively
     * global state.
     */
    @Keep @KeepName
    public static NielsenPlayerController INSTANCE = new NielsenPlayerController();

    private static final String TAG = "NielsenPlayer_" + NielsenPlayerController.class.getSimpleName();

    /**
     * Weak references let the activity and listener be collected while playback is pending; each
     * is dropped once the fragment is removed or the finished event is sent.
     */
    private PerkWeakReference<FragmentActivity> activityRef = null;
    private PerkWeakReference<OnVideoStateChangeListener> listenerRef = null;
    /**
     * Non-null from addFragment until removal or a failed commit; onBackPressed and the loading
     * calls all key off it.
     */
    private VideoPlayerFragment playerFragment = null;
    @Nullable private ActionBarDetails actionBarDetails = null;

    private NielsenPlayerController() {
    }

    /**
     * Passes the URL under the "video_url" argument that VideoPlayerFragment.onCreate reads. If
     * commit throws IllegalStateException, for instance after the activity has saved its state,
     * the fragment is discarded and the listener gets onVideoStarted(true) instead of a finished
     * event, so the listener reference stays set.
     */
    private void addFragment(@NonNull FragmentActivity activity, @NonNull String videoUrl) {
        PerkLogger.d(TAG, "Creating new video player fragment.");
        activityRef = new PerkWeakReference<>(activity);
        playerFragment = new VideoPlayerFragment();
        Bundle args = new Bundle();
        args.putString("video_url", videoUrl);
        playerFragment.setArguments(args);
        try {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.add(android.R.id.content, playerFragment);
            transaction.addToBackStack("com_jalsafen_nielsen_video_player");
            transaction.commit();
        } catch (IllegalStateException e) {
            PerkLogger.w(TAG, "Cannot play video because failed to add fragment", e);
            playerFragment = null;
            notifyVideoStarted(true);
        }
    }

    /**
     * Clearing the old reference first means a listener from an unfinished earlier session gets no
     * further events.
     */
    private void setListener(@NonNull OnVideoStateChangeListener listener) {
        if (this.listenerRef != null) {
            this.listenerRef.clear();
            this.listenerRef = null;
        }
        this.listenerRef = new PerkWeakReference<>(listener);
    }

    /**
     * Reads the listener without consuming it, so a later finished event still reaches the same
     * listener.
     */
    private void notifyVideoStarted(boolean hasError) {
        PerkWeakReference<OnVideoStateChangeListener> listenerRef = this.listenerRef;
        OnVideoStateChangeListener listener = listenerRef != null ? listenerRef.get() : null;
        if (listener == null) {
            PerkLogger.w(TAG, "Listener is not valid any more, that's why not sending the event that " +
                  "video has started.");
            return;
        }
        listener.onVideoStarted(hasError);
    }

    /**
     * remove() plus nulling the field makes the finished event one-shot: a second finishVideo
     * finds no listener and only logs.
     */
    private void notifyVideoFinished(boolean isAd, boolean hasError) {
        PerkWeakReference<OnVideoStateChangeListener> listenerRef = this.listenerRef;
        OnVideoStateChangeListener listener = listenerRef != null ? listenerRef.remove() : null;
        this.listenerRef = null;
        if (listener == null) {
            PerkLogger.w(TAG, "Listener is not valid any more, that's why not sending the event that " +
                  "video has finished.");
            return;
        }
        listener.onVideoFinished(isAd, hasError);
    }

    /**
     * Uses the fragment's own activity if it is still attached, otherwise the one playVideo was
     * given; the stored activity reference is consumed at once, so a second call depends on
     * playerFragment.getActivity(). The removal is routed through runOnUiThread, so the fragment
     * transaction runs on the UI thread whichever thread calls this.
     */
    private void removeFragment() {
        PerkWeakReference<FragmentActivity> ref = this.activityRef;
        FragmentActivity activity = ref != null ? ref.remove() : null;
        this.activityRef = null;
        if (playerFragment == null) {
            PerkLogger.error(TAG, "Video player fragment is not valid, that's why cannot remove video " +
                    "player fragment from the activity.");
            return;
        }
        FragmentActivity fragmentActivity = playerFragment.getActivity();
        if (fragmentActivity == null) {
            PerkLogger.error(TAG, "Activity with which fragment is associated is not valid any more.");
            if (activity == null) {
                PerkLogger.error(TAG, "Activity is not valid any more, that's why cannot remove video " +
                        "player fragment from the activity.");
                playerFragment = null;
                return;
            }
            fragmentActivity = activity;
        }
        final FragmentActivity target = fragmentActivity;
        target.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An earlier posted removal (an error, then the finish) has already removed it.
                if (playerFragment == null) {
                    return;
                }
                try {
                    FragmentTransaction transaction = target.getSupportFragmentManager().beginTransaction();
                    transaction.remove(playerFragment);
                    // commitAllowingStateLoss lets removal proceed after the activity has saved
                    // its state, where commit would throw.
                    transaction.commitAllowingStateLoss();
                } catch (IllegalStateException e) {
                    PerkLogger.w(TAG, "Cannot remove video player fragment", e);
                } finally {
                    // Cleared in finally so that, even if the transaction throws, the session
                    // counts as over and later posted removals exit early.
                    playerFragment = null;
                }
            }
        });
    }

    @Nullable
    public ActionBarDetails getActionBarDetails() {
        return actionBarDetails;
    }

    /**
     * Order matters: the loading UI is hidden while playerFragment is still set, removeFragment
     * then posts the removal, and the listener is told last. With isAd=true and hasError=false the
     * listener receives onVideoFinished(true, false).
     */
    public void finishVideo(boolean isAd, boolean hasError) {
        PerkLogger.d(TAG, "Processing video finished event");
        if (playerFragment != null) {
            playerFragment.hideLoading();
        } else {
            PerkLogger.error(TAG, "Video player fragment is not valid, that's why cannot notify that " +
                    "video has stopped playing.");
        }
        removeFragment();
        notifyVideoFinished(isAd, hasError);
    }

    public void notifyBuffering() {
        if (playerFragment != null) {
            playerFragment.showLoading();
        } else {
            PerkLogger.error(TAG, "Video player fragment is not valid, that's why cannot notify that " +
                    "video is buffering.");
        }
    }

    /**
     * With hasError=true the spinner is hidden without starting progress, the fragment is removed,
     * and if notifyListener is set the listener gets onVideoStarted(true); with hasError=false
     * progress tracking starts and the fragment stays.
     */
    public void updateVideoState(boolean notifyListener, boolean hasError) {
        if (playerFragment != null) {
            playerFragment.finishLoading(hasError);
        } else {
            PerkLogger.error(TAG, "Video player fragment is not valid, that's why cannot notify that " +
                    "video has stopped playing.");
        }
        if (hasError) {
            removeFragment();
        }
        if (notifyListener) {
            notifyVideoStarted(hasError);
        }
    }

    @Keep @KeepName
    public void initialize(@NonNull Activity activity,
                                    @NonNull String appId,
                                    @NonNull OnNielsenSDKInitializedListener listener) {
        // Jelly Bean (API 16) floor; both checks only log and return, so the listener is not
        // called on these paths.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            PerkLogger.error(TAG, "SDK is not supported for " + Build.VERSION.RELEASE + " devices");
            return;
        }
        if (TextUtils.isEmpty(appId)) {
            PerkLogger.error(TAG, "Invalid app ID is sent for initializing SDK: '" + appId + "'");
            return;
        }
        NielsenSdk.INSTANCE.initialize(activity, appId, listener);
    }

    // Consumes the back press while the video player is shown.
    @Keep @KeepName
    public boolean onBackPressed() {
        return playerFragment != null;
    }

    /**
     * Unlike initialize, failures here are reported: the listener gets onVideoFinished(false,
     * true) synchronously and no state is stored. On success the listener is registered before the
     * fragment is added because a failed commit calls it immediately.
     */
    @UiThread
    @Keep @KeepName
    public void playVideo(@NonNull FragmentActivity activity,
                          @NonNull String videoUrl,
                          @NonNull OnVideoStateChangeListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            PerkLogger.error(TAG, "SDK is not supported for " + Build.VERSION.RELEASE + " devices");
            listener.onVideoFinished(false, true);
            return;
        }
        if (!NielsenSdk.INSTANCE.isInitialized()) {
            PerkLogger.error(TAG, "SDK is not initialized and we have requested for playing ad");
            listener.onVideoFinished(false, true);
            return;
        }
        setListener(listener);
        addFragment(activity, videoUrl);
    }

    @Keep @KeepName
    public void setActionBarDetails(@NonNull ActionBarDetails details) {
        actionBarDetails = details;
    }
}
