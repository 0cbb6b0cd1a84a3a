package com.evdavex.apptrailers;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavex.apptrailers.Utils.PerkUtils;
import com.evdavex.apptrailers.api.HomeScreenCaroselData;
import com.evdavex.apptrailers.api.PerkAPIController;
import com.evdavex.apptrailers.api.PerkAppVersion;
import com.evdavex.apptrailers.fragments.HomeCarouselFragment;
import com.jalsafen.referralprogram.aphone.activities.ReferralActivity;
import com.jalsafen.referralprogram.aphone.activities.ReferralSharingActivity;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;
import com.jalsafen.webview.PerkPageType;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

/**
 * The main version's home (launcher): toolbar with the user's points, the server's home carousel,
 * one entry per screen, the push links ("notificationType") and the app version check.
 */
public class MainActivity extends AppCompatActivity {

    static final String CAROUSEL_PLACEMENT = "home";

    LinearLayout homeCarousel;
    ViewPager mViewpager;
    LinearLayout mEntries;
    /** Each carousel page's arguments: IMG_URL, DEST_URL, bURL (HomeCarouselFragment reads them). */
    final ArrayList<Bundle> mCarouselPages = new ArrayList<Bundle>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataBindingUtil.setContentView(this, R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        PerkUtils.setTitleToolbar(this, getString(R.string.app_name), false);

        homeCarousel = (LinearLayout) findViewById(R.id.homeCarousel);
        homeCarousel.setVisibility(View.GONE);
        mViewpager = (ViewPager) findViewById(R.id.homecarousel_viewpager);
        mEntries = (LinearLayout) findViewById(R.id.home_entries);
        addEntries();

        callAPIForHomeCarousel();
        checkLatestAppVersion();
        if (PerkUtils.isUserLoggedIn()) {
            PerkUtils.GetUserInfo(null);
        }
        openNotificationLink(getIntent());
    }

    /**
     * The push handler reuses a running MainActivity (CLEAR_TOP | SINGLE_TOP).
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openNotificationLink(intent);
    }

    /**
     * One line per screen that only the home starts, added when that screen is in the build:
     * Watch Videos (WatchVideosActivity), Daily Quiz (QuestionsActivity, "catID" "785"), Games &amp;
     * Apps (QuestionsActivity, "catID" "831"), Spend Points (WebViewPerkActivity), Settings
     * (SettingsActivity). E.g. addEntry("Watch Videos", new Intent(this, WatchVideosActivity.class));
     */
    private void addEntries() {
        addEntry("Watch Videos", new Intent(this, WatchVideosActivity.class));
        addEntry("Daily Quiz", new Intent(this, QuestionsActivity.class).putExtra("catID", "785"));
        addEntry("Games & Apps", new Intent(this, QuestionsActivity.class).putExtra("catID", "831"));
        addEntry("Spend Points", new Intent(this, WebViewPerkActivity.class));
        addEntry("Settings", new Intent(this, SettingsActivity.class));
    }

