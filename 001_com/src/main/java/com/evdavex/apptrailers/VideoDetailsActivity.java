/*
 * Shows one video from a shared playlist, plays it in AdVideoActivity, and after each playback
 * moves to the next video, which then plays either after a countdown or after a tap. The list and
 * starting position arrive through the static mVideos and mCurrentIndex, which the caller must set
 * before starting this activity. setCurrentVideoDataToView copies the current entry into
 * mVideoData and the header views. Returning from the player (request code 99) shows any stored
 * points message and then calls showCountDown, which advances the index and either arms a timer
 * that plays the next video or, after more than 15 plays in a row, waits for a tap on a prompt. A
 * Flurry native ad is fetched once in onCreate into adLayout, and a broadcast with the finish
 * action closes the activity.
 */
package com.evdavex.apptrailers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdavex.apptrailers.Utils.PerkUtils;
import com.evdavex.apptrailers.api.PlaylistData;
import com.evdavex.apptrailers.helper.CallbackTimer;
import com.evdavex.apptrailers.helper.CallbackTimerDelegate;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeListener;
import com.onesignal.OneSignal;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoDetailsActivity extends AppCompatActivity {

    /**
     * Kept so the receiver can be unregistered later; null means none is currently registered.
     */
    private FinishReceiver finishReceiver;
    /**
     * Counts calls to showCountDown since the user last confirmed by tapping the prompt or the
     * cancel text, both of which reset it to 0; a value above 15 switches the countdown to the
     * still-watching prompt.
     */
    int m_nVideoCount = 0;
    /**
     * Set to null by the listener's onError, so after a failed fetch it no longer refers to an ad.
     */
    FlurryAdNative mFlurryAdNative = null;
    LinearLayout adLayout;
    RelativeLayout nextVideoView,nextVideoStillWatching;
    CallbackTimer            nextShowTimer;
    ImageView imgView;
    TextView item_subtitle, item_title;

    /**
     * Both statics are assigned by VideosActivity before it starts this activity; mCurrentIndex
     * indexes into mVideos and wraps to 0 in updateVideoDataAndIndex.
     */
    public static List<PlaylistData.Video> mVideos;
    PlaylistData.Video mVideoData;
    public static int mCurrentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DataBindingUtil.setContentView(this, R.layout.activity_videodetails);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        PerkUtils.setTitleToolbar(VideoDetailsActivity.this, "AppTrailers", true);

        nextVideoView = (RelativeLayout) findViewById(R.id.next_video_view);
        nextVideoStillWatching = (RelativeLayout) findViewById(R.id.next_video_still_watching);
        adLayout = (LinearLayout) findViewById(R.id.adContainerLayout);
        imgView = (ImageView) findViewById(R.id.imgView);
        item_title = (TextView) findViewById(R.id.item_title);
        item_subtitle = (TextView) findViewById(R.id.item_subtitle);

        // Registered here and removed only in onDestroy, so a finish broadcast received while this
        // screen is in the background still closes it.
        registerFinishReceiver();

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                setCurrentVideoDataToView();
            }
        });
        Button btnPlay = (Button) findViewById(R.id.btnWatch);
        btnPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                startPlayVideo();
            }
        });

        // The ad is requested once per creation, whichever video is on screen.
        requestFlurry();

    }

    /**
     * Copies the tablet URL and the ids of mVideoData into extras. If a lookup throws, for example
     * because the resolutions are null, the extras after it are skipped but the player is still
     * started. Request code 99 is the value that onActivityResult matches.
     */
    private void startPlayVideo() {
        Intent intent = new Intent(VideoDetailsActivity.this, AdVideoActivity.class);
        try {
            intent.putExtra("video_url", mVideoData.getResolutions().getTablet());
            intent.putExtra("spread", mVideoData.getSpread());
            intent.putExtra("nielsen", mVideoData.getNielsen());
            intent.putExtra("mVideoID", mVideoData.getId());
        } catch (Exception e) {
        }
        startActivityForResult(intent, 99);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the player leads to the message and the countdown, whatever the result
        // code.
        if(requestCode==99){
            showActionMessage();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The Up arrow only closes this screen, so the user returns to whatever activity lies
            // below it.
            finish();
            return false;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterFinishReceiver();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Removes any earlier receiver first, so repeated calls never leave two receivers registered.
     */
    private void registerFinishReceiver() {
        try {
            unregisterFinishReceiver();
            finishReceiver = new FinishReceiver();
            registerReceiver(finishReceiver, new IntentFilter("APPTRAILERS.ACTION_FINISH"));
        } catch (Exception ex) {
        }
    }

    private void unregisterFinishReceiver() {
        try {
            if (finishReceiver != null) {
                unregisterReceiver(finishReceiver);
                finishReceiver = null;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Closes the activity when a broadcast with the finish action arrives; the action check
     * repeats the filter's own test.
     */
    private final class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("APPTRAILERS.ACTION_FINISH")) {
                finish();
            }
        }
    }

    /**
     * Logs an inventory event before the fetch. Under the same placement id, a fill event follows
     * with filled true in onFetched or filled false in onError. onFetched also binds the ad into
     * adLayout through parseAssets.
     */
    void requestFlurry() {
        // Log NATIVE INVENTORY event
        Map<String, Object> params_inventory = new HashMap<String, Object>();
        params_inventory.put("is_primary", false);
        params_inventory.put("placement_ID", "video_screen_display");
        PerkUtils.trackPerkEvent("inventory", params_inventory);

        mFlurryAdNative = new FlurryAdNative(this, "native_apptrailers_video_android");
        mFlurryAdNative.setListener(new FlurryAdNativeListener() {
            @Override
            public void onFetched(FlurryAdNative fNativeAd) {
                Log.w("flurry", "onFetched");
                parseAssets(fNativeAd);

                // Log NATIVE FILL event
                Map<String, Object> params_fill = new HashMap<String, Object>();
                params_fill.put("is_primary", false);
                params_fill.put("filled", true);
                params_fill.put("network", "flurry");
                params_fill.put("placement_ID", "video_screen_display");
                PerkUtils.trackPerkEvent("fill", params_fill);
            }

            @Override
            public void onShowFullscreen(FlurryAdNative fNativeAd) {
                Log.w("flurry", "onShowFullscreen");
            }

            @Override
            public void onCloseFullscreen(FlurryAdNative fNativeAd) {
                Log.w("flurry", "onCloseFullscreen");
            }

            @Override
            public void onAppExit(FlurryAdNative fNativeAd) {
                Log.w("flurry", "onAppExit");
            }

            @Override
            public void onClicked(FlurryAdNative fNativeAd) {
                Log.w("flurry", "onClicked");
            }

            @Override
            public void onImpressionLogged(FlurryAdNative fNativeAd) {
                Log.w("flurry", "onImpressionLogged");
            }

            @Override
            public void onExpanded(FlurryAdNative fNativeAd) {
                Log.w("flurry", "onExpanded");
            }

            @Override
            public void onCollapsed(FlurryAdNative fNativeAd) {
                Log.w("flurry", "onCollapsed");
            }

            @Override
            public void onError(FlurryAdNative fNativeAd, FlurryAdErrorType flurryAdErrorType, int errorCode) {
                mFlurryAdNative = null;
                Log.w("flurry", "onError->" + flurryAdErrorType + " code: " + errorCode);

                // Log FILL event
                Map<String, Object> params_fill = new HashMap<String, Object>();
                params_fill.put("is_primary", false);
                params_fill.put("filled", false);
                params_fill.put("placement_ID", "video_screen_display");
                PerkUtils.trackPerkEvent("fill", params_fill);
            }
        });

        // Fetch ad
        mFlurryAdNative.fetchAd();
    }

    /**
     * Makes the whole adLayout the tracking view and fills its child views from the ad's assets.
     * Each asset is optional, and a missing one leaves its view as the layout defines it.
     */
    public void parseAssets(FlurryAdNative nativeAd) {
        nativeAd.setTrackingView(adLayout);

        ImageView mainImageView = (ImageView) adLayout.findViewById(R.id.mainImage);
        ImageView sponsoredImageView = (ImageView) adLayout.findViewById(R.id.sponsoredImage);
        TextView sponsoredPublisherView = (TextView) adLayout.findViewById(R.id.sponsoredPublisher);
        TextView newsTitleView = (TextView) adLayout.findViewById(R.id.newsTitle);
        TextView newsSummaryView = (TextView) adLayout.findViewById(R.id.newsSummary);
        Button callToActionButton = (Button) adLayout.findViewById(R.id.adCallToAction);

        if (nativeAd.getAsset("secHqImage") != null) {
            Picasso.with(getApplicationContext()).load(nativeAd.getAsset("secHqImage").getValue()).fit().centerInside().into(mainImageView);
        }

        if (nativeAd.getAsset("headline") != null)
            newsTitleView.setText(nativeAd.getAsset("headline").getValue());

        if (nativeAd.getAsset("source") != null)
            newsSummaryView.setText("by " + nativeAd.getAsset("source").getValue());

        if (nativeAd.getAsset("callToAction") != null)
            callToActionButton.setText(nativeAd.getAsset("callToAction").getValue());

        if (nativeAd.getAsset("sponsoredByLabel") != null)
            sponsoredPublisherView.setText(nativeAd.getAsset("sponsoredByLabel").getValue());

        // Flurry logo
        if (nativeAd.getAsset("secHqBrandingLogo") != null)
            Picasso.with(getApplicationContext()).load(nativeAd.getAsset("secHqBrandingLogo").getValue()).fit().centerInside().into(sponsoredImageView);

        // Shows the call-to-action button only when it ended up with text; length() is the length
        // of the button's text.
        if (callToActionButton != null && callToActionButton.length() > 0)
            callToActionButton.setVisibility(View.VISIBLE);
        else if (callToActionButton != null)
            callToActionButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Reads a one-time message from shared preferences and shows it as a centred long toast when
     * it is not empty. It then clears the message so it appears only once. The countdown runs
     * afterwards even if reading or clearing the message threw.
     */
    private void showActionMessage(){
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                try {

                    String strMessage =  PerkUtils.getSharedPreferences().getString("strPointMessage", "");
                    if (strMessage.length() > 0) {
                        Toast toast = Toast.makeText(VideoDetailsActivity.this.getApplicationContext(), strMessage, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    // Cleared even when already empty, so this write happens on every return from
                    // the player.
                    PerkUtils.getSharedPreferencesEditor().putString("strPointMessage", "").commit();
                }catch (Exception ex){}

                showCountDown();
            }
        });
    }

    /**
     * Loads mVideos[mCurrentIndex] into mVideoData, then sets the thumbnail (resized to 80 by 50
     * and centre-cropped), the title and the description. A null list or an out-of-range index is
     * caught and logged; mVideoData and the views then keep their previous content.
     */
    private void setCurrentVideoDataToView() {
        try {
            Log.w(this.getClass().getSimpleName(),"mCurrentIndex->"+mCurrentIndex);
            mVideoData = mVideos.get(mCurrentIndex);

            String strThmbImage = "";
            try {
                strThmbImage = mVideoData.getThumbnails().getTablet();
            } catch (Exception e) {
            }
            Log.w(this.getClass().getSimpleName(),"imageUrl->"+strThmbImage);
            if (strThmbImage != null && strThmbImage.length() > 0)
                Picasso.with(getApplicationContext()).load(strThmbImage).resize(80, 50).centerCrop().into(imgView);

            item_title.setText(mVideoData.getTitle());
            Log.w(this.getClass().getSimpleName(),"mVideoData.getTitle()->"+mVideoData.getTitle());
            item_subtitle.setText(mVideoData.getDescription());
            Log.w(this.getClass().getSimpleName(),"mVideoData.getDescription()->"+mVideoData.getDescription());

        } catch (Exception e) {
            Log.w(this.getClass().getSimpleName(),"Exception->"+e.getMessage());
            e.printStackTrace();
        }
    }



    boolean isShowingCountdown = false;
    /**
     * Increments the play counter and moves the index to the next video before any other check, so
     * the next playback uses the new entry even when this method returns early. It then hides both
     * panels, cancels any earlier timer, loads the next thumbnail, and shows either the prompt or
     * the timed countdown.
     */
    public void showCountDown() {

        try {
            m_nVideoCount++;

            updateVideoDataAndIndex();

            Log.w("Jordan", "showNextVideoCountdown1");
            if(isShowingCountdown) {
                Log.w("Jordan", "showNextVideoCountdown2");
                return;
            }

            Log.w("Jordan", "showNextVideoCountdown3");
            if (nextVideoView == null) {
                Log.w("Jordan", "showNextVideoCountdown4");
                Log.v("FOO", "cant show dialog nextVideoView is null");
                return;
            }
            if (nextVideoStillWatching == null) {
                Log.w("Jordan", "showNextVideoCountdown5");
                Log.v("FOO", "cant show dialog nextVideoStillWatching is null");
                return;
            }

            Log.w("Jordan", "showNextVideoCountdown6");
            //hide Countdown
            nextVideoView.setVisibility(View.GONE);
            nextVideoStillWatching.setVisibility(View.GONE);

            Log.w("Jordan", "showNextVideoCountdown7");
            if (nextShowTimer != null) {
                nextShowTimer.cancel();
                nextShowTimer = null;
            }

            Log.v("FOO", "Showing banner");

            String thumbnailUrl = "";
            try {
                thumbnailUrl = mVideoData.getThumbnails().getTablet();
            } catch (Exception e) {
            }

            Log.w("Jordan", "showNextVideoCountdown8");
            final ImageView thumbnailImageView = (ImageView) findViewById(R.id.nextVideoImage);
            // A null or empty URL hides the image; otherwise it becomes visible only after Picasso
            // loads it, and a failed load keeps its current visibility.
            if (thumbnailUrl == null || thumbnailUrl.length() == 0) {
                Log.w("Jordan", "showNextVideoCountdown9");
                thumbnailImageView.setVisibility(View.GONE);
            }
            else{
                Log.w("Jordan", "showNextVideoCountdown10");
                try {
                    Picasso.with(this.getApplicationContext()).load(thumbnailUrl).into(thumbnailImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            thumbnailImageView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                        }
                    });
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }

            Log.w("Jordan", "showNextVideoCountdown11");
            // For example, the 16th call since the last reset shows the prompt and arms no timer.
            // A tap on the prompt resets the counter, plays the next video and refreshes the
            // header. The tag is sent on each call that reaches this branch.
            if(m_nVideoCount > 15){

                nextVideoStillWatching.setVisibility(View.VISIBLE);

                nextVideoStillWatching.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismissCountdown();
                        startPlayVideo();
                        m_nVideoCount = 0;
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                setCurrentVideoDataToView();
                            }
                        });

                    }
                });
                OneSignal.sendTag("aysw", "YES");
                return;
            }


            Log.w("Jordan", "showNextVideoCountdown12");
            // Cancel hides the countdown and resets the counter. It also shows the upcoming video
            // in the header without playing it.
            final TextView cancelTickView = (TextView) findViewById(R.id.cancelTickText);
            if (cancelTickView != null) {
                cancelTickView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismissCountdown();
                        m_nVideoCount = 0;
                        setCurrentVideoDataToView();
                    }
                });
            }
            Log.w("Jordan", "showNextVideoCountdown13");
            // OnTick refreshes the remaining-count text. OnComplete posts to the UI thread to hide
            // the panel, play the next video and refresh the header. The text is set once before
            // the panel becomes visible, so the first value is on screen at once.
            nextShowTimer = new CallbackTimer(
                    new CallbackTimerDelegate() {

                        @Override
                        public void OnTick() {
                            updateCountDownText();
                        }

                        @Override
                        public void OnComplete() {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    dismissCountdown();
                                    startPlayVideo();
                                    setCurrentVideoDataToView();
                                }
                            });
                        }
                    }, 1000, 9);

            updateCountDownText();
            nextVideoView.setVisibility(View.VISIBLE);
            Log.w("Jordan", "showNextVideoCountdown14");
        }catch (Exception ex){
            Log.w("Jordan", ""+ex.getMessage());
            Log.w("Jordan", "showNextVideoCountdown15");
        }
    }

    /**
     * Cancels the timer, keeping its reference, and hides both panels. Because onPause calls this,
     * leaving the screen cancels a pending automatic playback.
     */
    public void dismissCountdown() {
        try {
            isShowingCountdown = false;
            if (nextShowTimer != null)
                nextShowTimer.cancel();

            if (nextVideoView != null)
                nextVideoView.setVisibility(View.GONE);
            if (nextVideoStillWatching != null)
                nextVideoStillWatching.setVisibility(View.GONE);
        }catch (Exception ex){}
    }

    /**
     * Advances the index and wraps it, for example from index 4 in a list of 5 to 5 % 5 = 0, the
     * first video. An empty list throws ArithmeticException in the modulo, and a null list throws
     * too; both are swallowed, leaving mVideoData unchanged.
     */
    public void updateVideoDataAndIndex() {
        try {
            mCurrentIndex++;
            mCurrentIndex %= mVideos.size();
            mVideoData = mVideos.get(mCurrentIndex);

        }catch (Exception ex){}
    }


    /**
     * Runs the view update on the UI thread, whichever thread calls it. The shown value is the
     * timer's getIterationsLeft.
     */
    private void updateCountDownText() {
        try {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                TextView countDownTextView = (TextView) findViewById(R.id.countDownText);
                if (countDownTextView == null)
                    return;

                countDownTextView.setText("" + nextShowTimer.getIterationsLeft());
            }
        });
        }catch (Exception ex){}
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any running countdown whenever the activity leaves the foreground.
        dismissCountdown();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
