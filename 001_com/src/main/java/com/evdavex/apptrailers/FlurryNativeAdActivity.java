/*
 * Shows a full-screen Flurry native ad in two stages. The static requestAd fetches an ad into a
 * static field and reports through the callback whether one is available. The activity, started
 * afterwards, binds that stored ad's assets to its layout, shows a close button after 2 seconds
 * and closes itself after 15 seconds. Closing by button, back, or timer goes through finishedAd,
 * which clears the static state and returns RESULT_OK only if binding finished. If no ad is stored
 * when the activity opens, binding throws and the screen closes with RESULT_CANCELED.
 */
package com.evdavex.apptrailers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeAsset;
import com.flurry.android.ads.FlurryAdNativeListener;
import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;

public class FlurryNativeAdActivity extends AppCompatActivity {

    /**
     * java.util.Timer runs its task on a background thread, so the task posts back to the UI
     * thread before touching the activity.
     */
    Timer dismissTimer = null;
    ImageView button_close;
    LinearLayout adLayout;
    private ProgressBar progressBar;
    /**
     * Set only as the last step of parseAssets; finishedAd uses it to choose the result code.
     */
    private boolean m_bAdSuccess = false;

    /**
     * Static so the ad fetched in requestAd survives until the activity shows it. onError and
     * finishedAd clear it.
     */
    private static FlurryAdNative mFlurryAdNative = null;
    /**
     * True after onFetched, false after onError or finishedAd; the same value is passed to the
     * callback.
     */
    public static boolean m_bIsAdAvaiable = false;


    public static void requestAd(final Context c, final AdVideoActivity.DisplayAdCallback callback) {

        // The ad lives in a static field beyond the caller, so it gets the application context
        // rather than the calling Context.
        mFlurryAdNative = new FlurryAdNative(c.getApplicationContext(), "apptrailers_native_interstitial_android");

        mFlurryAdNative.setListener(new FlurryAdNativeListener() {

            @Override
            public void onFetched(FlurryAdNative flurryAdNative) {
                Log.w("flurry", "onFetched");
                m_bIsAdAvaiable = true;
                // Success and error both report through onAdFinished; the caller tells them apart
                // by the boolean, with "flurry" naming the source.
                callback.onAdFinished(m_bIsAdAvaiable,"flurry");
            }

            @Override
            public void onShowFullscreen(FlurryAdNative flurryAdNative) {
                Log.w("flurry", "onShowFullscreen");
            }

            @Override
            public void onCloseFullscreen(FlurryAdNative flurryAdNative) {
                Log.w("flurry", "onCloseFullscreen");
            }

            @Override
            public void onAppExit(FlurryAdNative flurryAdNative) {
                Log.w("flurry", "onAppExit");
            }

            @Override
            public void onClicked(FlurryAdNative flurryAdNative) {
                Log.w("flurry", "onClicked");
            }

            @Override
            public void onImpressionLogged(FlurryAdNative flurryAdNative) {
                Log.w("flurry", "onImpressionLogged");
            }

            @Override
            public void onExpanded(FlurryAdNative flurryAdNative) {
                Log.w("flurry", "onExpanded");
            }

            @Override
            public void onCollapsed(FlurryAdNative flurryAdNative) {
                Log.w("flurry", "onCollapsed");
            }

            @Override
            public void onError(FlurryAdNative flurryAdNative, FlurryAdErrorType flurryAdErrorType, int errorCode) {
                // Clearing the stored ad means a later showAd fails in parseAssets and closes the
                // screen with RESULT_CANCELED.
                mFlurryAdNative = null;
                m_bIsAdAvaiable = false;
                Log.w("flurry", "onError->" + flurryAdErrorType + " code: " + errorCode);
                callback.onAdFinished(m_bIsAdAvaiable,"flurry");
            }
        });
        // The fetch is asynchronous; requestAd returns at once and the outcome arrives in
        // onFetched or onError.
        mFlurryAdNative.fetchAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_flurry_ad);

        button_close = (ImageView) findViewById(R.id.button_close);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        adLayout = (LinearLayout) findViewById(R.id.adContainerLayout);
        // Hidden until parseAssets fills it, so an empty ad layout is never shown.
        adLayout.setVisibility(View.GONE);

