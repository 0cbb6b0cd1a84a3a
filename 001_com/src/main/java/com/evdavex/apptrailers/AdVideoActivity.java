/*
 * Plays one trailer video with ads around it, then closes itself. When the launching intent asks
 * for it, a between-videos waterfall is fetched from the server and walked one SDK at a time until
 * an ad is watched or the list runs out. Each failed SDK moves the walk to the next entry. The
 * video then plays, and a points award is requested with the fill outcome. A second waterfall for
 * a post-video display ad is requested on the first resume and walked again when playback ends.
 * The activity finishes with RESULT_OK once that ad is shown or no entry is left.
 */
package com.evdavex.apptrailers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.evdavex.apptrailers.Utils.PerkUtils;
import com.evdavex.apptrailers.api.PerkAPIController;
import com.evdavex.apptrailers.api.PerkAdView;
import com.evdavex.apptrailers.api.PerkFileManager;
import com.evdavex.apptrailers.api.V3AdsWaterfall;
import com.obrorix.CommercialBreakSDK;
import com.obrorix.CommercialBreakSDKVideoCallback;
import com.hyprmx.android.sdk.consent.ConsentStatus;
import com.hyprmx.android.sdk.core.HyprMX;
import com.hyprmx.android.sdk.core.HyprMXErrors;
import com.hyprmx.android.sdk.core.HyprMXIf;
import com.hyprmx.android.sdk.placement.Placement;
import com.hyprmx.android.sdk.placement.PlacementListener;
import com.onesignal.OneSignal;
import com.jalsafen.nielsenplayer.NielsenPlayerController;
import com.jalsafen.nielsenplayer.OnVideoStateChangeListener;
import com.jalsafen.nielsenplayer.nielsen.OnNielsenSDKInitializedListener;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;

