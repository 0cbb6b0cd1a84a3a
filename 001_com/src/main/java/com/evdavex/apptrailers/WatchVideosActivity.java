/*
 * Shows a video screen with an auto-advancing carousel at the top and a list of playlists below;
 * tapping a playlist opens VideosActivity with that playlist's id. onCreate hides the carousel,
 * starts the carousel and playlist requests, and builds the Runnable that the timer posts. The
 * carousel callback, on success or failure, then requests a native Flurry ad, which is put at the
 * front of the same carousel list. Each change to that list rebuilds the pager adapter and
 * restarts the 4-second timer. Dragging, onPause and onDestroy stop the timer, and a broadcast
 * with action APPTRAILERS.ACTION_FINISH closes the screen.
 */
package com.evdavex.apptrailers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evdavex.apptrailers.Utils.PerkUtils;
import com.evdavex.apptrailers.adapters.WatchVideosCarouselAdapter;
import com.evdavex.apptrailers.adapters.WatchVideosMenuAdapter;
import com.evdavex.apptrailers.api.ChannelData;
import com.evdavex.apptrailers.api.FlurryData;
import com.evdavex.apptrailers.api.PerkAPIController;
import com.evdavex.apptrailers.api.PlaylistData;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeListener;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WatchVideosActivity extends AppCompatActivity {
    /**
     * Set only when the playlist request succeeds; the item click listener reads it to find the id
     * of the tapped row.
     */
    List<ChannelData.Playlist> mPlaylist;
    ViewPager mViewpager;
    LinearLayout homeCarouselWatchVideos;
    /**
     * Holds two kinds of entries in one list: videos appended from the carousel response and, when
     * an ad arrives, a FlurryData inserted at index 0. The pager adapter is built over this same
     * list, and the timer uses its size to know when to wrap.
     */
    ArrayList<Object> mWatchVideoCarouselDataVideo = new ArrayList<Object>();
    /**
     * Replaced on each requestFlurry call and cleared to null when the ad fails to load.
     */
    FlurryAdNative mFlurryAdNative = null;

    /**
     * Store one instance of the FinishReceiver to avoid registering it twice.
     */
    private FinishReceiver finishReceiver;

    boolean bFlurryFetched = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The returned binding is not kept, so views are looked up by id below.
        DataBindingUtil.setContentView(this, R.layout.activity_watch_videos);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        PerkUtils.setTitleToolbar(this, "AppTrailers", true);

        registerFinishReceiver();


        homeCarouselWatchVideos = findViewById(R.id.homeCarouselWatchVideos);
        // Kept hidden until reloadWatchVideosHomeCarouselData finds at least one entry to show.
        homeCarouselWatchVideos.setVisibility(View.GONE);
        mViewpager = findViewById(R.id.homecarousel_viewpager_watchvideos);


        // Both requests are asynchronous and their responses can arrive in either order. The ad
        // request is not started here; it starts from the carousel callback.
        callAPIForGetCarouselVideos();
        callAPIForGetWatchVideosData();

        mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //0 is idle state; 1 is when scroll starts and 2 is when you actually select a page to which you're gonna land.
                Log.w("viewpage","onPageScrollStateChanged->"+state);

                // Dragging cancels auto-advance so the timer does not move the page under the
                // user's finger. Idle starts a fresh timer, so the next automatic move comes a
                // full 4 s after any page settles, whether the user or the timer moved it.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    Log.w("viewpage", "userScrollChange true");
                    stopCarouselTimer();
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    Log.w("viewpage", "userScrollChange false");
                    startCarouselTimer();
                }
            }
        });
        // The timer task posts update through handler, and both are created here. A timer that
        // fired before this ran would post a null Runnable through a null Handler.
        initCarouselTimer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Respond to the action bar's Up/Home button
            finish();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterFinishReceiver();
        // Cancels the Timer thread so it stops posting page changes once the activity is gone.
        stopCarouselTimer();
    }

    /**
     * Register the FinishReceiver to receive ACTION_FINISH broadcasts.
     */
    private void registerFinishReceiver() {
        try {
            // If an instance of the receiver was already registered,
            // unregister it and prepare for a new registration.
            unregisterFinishReceiver();

            // Create a new FinishReceiver and an IntentFilter with the correct action.
            // Register the receiver.
            finishReceiver = new FinishReceiver();
            // Registers through the activity Context rather than LocalBroadcastManager, so only
            // broadcasts sent with Context.sendBroadcast carrying this action reach it.
            this.registerReceiver(finishReceiver, new IntentFilter("APPTRAILERS.ACTION_FINISH"));
        } catch (Exception ex) {
            // IGNORE
        }
    }

    /**
     * Unregister the FinishReceiver if it already has been registered.
     */
    private void unregisterFinishReceiver() {
        try {
            if (finishReceiver != null) {
                // If unregistering throws, the exception is swallowed and the field stays set.
                unregisterReceiver(finishReceiver);
                finishReceiver = null;
            }
        } catch (Exception ex) {
            // IGNORE
        }
    }

    /**
     * A BroadcastReceiver to receive the ACTION_FINISH intent. This will cause the current
     * Activity to finish itself.
     */
    private final class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("APPTRAILERS.ACTION_FINISH")) {
                finish();
            }
        }
    }



    private void callAPIForGetCarouselVideos() {
        PerkAPIController.INSTANCE.getGetCarouselVideos(getApplicationContext(), new OnRequestFinishedListener<PlaylistData>() {
            @Override
            public void onSuccess(@NonNull PlaylistData response, @Nullable String message) {
                // Appends the videos in response order after any existing entries. The ad is
                // requested only after this loop, so when it arrives it lands before all of them.
                for(int i=0;i<response.getVideos().size();i++){
                    mWatchVideoCarouselDataVideo.add(response.getVideos().get(i));
                }
                // The videos are shown at once by the reload below. A later ad fetch triggers a
                // second reload with the ad first.
                requestFlurry();
                reloadWatchVideosHomeCarouselData();
            }

            @Override
            public void onFailure(@NonNull ErrorType errorType, @Nullable PerkResponse<PlaylistData> errorResponse) {
                // The ad is still requested on failure, so the carousel can end up showing the ad
                // alone as a one-entry list.
                requestFlurry();
                try {
                    PerkUtils.showErrorMessageToast(errorType, errorResponse != null ? errorResponse.getMessage() : "");
                } catch (Exception e) {
                }
            }
        });
    }


    /**
     * Logs an inventory event for the home_carousel placement, creates a new native ad for its ad
     * space, and fetches it. The outcome arrives only through the listener: onFetched inserts the
     * ad and logs a filled event, and onError drops the ad and logs an unfilled one.
     */
    void requestFlurry(){

        Map<String, Object> mapparams = new HashMap<>();
        mapparams.put("is_primary", false);
        mapparams.put("placement_ID", "home_carousel");
        PerkUtils.trackPerkEvent("inventory", mapparams);

        mFlurryAdNative = new FlurryAdNative(this, "apptrailers_native_carousel_android");
        FlurryAdNativeListener listener = new FlurryAdNativeListener() {
            @Override
            public void onFetched(FlurryAdNative flurryAdNative) {
                Log.w("flurry","onFetched");
                // parseAssets inserts the ad into the carousel and reloads it before the flag and
                // fill event are set.
                parseAssets(flurryAdNative);
                bFlurryFetched = true;

                Map<String, Object> mapparams = new HashMap<>();
                mapparams.put("is_primary", false );
                mapparams.put("filled", true);
                mapparams.put("network", "flurry");
                mapparams.put("placement_ID", "home_carousel");
                PerkUtils.trackPerkEvent("fill", mapparams);
            }

            @Override
            public void onShowFullscreen(FlurryAdNative flurryAdNative) {
                Log.w("flurry","onShowFullscreen");
            }

            @Override
            public void onCloseFullscreen(FlurryAdNative flurryAdNative) {
                Log.w("flurry","onCloseFullscreen");
            }

            @Override
            public void onAppExit(FlurryAdNative flurryAdNative) {
                Log.w("flurry","onAppExit");
            }

            @Override
            public void onClicked(FlurryAdNative flurryAdNative) {
                Log.w("flurry","onClicked");
            }

            @Override
            public void onImpressionLogged(FlurryAdNative flurryAdNative) {
                Log.w("flurry","onImpressionLogged");
            }

            @Override
            public void onExpanded(FlurryAdNative flurryAdNative) {
                Log.w("flurry","onExpanded");
            }

            @Override
            public void onCollapsed(FlurryAdNative flurryAdNative) {
                Log.w("flurry","onCollapsed");
            }

            @Override
            public void onError(FlurryAdNative flurryAdNative, FlurryAdErrorType adErrorType, int errorCode) {
                // code to handle error
                mFlurryAdNative = null;
                Log.w("flurry","onError->"+adErrorType + " code: "+errorCode);

                Map<String, Object> mapparams = new HashMap<>();
                mapparams.put("is_primary", false);
                mapparams.put("filled", false);
                mapparams.put("placement_ID", "home_carousel");
                PerkUtils.trackPerkEvent("fill", mapparams);
            }
        };

        // Fetch the ad.
        mFlurryAdNative.setListener(listener);
        mFlurryAdNative.fetchAd();
    }


    /**
     * Copies each asset that the ad provides into a FlurryData; a missing asset leaves its field
     * unset, and the source text gets a "by " prefix. The ad object itself is stored so the
     * adapter can use it. An exception while reading assets skips the insert, but the reload below
     * still runs.
     */
    public void parseAssets(final FlurryAdNative nativeAd) {
        try {
            FlurryData mFlurryData = new FlurryData();

            if (nativeAd.getAsset("secOrigImg") != null)
                mFlurryData.setSecOrigImg(nativeAd.getAsset("secOrigImg").getValue());

            // extract the headline
            if (nativeAd.getAsset("headline") != null)
                mFlurryData.setHeadline(nativeAd.getAsset("headline").getValue());

            // extract the app source
            if (nativeAd.getAsset("source") != null)
                mFlurryData.setSource("by " + nativeAd.getAsset("source").getValue());

            if (nativeAd.getAsset("callToAction") != null)
                mFlurryData.setCallToAction(nativeAd.getAsset("callToAction").getValue());

            if (nativeAd.getAsset("sponsoredByLabel") != null)
                mFlurryData.setSponsoredByLabel(nativeAd.getAsset("sponsoredByLabel").getValue());

            if (nativeAd.getAsset("secHqBrandingLogo") != null)
                mFlurryData.setSecHqBrandingLogo(nativeAd.getAsset("secHqBrandingLogo").getValue());

            mFlurryData.setAdNative(nativeAd);

            try {
                // Index 0 puts the ad before the videos. With 5 videos, the list becomes the ad
                // followed by those 5, a total of 6 pages.
                mWatchVideoCarouselDataVideo.add(0, mFlurryData);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {}

        // Outside the try, so the carousel is refreshed even when parsing failed.
        reloadWatchVideosHomeCarouselData();
    }

    private void reloadWatchVideosHomeCarouselData() {
        // An empty list hides the carousel. For example, a failed carousel request followed by an
        // ad error leaves size 0 and keeps it GONE.
        if (mWatchVideoCarouselDataVideo.size() > 0) {

            homeCarouselWatchVideos.setVisibility(View.VISIBLE);
            CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.homecarousel_indicator_watchvideos);
            // A new adapter is built over the shared list on every reload, so the pager reflects
            // the current contents and order.
            WatchVideosCarouselAdapter adapter = new WatchVideosCarouselAdapter(getApplicationContext(), mWatchVideoCarouselDataVideo);
            mViewpager.setAdapter(adapter);
            mIndicator.setViewPager(mViewpager);
            // startCarouselTimer stops any running timer first, so repeated reloads never stack
            // timers.
            startCarouselTimer();

        } else {
            homeCarouselWatchVideos.setVisibility(View.GONE);
        }
    }



    private void callAPIForGetWatchVideosData() {
        // The loading indicator is hidden in both callbacks, so it never stays up after the
        // request returns.
        PerkUtils.startLoading(this, true);


        PerkAPIController.INSTANCE.getGetWatchVideosMenuItems(getApplicationContext(), new OnRequestFinishedListener<ChannelData>() {
            @Override
            public void onSuccess(@NonNull ChannelData response, @Nullable String message) {
                PerkUtils.hideLoading();
                mPlaylist = response.getPlaylists();

                ListView lv = (ListView) findViewById(R.id.list_view_watchvideos);
                lv.setAdapter(new WatchVideosMenuAdapter(WatchVideosActivity.this, mPlaylist) );


                lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // Positions past the end of the playlist are ignored. If reading the id
                        // throws, an empty id is sent as the video_id extra.
                        if ( position < mPlaylist.size() ){
                            Intent intent = new Intent(WatchVideosActivity.this, VideosActivity.class);
                            String channelId = "";
                            try
                            {
                                channelId = mPlaylist.get(position).getId();
                            }
                            catch (Exception e){
                            }
                            intent.putExtra("video_id", channelId);
                            startActivity(intent);
                        }

                    }
                }
                );

            }

            @Override
            public void onFailure(@NonNull ErrorType errorType, @Nullable PerkResponse<ChannelData> errorResponse) {
                PerkUtils.hideLoading();
                try {
                    PerkUtils.showErrorMessageToast(errorType, errorResponse != null ? errorResponse.getMessage() : "");

                } catch (Exception e) {
                }
            }
        });
    }


    /*_________________________________________________________
      |                                                          |
      | Carousel Logic                                           |
      |_________________________________________________________ |
     */
    Runnable update;
    /**
     * Created on the main thread in initCarouselTimer, so update runs on the main thread where the
     * ViewPager may be changed, even though the Timer ticks on its own thread.
     */
    Handler handler;
    /**
     * At most one instance exists at a time; start replaces it and stop nulls it.
     */
    Timer mCarouselTimer;

    private void initCarouselTimer() {
        try {
            handler = new Handler();
            update = new Runnable() {
                public void run() {
                    // Wraps from the last page back to the first. With 3 entries, page 2 equals 3
                    // - 1 and goes to 0, while page 1 goes to 2.
                    if (mViewpager.getCurrentItem() == mWatchVideoCarouselDataVideo.size() - 1) {
                        mViewpager.setCurrentItem(0, true);
                    } else {
                        mViewpager.setCurrentItem(
                                mViewpager.getCurrentItem() + 1, true);
                    }
                }
            };
        } catch (Exception e) {
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops auto-advance while the screen is not in front; onResume starts it again.
        stopCarouselTimer();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Restarts auto-advance each time the screen returns to the foreground, after the first
        // onCreate as well.
        startCarouselTimer();
    }

    private void startCarouselTimer() {
        try {
            // Always stops the old timer first, so each start leaves exactly one schedule running.
            stopCarouselTimer();

            // The list is created with the activity and never set to null, so this schedules
            // unless a late response reloads the carousel after the activity is destroyed.
            if (mWatchVideoCarouselDataVideo != null && !isDestroyed()) {
                // A cancelled Timer cannot schedule again, which is why each start builds a new
                // one.
                mCarouselTimer = new Timer(); // This will create a new Thread
                mCarouselTimer.schedule(new TimerTask() { // task to be scheduled
                    @Override
                    public void run() {
                        // Runs on the Timer thread, so it only hands update to the main thread
                        // through handler.
                        handler.post(update);
                    }
                }, 4 * 1000, 4 * 1000);
            }

        } catch (Exception e) {
        }
    }

    private void stopCarouselTimer() {
        try {
            if (mCarouselTimer != null) {
                // Cancelling drops the pending schedule; a task that is already running finishes
                // first.
                mCarouselTimer.cancel();
                mCarouselTimer = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Does not call super, so the activity's view and fragment state is not written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }
}