    private void addEntry(String title, final Intent intent) {
        TextView entry = (TextView) getLayoutInflater().inflate(R.layout.main_entry_item, mEntries, false);
        entry.setText(title);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WebViewPerkActivity.class.getName().equals(intent.getComponent().getClassName())) {
                    // The page type is static and stays as the last screen set it.
                    WebViewPerkActivity.sPageType = PerkPageType.REDEMPTION_POINTS;
                }
                startActivity(intent);
            }
        });
        mEntries.addView(entry);
    }

    /**
     * Opens the screen of a push link (MyApplication sets the extra). One line per linked screen in
     * the build: apptrailers://fblike FBLikeActivity, rateus AppRatingActivity, spendperkpoints
     * WebViewPerkActivity (PerkPageType.REDEMPTION_POINTS), myreferralteam and invitefriends the
     * referral screens. prizes, recentwinners and getperkapps name no screen: the home stays.
     */
    private void openNotificationLink(Intent intent) {
        String link = intent.getStringExtra("notificationType");
        if (link == null) {
            return;
        }
        // Handled once: a recreated activity does not open it again.
        intent.removeExtra("notificationType");
        Log.w("Push PN", "MainActivity link " + link);
        Intent screen = null;
        if ("apptrailers://spendperkpoints".equals(link)) {
            WebViewPerkActivity.sPageType = PerkPageType.REDEMPTION_POINTS;
            screen = new Intent(this, WebViewPerkActivity.class);
        } else if ("apptrailers://fblike".equals(link)) {
            screen = new Intent(this, FBLikeActivity.class);
        } else if ("apptrailers://rateus".equals(link)) {
            screen = new Intent(this, AppRatingActivity.class);
        } else if ("apptrailers://myreferralteam".equals(link)) {
            screen = new Intent(this, ReferralActivity.class);
        } else if ("apptrailers://invitefriends".equals(link)) {
            screen = new Intent(this, ReferralSharingActivity.class);
        }
        if (screen != null) {
            startActivity(screen);
        }
    }

    private void callAPIForHomeCarousel() {
        PerkAPIController.INSTANCE.getHomeScreenCarousel(getApplicationContext(), CAROUSEL_PLACEMENT,
                new OnRequestFinishedListener<HomeScreenCaroselData>() {
                    @Override
                    public void onSuccess(@NonNull HomeScreenCaroselData data, @Nullable String message) {
                        mCarouselPages.clear();
                        for (HomeScreenCaroselData.Carousel item : data.getCarousel()) {
                            Bundle args = new Bundle();
                            args.putString("IMG_URL", item.getImageUrl());
                            args.putString("DEST_URL", item.getDestUrl());
                            args.putBoolean("bURL", item.isUrl());
                            mCarouselPages.add(args);
                        }
                        reloadHomeCarousel();
                    }

                    @Override
                    public void onFailure(@NonNull ErrorType errorType, @Nullable PerkResponse<HomeScreenCaroselData> response) {
                        reloadHomeCarousel();
                    }
                });
    }

    /**
     * Shows the carousel when the server gave at least one page, and hides it otherwise.
     */
    private void reloadHomeCarousel() {
        if (isFinishing() || mCarouselPages.isEmpty()) {
            homeCarousel.setVisibility(View.GONE);
            return;
        }
        homeCarousel.setVisibility(View.VISIBLE);
        mViewpager.setAdapter(new HomeCarouselAdapter(getSupportFragmentManager(), mCarouselPages));
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.homecarousel_indicator);
        indicator.setViewPager(mViewpager);
    }

    /**
     * One HomeCarouselFragment per page, with the page's Bundle as its arguments.
     */
    static class HomeCarouselAdapter extends FragmentStatePagerAdapter {
        private final ArrayList<Bundle> mPages;

        HomeCarouselAdapter(FragmentManager fm, ArrayList<Bundle> pages) {
            super(fm);
            mPages = new ArrayList<Bundle>(pages);
        }

        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public Fragment getItem(int position) {
            HomeCarouselFragment fragment = new HomeCarouselFragment();
            fragment.setArguments(mPages.get(position));
            return fragment;
        }
    }

    /**
     * Asks the server whether a newer version exists; if so the update screen opens with the
     * server's address (closable unless the update is forced).
     */
    private void checkLatestAppVersion() {
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        PerkAPIController.INSTANCE.getLatestAppVersion(getApplicationContext(), getPackageName(),
                PerkUtils.getDeviceID(), "android", version, new OnRequestFinishedListener<PerkAppVersion>() {
                    @Override
                    public void onSuccess(@NonNull PerkAppVersion data, @Nullable String message) {
                        if (data.isUpdateAvailable() && !ForceUpdateActivity.m_bIsDisplayed && !isFinishing()) {
                            ForceUpdateActivity.m_bIsForceUpdate = data.isForceUpdate();
                            ForceUpdateActivity.m_strUrl = data.getUrl();
                            startActivity(new Intent(MainActivity.this, ForceUpdateActivity.class));
                        }
                    }

                    @Override
                    public void onFailure(@NonNull ErrorType errorType, @Nullable PerkResponse<PerkAppVersion> response) {
                    }
                });
    }
}