        button_close.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishedAd();
                    }
                }
        );
        // Stays hidden for the first 2 seconds; showAd makes it visible.
        button_close.setVisibility(View.GONE);
        showAd();

    }

    public void showAd() {
        try {
            // With no stored ad, parseAssets throws a NullPointerException at setTrackingView, and
            // the catch closes the screen with RESULT_CANCELED.
            parseAssets(mFlurryAdNative);

            dismissTimer = new Timer();
            DissmissTimerTask dissmissTimerTask = new DissmissTimerTask();
            // The first run comes 15000 ms after showing and closes the ad; the timer would repeat
            // every 15000 ms until onDestroy cancels it.
            dismissTimer.schedule(dissmissTimerTask, 15000, 15000);
        } catch (Exception e) {
            Log.v("FOO", e.getStackTrace().toString());
            finishedAd();
        }
        // The close button is revealed 2000 ms later even when the catch above has already
        // finished the activity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        button_close.setVisibility(View.VISIBLE);
                    }
                });

            }
        }, 2000);
    }

    public void parseAssets(FlurryAdNative mFlurryAdNative) {
        adLayout.setVisibility(View.VISIBLE);
        // Registers adLayout as the view the Flurry SDK uses to track this ad.
        mFlurryAdNative.setTrackingView(adLayout);
        ImageView mainImage = (ImageView) findViewById(R.id.mainImage);
        ImageView iconImage = (ImageView) findViewById(R.id.iconImage);
        TextView newsTitle = (TextView) findViewById(R.id.newsTitle);
        TextView newsSummary = (TextView) findViewById(R.id.newsSummary);
        TextView advertiserName = (TextView) findViewById(R.id.advertiserName);
        Button adCallToAction = (Button) findViewById(R.id.adCallToAction);
        ImageView sponsoredImage = (ImageView) findViewById(R.id.sponsoredImage);
        TextView sponsoredPublisher = (TextView) findViewById(R.id.sponsoredPublisher);

        // Each asset is optional; a missing one leaves its view with the layout's default content.
        FlurryAdNativeAsset imageAsset = mFlurryAdNative.getAsset("secHqImage");
        if (imageAsset != null) {
            Picasso.with(getApplicationContext())
                    .load(mFlurryAdNative.getAsset("secHqImage").getValue())
                    .fit()
                    .centerInside()
                    .into(mainImage);
        }
        FlurryAdNativeAsset thumbnailAsset = mFlurryAdNative.getAsset("secImage");
        if (thumbnailAsset != null) {
            Picasso.with(getApplicationContext())
                    .load(mFlurryAdNative.getAsset("secImage").getValue())
                    .fit()
                    .centerInside()
                    .into(iconImage);
        }
        FlurryAdNativeAsset titleAsset = mFlurryAdNative.getAsset("headline");
        if (titleAsset != null) {
            newsTitle.setText(mFlurryAdNative.getAsset("headline").getValue());
        }
        FlurryAdNativeAsset summaryAsset = mFlurryAdNative.getAsset("summary");
        if (summaryAsset != null) {
            newsSummary.setText(mFlurryAdNative.getAsset("summary").getValue());
        }
        FlurryAdNativeAsset advertiserNameAsset = mFlurryAdNative.getAsset("source");
        if (advertiserNameAsset != null) {
            // A source value of "X" is shown as "by X".
            advertiserName.setText("by " + mFlurryAdNative.getAsset("source").getValue());
        }
        FlurryAdNativeAsset callToActionAsset = mFlurryAdNative.getAsset("callToAction");
        if (callToActionAsset != null) {
            adCallToAction.setText(mFlurryAdNative.getAsset("callToAction").getValue());
        }
        FlurryAdNativeAsset publisherAsset = mFlurryAdNative.getAsset("sponsoredByLabel");
        if (publisherAsset != null) {
            sponsoredPublisher.setText(mFlurryAdNative.getAsset("sponsoredByLabel").getValue());
        }
        FlurryAdNativeAsset sponsoredAsset = mFlurryAdNative.getAsset("secHqBrandingLogo");
        if (sponsoredAsset != null) {
            Picasso.with(getApplicationContext())
                    .load(mFlurryAdNative.getAsset("secHqBrandingLogo").getValue())
                    .fit()
                    .centerInside()
                    .into(sponsoredImage);
        }
        // Reached only if every binding step above returned without throwing; Picasso loads images
        // asynchronously, so a failed image load does not change this flag.
        m_bAdSuccess = true;
    }

    @Override
    public void onBackPressed() {
       // Skips the default back handling, so leaving always goes through finishedAd and sets a
       // result code.
       finishedAd();
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer stops any later dismiss task from running against the destroyed
        // activity.
        if (dismissTimer != null) {
            dismissTimer.cancel();
            dismissTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Clears the shared availability flag so a shown ad is not reported as available again, and
     * drops the shown ad, which keeps this screen's layout as its tracking view.
     */
    private void finishedAd(){
        m_bIsAdAvaiable = false;
        mFlurryAdNative = null;
        if (m_bAdSuccess) {
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Runs on the Timer thread and hands finishedAd to the UI thread, since it finishes the
     * activity.
     */
    class DissmissTimerTask extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    finishedAd();


                }
            });
        }

    }
}