import io.presage.ads.PresageOptinVideo;
import io.presage.ads.optinvideo.RewardItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class AdVideoActivity extends AppCompatActivity {
    VideoView mVideoView;
    ProgressBar mProgressBar;

    /**
     * Fill flag and bonus count sent to the points award call; they stay 0 unless
     * finishBetweenVideoAd records a watched ad before playback starts.
     */
    int m_filled = 0;
    int m_bonus_ads = 0;
    /**
     * Read from the intent in onCreate; a missing or empty URL skips playback and goes straight to
     * the post-video ad.
     */
    String mVideoURL = "";
    boolean mSpread = true;
    boolean mNielsen = false;
    String mVideoID = "";
    /**
     * Makes onResume request the post-video waterfall once only, not again when the user comes
     * back from the ad screen started for a result.
     */
    boolean mbResumed = false;

    /**
     * Between-videos waterfall and the index of the next entry to try; the index is bumped before
     * each dispatch, so a failing SDK's callback resumes at the entry after it.
     */
    List<V3AdsWaterfall.Sdk> mSdksBetweenVideoAd;
    int nIndexBetweenVideoAd;

    /**
     * Post-video waterfall, walked by two separate cursors: one loads ads early and one shows them
     * after playback, so showing starts from the first entry however far loading got.
     */
    List<V3AdsWaterfall.Sdk> mSdksPostVideoAd;
    int nIndexPostVideoAdRequest;
    int nIndexPostVideoAdShow;

    /**
     * Closes this screen on the APPTRAILERS.ACTION_FINISH broadcast; held so onDestroy can
     * unregister it.
     */
    private FinishReceiver finishReceiver;

    /**
     * The player keeps its listener only weakly, so this field holds it until the video ends.
     */
    OnVideoStateChangeListener mPlayerListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_advideo);
        mVideoView = (VideoView) this.findViewById(R.id.videoView);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBarVideo);
        registerFinishReceiver();

        // A missing string extra yields null, which startVideoPlay treats like an empty URL; if
        // reading throws, the defaults stay (spread on, Nielsen off).
        try
        {
            Intent	intent	    = getIntent();

            mVideoURL   = intent.getStringExtra("video_url");
            mSpread     = intent.getBooleanExtra("spread", true);
            mNielsen     = intent.getBooleanExtra("nielsen", false);
            mVideoID    = intent.getStringExtra("mVideoID");

        } catch (Exception ex){}

        // The player is initialised first: startPerkAds may play through it at once.
        NielsenPlayerController.INSTANCE.initialize(this, "YOUR_NIELSEN_APP_ID", new OnNielsenSDKInitializedListener() {
            @Override
            public void onNielsenSDKInitialized() {

            }
        });

        startPerkAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs after returning from the Flurry ad activity, so the flag stops a
        // second waterfall request from resetting the list mid-walk.
        if(!mbResumed)
        {
            mbResumed = true;
            requestForPostAd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterFinishReceiver();
    }

    /**
     * Drops any earlier receiver first, so at most one is registered; a failure is swallowed and
     * leaves the screen without the broadcast hook.
     */
    private void registerFinishReceiver() {
        try {
            unregisterFinishReceiver();
            this.finishReceiver = new FinishReceiver();
            this.registerReceiver(this.finishReceiver, new IntentFilter("APPTRAILERS.ACTION_FINISH"));
        } catch (Exception ex){}
    }

    private final class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals("APPTRAILERS.ACTION_FINISH")) {
                finish();
            }
        }
    }

    private void unregisterFinishReceiver() {
        try {
            if (this.finishReceiver != null) {
                this.unregisterReceiver(this.finishReceiver);
                this.finishReceiver = null;
            }
        } catch (Exception ex) {
        }
    }

    private void startPerkAds()
    {
        // With spread set, the between-videos ad runs first and its placement name is stored in
        // PerkUtils, where the HyprMX and Ogury tracking maps read it. Otherwise the video starts
        // at once and the award call reports filled 0, bonus 0.
        if(mSpread)
        {
            CommercialBreakSDK.setPlacement("between_videos");
            PerkUtils.m_strCombrePlacementName = "between_videos";
            startAdForV3Waterfall();
        }
        else
        {
            startVideoPlay();
        }

    }

    private void startAdForV3Waterfall()
    {
        // A null SDK list or a failed request becomes an empty list, and a parse exception leaves
        // the list unset; in each case the walker finds nothing and starts the video.
        PerkAPIController.INSTANCE.getV3AdsWaterfall(this.getApplicationContext(), "between_videos", new OnRequestFinishedListener<V3AdsWaterfall>() {
            @Override
            public void onSuccess(@NonNull V3AdsWaterfall v3AdsWaterfall, @Nullable String s) {
                try
                {
                    mSdksBetweenVideoAd = v3AdsWaterfall.getWaterfall().getSdks();
                    nIndexBetweenVideoAd = 0;

                    if(mSdksBetweenVideoAd == null)
                    {
                        mSdksBetweenVideoAd = new ArrayList<V3AdsWaterfall.Sdk>();
                    }

                } catch (Exception ex){}

                startAdForWaterfallBetweenVideos();
            }

            @Override
            public void onFailure(@NonNull ErrorType errorType, @Nullable PerkResponse<V3AdsWaterfall> perkResponse) {
                nIndexBetweenVideoAd = 0;
                mSdksBetweenVideoAd = new ArrayList<V3AdsWaterfall.Sdk>();

                // The walk starts before the error toast, so a toast failure can't hold up
                // playback.
                startAdForWaterfallBetweenVideos();

                try {
                    PerkUtils.showErrorMessageToast(errorType, perkResponse != null? perkResponse.getMessage():"");
                } catch (Exception ex) {}
            }
        });
    }

    /**
     * Each call tries one entry on the UI thread: it reads the name, advances the index and hands
     * off to the matching SDK, whose failure callbacks call back here. Names match ignoring case,
     * and unknown names are skipped at once. Example: for [ogury, foo, hyprmx], an Ogury error
     * moves on to foo, which is skipped, and then HyprMX is requested. End of list, a null list or
     * any exception plays the video with no bonus.
     */
    private  void startAdForWaterfallBetweenVideos()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mSdksBetweenVideoAd != null) {
                        if (nIndexBetweenVideoAd < mSdksBetweenVideoAd.size()) {
                            String name = mSdksBetweenVideoAd.get(nIndexBetweenVideoAd).getName();
                            nIndexBetweenVideoAd++;

                            if (name.equalsIgnoreCase("obrorix_combre")) {
                                requestCombreAd();
                            } else if (name.equalsIgnoreCase("hyprmx")) {
                                requestHyprMxAd();
                            } else if (name.equalsIgnoreCase("ogury")) {
                                requestOguryAd();
                            } else {
                                startAdForWaterfallBetweenVideos();
                            }
                        } else {
                            finishBetweenVideoAd(0);
                        }
                    } else {
                        finishBetweenVideoAd(0);
                    }
                } catch (Exception ex) {
                    finishBetweenVideoAd(0);
                }
            }
        });
    }

    /**
     * Playback starts either way. A positive count sets m_filled to 1 and m_bonus_ads to one less
     * than the count, so a Commercial Break watch score of 3 reports filled 1, bonus 2. HyprMX and
     * Ogury pass 1, which reports bonus 0. A count of 0 leaves both fields as they were.
     */
    private void finishBetweenVideoAd(int bonus_count) {
        if(bonus_count>0)
        {
            m_filled = 1;
            m_bonus_ads = bonus_count-1;

            startVideoPlay();
        }
        else
        {
            startVideoPlay();
        }
    }

    /**
     * Only the watch score at the end of the break decides the outcome: above 0 it becomes the
     * bonus count, otherwise the waterfall continues; the other callbacks do nothing.
     */
    private void requestCombreAd() {
        CommercialBreakSDK.showVideoAd(this, null, new CommercialBreakSDKVideoCallback() {
            @Override
            public void onCommercialBreakStart() {

            }

            @Override
            public void onCommercialBreakAdStart() {

            }

            @Override
            public void onCommercialBreakAdComplete() {

            }

            @Override
            public void onCommercialBreakComplete(int fillScore, int watchScore) {
                if(watchScore>0)
                {
                    finishBetweenVideoAd(watchScore);
                }
                else
                {
                    startAdForWaterfallBetweenVideos();
                }
            }
        });
    }

    private void requestHyprMxAd() {

        // The stored user's uuid identifies the viewer to HyprMX; if it can't be loaded, an empty
        // id is passed.
        String strUserID = "";
        try{
            strUserID = PerkFileManager.loadPerkUser().getUser().getUuid();
        } catch (Exception ex){}

        final ConsentStatus consentStatus = ConsentStatus.CONSENT_STATUS_UNKNOWN;
        // The Rewarded placement is looked up and loaded only after initialisation completes; a
        // failed initialisation goes on to the next waterfall entry.
        HyprMX.INSTANCE.initialize(this, "YOUR_HYPRMX_DISTRIBUTOR_ID", strUserID, consentStatus, new HyprMXIf.HyprMXInitializationListener() {
            @Override
            public void initializationComplete() {
                final Placement interstitialPlacement = HyprMX.INSTANCE.getPlacement("Rewarded");
                interstitialPlacement.setPlacementListener(new PlacementListener() {
                    @Override
                    public void onAdAvailable(@NotNull Placement placement) {
                        // Availability is checked again before showing. The inventory event is
                        // sent only when an ad will be shown, and the show call is posted to the
                        // UI thread.
                        if (interstitialPlacement.isAdAvailable()) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("is_primary", true);
                            map.put("placement_ID", PerkUtils.m_strCombrePlacementName);
                            PerkUtils.trackPerkEvent("inventory", map);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    interstitialPlacement.showAd();
                                }
                            });
                        }
                        else
                        {
                            startAdForWaterfallBetweenVideos();
                        }
                    }

                    @Override
                    public void onAdNotAvailable(@NotNull Placement placement) {
                        startAdForWaterfallBetweenVideos();
                    }

                    @Override
                    public void onAdStarted(@NotNull Placement placement) {}

                    @Override
                    public void onAdClosed(@NotNull Placement placement, boolean finished) {
                        // Closing counts as a fill whatever the finished flag says, and passes a
                        // count of 1, so the award reports filled 1, bonus 0.
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("is_primary", true);
                        map.put("filled", true);
                        map.put("network", "hyprmx");
                        map.put("placement_ID", PerkUtils.m_strCombrePlacementName);
                        PerkUtils.trackPerkEvent("fill", map);

                        finishBetweenVideoAd(1);
                    }

                    @Override
                    public void onAdDisplayError(@NotNull Placement placement, @NotNull HyprMXErrors errorCode) {}
                }).loadAd();
            }

            @Override
            public void initializationFailed() {
                startAdForWaterfallBetweenVideos();
            }
        });
    }

    /**
     * Requests the points award first, with m_filled and m_bonus_ads as the between-videos step
     * left them. The request runs in the background and playback does not wait for it. Every exit
     * from this method (empty URL, Nielsen finish, completion, error or exception) ends in
     * checkForPostAd.
     */
    private void startVideoPlay()
    {
        callAPIForAwardPoints();

        if(mVideoURL==null||mVideoURL.length()<1)
        {
            checkForPostAd();
            return;
        }

        if(mNielsen)
        {
            PerkUtils.trackEvent("android-apptrailers-promo-video-started");
            // The listener is passed in and also kept in mPlayerListener; the end of the video
            // leads to the post-video ad.
            NielsenPlayerController.INSTANCE.playVideo(this, mVideoURL, mPlayerListener = new OnVideoStateChangeListener() {
                @Override
                public void onVideoStarted(boolean b) {

                }

                @Override
                public void onVideoFinished(boolean b, boolean b1) {
                    checkForPostAd();
                }
            });
        }
        else {

            try {

                // The spinner shown below stays up until the prepared callback hides it.
                MediaController mediaController = new MediaController(this);
                mediaController.setAnchorView(mVideoView);
                Uri video = Uri.parse(mVideoURL);

                mVideoView.setMediaController(mediaController);
                mVideoView.setVideoURI(video);

                mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mProgressBar.setVisibility(View.GONE);
                        PerkUtils.trackEvent("Video Start");
                    }
                });
                mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // On completion, OneSignal tags mark the user as having watched this video
                        // id before the post-video ad runs.
                        OneSignal.sendTag("completed video", "YES");
                        OneSignal.sendTag("video watched", mVideoID);
                        checkForPostAd();
                    }
                });
                mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                        checkForPostAd();
                        // Handled: false would make the view report a completion as well.
                        return true;
                    }
                });
                mProgressBar.setVisibility(View.VISIBLE);
                mVideoView.requestFocus();
                mVideoView.start();
            } catch (Exception ex) {
                checkForPostAd();
            }
        }
    }

    private void callAPIForAwardPoints()
    {
        // Sends the fill flag, bonus count and video id as strings, e.g. "1", "2" and the id. The
        // returned message is saved under strPointMessage in shared preferences; a non-empty one
        // is tracked as points rewarded and refreshes the user info.
        PerkAPIController.INSTANCE.perkAdView(this.getApplicationContext(), m_filled+"", m_bonus_ads+"", mVideoID, new OnRequestFinishedListener<PerkAdView>() {
            @Override
            public void onSuccess(@NonNull PerkAdView perkAdView, @Nullable String sMessage) {

                try
                {
                    PerkUtils.getSharedPreferencesEditor().putString("strPointMessage", sMessage).commit();

                    if(sMessage!=null && sMessage.length()>0)
                    {
                        PerkUtils.trackEvent("Points Rewarded");
                        PerkUtils.GetUserInfo(null);
                    }
                } catch (Exception e){}
            }

            // A failure shows an error toast, but a message in the response is still stored and
            // handled like a success message. Only when there is no response or no message is
            // strPointMessage reset to an empty string.
            @Override
            public void onFailure(@NonNull ErrorType errorType, @Nullable PerkResponse<PerkAdView> perkResponse) {

                try {
                    PerkUtils.showErrorMessageToast(errorType, perkResponse != null? perkResponse.getMessage():"");
                } catch (Exception ex) {}

                try
                {
                    if(perkResponse != null && perkResponse.getMessage() != null) {
                        PerkUtils.getSharedPreferencesEditor().putString("strPointMessage", perkResponse.getMessage()).commit();

                        if (perkResponse.getMessage().length() > 0) {
                            PerkUtils.trackEvent("Points Rewarded");
                            PerkUtils.GetUserInfo(null);
                        }
                        return;
                    }
                } catch (Exception e){}

                PerkUtils.getSharedPreferencesEditor().putString("strPointMessage", "").commit();
            }
        });
    }

    /**
     * Loads the display_ad waterfall during the first resume so ads can be requested while the
     * video plays. A failure leaves an empty list, so checkForPostAd later finds nothing to show
     * and closes the screen.
     */
    private void requestForPostAd() {

        PerkAPIController.INSTANCE.getV3AdsWaterfall(this.getApplicationContext(), "display_ad", new OnRequestFinishedListener<V3AdsWaterfall>() {
            @Override
            public void onSuccess(@NonNull V3AdsWaterfall v3AdsWaterfall, @Nullable String s) {
                try {
                    mSdksPostVideoAd = v3AdsWaterfall.getWaterfall().getSdks();

                    if(mSdksPostVideoAd==null)
                    {
                        mSdksPostVideoAd = new ArrayList<V3AdsWaterfall.Sdk>();
                    }

                    nIndexPostVideoAdRequest = 0;
                } catch (Exception ex){}

                startAdRequestForWaterfallPostVideos();
            }

            @Override
            public void onFailure(@NonNull ErrorType errorType, @Nullable PerkResponse<V3AdsWaterfall> perkResponse) {

                mSdksPostVideoAd = new ArrayList<V3AdsWaterfall.Sdk>();
                nIndexPostVideoAdRequest = 0;
                startAdRequestForWaterfallPostVideos();

                try {
                    PerkUtils.showErrorMessageToast(errorType, perkResponse != null? perkResponse.getMessage():"");
                } catch (Exception ex) {}
            }
        });
    }

    /**
     * Hides the player, shows the spinner, resets the show cursor to 0 and logs an inventory event
     * before walking the list. If the waterfall response has not arrived yet, the list is still
     * null and the screen closes at once.
     */
    private void checkForPostAd()
    {
        try {
            mVideoView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        } catch (Exception e){}

        nIndexPostVideoAdShow = 0;

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("is_primary", false);
        map.put("placement_ID", "display_interstitial");
        PerkUtils.trackPerkEvent("inventory", map);

        startAdShowForWaterfallPostVideos();
    }

    private  void startAdRequestForWaterfallPostVideos()
    {
        // Request walker: stops at the first SDK that loads and advances only when a load reports
        // failure. Only "flurry" is requested, and other names are skipped. A response without a
        // waterfall leaves the list null and nothing is requested.
        if(mSdksPostVideoAd != null && nIndexPostVideoAdRequest < mSdksPostVideoAd.size())
        {
            String name = mSdksPostVideoAd.get(nIndexPostVideoAdRequest).getName();
            String unit_id = mSdksPostVideoAd.get(nIndexPostVideoAdRequest).getUnitId();

            nIndexPostVideoAdRequest++;

            if(name.equalsIgnoreCase("flurry"))
            {
                FlurryNativeAdActivity.requestAd(this.getApplicationContext(), new DisplayAdCallback() {
                    @Override
                    public void onAdFinished(boolean success, String message) {
                        if(!success)
                        {
                            startAdRequestForWaterfallPostVideos();
                        }
                    }
                });
            }
            else
            {
                startAdRequestForWaterfallPostVideos();
            }
        }
    }

    /**
     * Shows the first entry whose ad is ready: a flurry entry counts only while
     * FlurryNativeAdActivity reports an ad available, and other names are skipped. The cursor
     * advances before showing, so a failed show resumes at the next entry. A null or exhausted
     * list, or any exception, logs an unfilled event and closes the screen.
     */
    private  void startAdShowForWaterfallPostVideos()
    {
        try {
            if (mSdksPostVideoAd != null) {
                if (nIndexPostVideoAdShow < mSdksPostVideoAd.size()) {

                    String name = mSdksPostVideoAd.get(nIndexPostVideoAdShow).getName();
                    String unit_id = mSdksPostVideoAd.get(nIndexPostVideoAdShow).getUnitId();

                    nIndexPostVideoAdShow++;

                    if (name.equalsIgnoreCase("flurry")) {
                        if (FlurryNativeAdActivity.m_bIsAdAvaiable) {
                            showFlurryAd();
                        } else {
                            startAdShowForWaterfallPostVideos();
                        }
                    } else {
                        startAdShowForWaterfallPostVideos();
                    }
                } else {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("is_primary", false);
                    map.put("filled", false);
                    map.put("placement_ID", "display_interstitial");
                    PerkUtils.trackPerkEvent("fill", map);

                    finishedAndClosed();
                }
            } else {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("is_primary", false);
                map.put("filled", false);
                map.put("placement_ID", "display_interstitial");
                PerkUtils.trackPerkEvent("fill", map);

                finishedAndClosed();
            }
        }
        catch (Exception ex) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("is_primary", false);
            map.put("filled", false);
            map.put("placement_ID", "display_interstitial");
            PerkUtils.trackPerkEvent("fill", map);

            finishedAndClosed();
        }
    }

    /**
     * Every path out of the post-video step ends here, and RESULT_OK is returned whether or not an
     * ad filled.
     */
    private void finishedAndClosed()
    {
        setResult(RESULT_OK);
        finish();
    }

    private void showFlurryAd()
    {
        Intent flurryAdIntent = new Intent(this, FlurryNativeAdActivity.class);
        // Request code 99 is matched in onActivityResult.
        this.startActivityForResult(flurryAdIntent, 99);
    }

    /**
     * Code 99 is the Flurry screen started by showFlurryAd, and code 98 is handled the same way
     * but tagged verve. RESULT_OK logs a fill and closes; any other result resumes the show walk
     * at the next entry.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 99)
        {
            if(resultCode == RESULT_OK)
            {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("is_primary", false);
                map.put("filled", true);
                map.put("network", "flurry");
                map.put("placement_ID", "display_interstitial");
                PerkUtils.trackPerkEvent("fill", map);

                finishedAndClosed();
            }
            else
            {
                startAdShowForWaterfallPostVideos();
            }
        }
        else if(requestCode == 98)
        {
            if(resultCode == RESULT_OK)
            {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("is_primary", false);
                map.put("filled", true);
                map.put("network", "verve");
                map.put("placement_ID", "display_interstitial");
                PerkUtils.trackPerkEvent("fill", map);

                finishedAndClosed();
            }
            else
            {
                startAdShowForWaterfallPostVideos();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // don't exit
    }

    /**
     * Result of a Flurry ad request: in the request walker, success stops the walk and false moves
     * it to the next entry; the message is not read here.
     */
    public interface DisplayAdCallback
    {
        public void onAdFinished(boolean success, String message);
    }

    /**
     * A new placement is created for each request and kept here so the callback can check it and
     * show it.
     */
    private PresageOptinVideo optinVideoPlacement;
    private void requestOguryAd() {

        optinVideoPlacement = new PresageOptinVideo(this, "YOUR_OGURY_AD_UNIT_ID");
        optinVideoPlacement.setPresageOptinVideoCallback(presageOptinVideoCallback);
        optinVideoPlacement.load();
    }

    /**
     * onAdLoaded shows the ad when it can. onAdNotAvailable and onAdError continue the
     * between-videos waterfall. onAdClosed logs a fill and plays the video with a count of 1. The
     * other callbacks only log.
     */
    private PresageOptinVideo.PresageOptinVideoCallback presageOptinVideoCallback = new PresageOptinVideo.PresageOptinVideoCallback() {
        @Override
        public void onAdAvailable() {
            Log.i("PRESAGE", "onAdAvailable");
        }

        @Override
        public void onAdNotAvailable() {
            Log.i("PRESAGE", "onAdNotAvailable");

            startAdForWaterfallBetweenVideos();
        }

        @Override
        public void onAdLoaded() {
            Log.i("PRESAGE", "onAdLoaded");

            // Loaded but not showable counts as a miss and moves the waterfall on.
            if(optinVideoPlacement.canShow()) {

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("is_primary", true);
                map.put("placement_ID", PerkUtils.m_strCombrePlacementName);
                PerkUtils.trackPerkEvent("inventory", map);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        optinVideoPlacement.show();
                    }
                });
            }
            else
            {
                startAdForWaterfallBetweenVideos();
            }
        }

        @Override
        public void onAdDisplayed() {
            Log.i("PRESAGE", "onAdDisplayed");
        }

        @Override
        public void onAdClosed() {
            Log.i("PRESAGE", "onAdClosed");

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("is_primary", true);
            map.put("filled", true);
            map.put("network", "ogury");
            map.put("placement_ID", PerkUtils.m_strCombrePlacementName);
            PerkUtils.trackPerkEvent("fill", map);

            finishBetweenVideoAd(1);
        }

        @Override
        public void onAdRewarded(RewardItem rewardItem) {
            Log.i("PRESAGE", "onAdRewarded");
        }

        @Override
        public void onAdError(int i) {
            Log.i("PRESAGE", "onAdError");

            startAdForWaterfallBetweenVideos();
        }
    };
}
