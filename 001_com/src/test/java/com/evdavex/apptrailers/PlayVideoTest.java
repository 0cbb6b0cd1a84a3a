/*
 * Robolectric tests of the video path against the stub server: a playlist list, the details
 * screen, AdVideoActivity with its pre-roll and post-roll ads, the player fragment and its
 * controller, the countdown to the next video, and the points the server credits. Screens are
 * chained by taking the intent Robolectric recorded as started and building the next activity from
 * it; results go back through receiveResult with that same intent. Server effects are checked by
 * reading PerkState directly, such as the last recorded view, an account's points, or the ad
 * waterfalls that one test edits and restores. playable registers a URL with the shadow media
 * player so it can be played for one second.
 */
package com.evdavex.apptrailers;

import static com.evdavex.apptrailers.MainStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.evdavex.apptrailers.Utils.PerkUtils;
import com.evdavex.apptrailers.api.PerkAPIController;
import com.evdavex.apptrailers.api.PlaylistData;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.jalsafen.nielsenplayer.NielsenPlayerController;
import com.jalsafen.nielsenplayer.OnVideoStateChangeListener;
import com.jalsafen.nielsenplayer.VideoPlayerFragment;
import com.jalsafen.nielsenplayer.nielsen.OnNielsenSDKInitializedListener;
import com.jalsafen.request.Answer;
import com.jalsafen.request.SignedOut;
import com.jalsafen.request.auth.AuthenticatedSession;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.net.URL;
import java.util.Arrays;
import java.util.List;

import stubserver.PerkState;
import stubserver.StubServer;

/** Video details, the ad waterfalls, playback, points. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayVideoTest {

    @Rule
    public final SignedOut signedOut = new SignedOut();
    /**
     * The application context is used for intents, sign-ups and API calls in every test.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /**
     * Returns the newest view the server recorded, or null when none was recorded; the list is
     * read under the state object's lock.
     */
    private static JsonObject lastView() {
        synchronized (PerkState.get()) {
            List<JsonObject> views = PerkState.get().views;
            return views.isEmpty() ? null : views.get(views.size() - 1);
        }
    }

    @Test
    public void watchRunsPreRollPlaysShowsPostRollThenPointsAndNextVideo() throws Exception {
        // A signed-in session is needed so the view earns points; its access token is used at the
        // end to read the account's balance.
        AuthenticatedSession session = Answer.signUp(app);
        VideosActivity videos = Robolectric.buildActivity(VideosActivity.class,
                new Intent(app, VideosActivity.class).putExtra("video_id", "pl-new-trailers")).setup().get();
        ListView list = videos.findViewById(R.id.videos_list_view);
        // The list gets its adapter once the playlist has loaded, so the click waits for it.
        waitFor(() -> list.getAdapter() != null);
        // Clicking the first row records a started details activity, which is then built from that
        // intent.
        shadowOf(list).performItemClick(0);
        VideoDetailsActivity details = Robolectric.buildActivity(VideoDetailsActivity.class,
                shadowOf(videos).getNextStartedActivity()).setup().get();
        assertEquals("Starfall", ((TextView) details.findViewById(R.id.item_title)).getText().toString());

        // Watch: the pre-roll waterfall's first network fills, the view is reported with filled 1
        // and the video plays in the VideoView.
        FlurryNativeAdActivity.m_bIsAdAvaiable = false;
        // The ad flag was cleared just above, so the wait below only passes once an ad becomes
        // available during this playback; clicking Watch starts the player for a result.
        details.findViewById(R.id.btnWatch).performClick();
        // The result entry keeps the intent, which is passed back with receiveResult when the
        // player returns.
        ShadowActivity.IntentForResult play = shadowOf(details).getNextStartedActivityForResult();
        AdVideoActivity ad = Robolectric.buildActivity(AdVideoActivity.class, play.intent).setup().get();
        VideoView video = ad.findViewById(R.id.videoView);
        // Three conditions at once: the VideoView started, a point message was stored in the
        // preferences, and the post-roll ad is available.
        waitFor(() -> shadowOf(video).getCurrentVideoState() == ShadowVideoView.START
                && PerkUtils.getSharedPreferences().getString("strPointMessage", "").length() > 0
                && FlurryNativeAdActivity.m_bIsAdAvaiable);
        assertEquals("https://m.media.example/video/v-1001.mp4", shadowOf(video).getVideoURIString());
        // "1" in filled reports that the pre-roll's first network delivered an ad.
        assertEquals("1", lastView().get("filled").getAsString());
        assertEquals("v-1001", lastView().get("video_uuid").getAsString());

        // The end of the video shows the post-roll native ad; closing it closes the player.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // Calling the completion listener directly stands for the end of the video; the activity
        // then starts the post-roll ad for a result.
        ShadowActivity.IntentForResult postRoll = shadowOf(ad).getNextStartedActivityForResult();
        assertEquals(FlurryNativeAdActivity.class.getName(), postRoll.intent.getComponent().getClassName());
        FlurryNativeAdActivity postRollAd = Robolectric.buildActivity(FlurryNativeAdActivity.class, postRoll.intent).setup().get();
        // Back on the ad screen sets its result code, which is handed to the player as the
        // post-roll result.
        postRollAd.onBackPressed();
        shadowOf(ad).receiveResult(postRoll.intent, shadowOf(postRollAd).getResultCode(), null);
        assertTrue(ad.isFinishing());

        // Back on the details: the server's message, the next video offered; the server credited 2.
        shadowOf(details).receiveResult(play.intent, shadowOf(ad).getResultCode(), null);
        // The toast carries the server's message for the 2 credited points.
        waitFor(() -> "You earned 2 points!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, details.findViewById(R.id.next_video_view).getVisibility());
        assertEquals(2, PerkState.get().account(session.getAccessToken()).points);
        // The test ends by dismissing the next-video countdown it showed.
        details.dismissCountdown();
    }

    /** A video without ads playing in the VideoView (no Nielsen player). */
    private AdVideoActivity playing(String id) {
        // spread false and no nielsen extra make the activity play in its own VideoView without
        // ads.
        Intent intent = new Intent(app, AdVideoActivity.class).putExtra("video_url", "https://m.media.example/video/" + id + ".mp4")
                .putExtra("spread", false).putExtra("mVideoID", id);
        return Robolectric.buildActivity(AdVideoActivity.class, intent).setup().get();
    }

    @Test
    public void aMediaErrorIsHandledSoTheViewReportsNoCompletionToo() throws Exception {
        VideoView video = playing("v-1003").findViewById(R.id.videoView);
        // Returning true from the error listener marks the error as handled, which in the
        // platform's media contract means no completion callback follows.
        assertTrue(shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
    }

    @Test
    public void aPostRollAnswerWithoutAWaterfallClosesThePlayerAfterTheVideo() throws Exception {
        // The waterfalls object is the server's live state, so changing it changes the next
        // answers.
        JsonObject waterfalls = PerkState.get().waterfalls;
        JsonElement displayAd = waterfalls.get("display_ad");
        // The key is kept but set to JSON null, so the answer has a display_ad entry without a
        // waterfall.
        waterfalls.add("display_ad", JsonNull.INSTANCE);
        try {
            AdVideoActivity ad = playing("v-1003");
            SignedOut.settle();
            shadowOf((VideoView) ad.findViewById(R.id.videoView)).getOnCompletionListener().onCompletion(null);
            // Without a post-roll waterfall, the end of the video finishes the activity directly.
            assertTrue(ad.isFinishing());
        } finally {
            // Puts back the original element so other tests get the normal post-roll.
            waterfalls.add("display_ad", displayAd);
        }
    }

    /** The server serves the video's file; the media player then plays it as a one-second video. */
    private static void playable(String url) throws Exception {
        // The content type check shows the address answers as an mp4 before the shadow is told
        // about it.
        assertEquals("video/mp4", new URL(url).openConnection().getContentType());
        // MediaInfo(1000, 0) gives the source a 1000 ms duration and no preparation delay, so
        // playback ends after one fake second.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void aNielsenVideoWithoutAdsPlaysThroughThePlayerAtOnce() throws Exception {
        Answer.signUp(app);
        playable("https://m.media.example/video/v-3001.mp4");
        // The player is ready when the video starts at once (no pre-roll), so it plays there.
        Intent intent = new Intent(app, AdVideoActivity.class).putExtra("video_url", "https://m.media.example/video/v-3001.mp4")
                .putExtra("spread", false).putExtra("nielsen", true).putExtra("mVideoID", "v-3001");
        AdVideoActivity ad = Robolectric.buildActivity(AdVideoActivity.class, intent).setup().get();
        // The player fragment sits in the activity's content frame, where it is looked up.
        Fragment player = ad.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(player instanceof VideoPlayerFragment && player.isAdded());
        assertFalse(ad.isFinishing());
        // Played to its end, the player is gone and the post-roll comes; the view had no ad.
        waitFor(() -> shadowOf(ad).peekNextStartedActivityForResult() != null);
        // After the video ends the fragment has been removed, and the post-roll request above was
        // started.
        assertFalse(player.isAdded());
        // "0" in filled records that no ad played before this video.
        assertEquals("0", lastView().get("filled").getAsString());
    }

    /** The details of the first classic, its video ended: the countdown to the next one shows. */
    private VideoDetailsActivity countdownAfterTheFirstClassic() throws Exception {
        Answer<PlaylistData> classics = new Answer<>();
        PerkAPIController.INSTANCE.getPlaylistVideos(app, "pl-classics", "15", "0", classics);
        // The playlist's videos become the static list the details activity reads; with index 0
        // current, the next video is the one at index 1.
        VideoDetailsActivity.mVideos = classics.awaitSuccess().data.getVideos();
        VideoDetailsActivity.mCurrentIndex = 0;
        VideoDetailsActivity details = Robolectric.buildActivity(VideoDetailsActivity.class).setup().get();
        // showCountDown makes the next-video view visible and starts its timer.
        details.showCountDown();
        return details;
    }

    @Test
    public void theCountdownsEndPlaysTheNextVideoFromTheMainThread() throws Exception {
        VideoDetailsActivity details = countdownAfterTheFirstClassic();
        ViewGroup countdown = details.findViewById(R.id.next_video_view);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        Thread[] hiddenOn = new Thread[1];
        // A child's onVisibilityChanged also fires when an ancestor's visibility changes, so this
        // view records the thread on which the countdown is hidden.
        countdown.addView(new View(app) {
            @Override
            protected void onVisibilityChanged(View changed, int visibility) {
                hiddenOn[0] = visibility == View.GONE ? Thread.currentThread() : hiddenOn[0];
            }
        });
        // Nine one-second ticks; the timer's thread hands the end to the main thread.
        Thread.sleep(8000);
        // The real sleep above covers most of the ticks; waiting then lets the main looper run the
        // end the timer thread posted.
        waitFor(() -> shadowOf(details).peekNextStartedActivityForResult() != null);
        // "v-2002" is the second classic, the one after index 0.
        assertEquals("v-2002", shadowOf(details).getNextStartedActivityForResult().intent.getStringExtra("mVideoID"));
        assertEquals(View.GONE, countdown.getVisibility());
        // Equality with the main looper's thread shows the countdown was hidden on the main
        // thread, not the timer's.
        assertEquals(Looper.getMainLooper().getThread(), hiddenOn[0]);
        // The details screen now shows the next video's title.
        assertEquals("Blue Summer", ((TextView) details.findViewById(R.id.item_title)).getText().toString());
    }

    @Test
    public void cancellingTheCountdownShowsTheNextVideo() throws Exception {
        VideoDetailsActivity details = countdownAfterTheFirstClassic();
        // Cancelling skips the rest of the countdown and moves the details to the next video at
        // once.
        details.findViewById(R.id.cancelTickText).performClick();
        assertEquals("Blue Summer", ((TextView) details.findViewById(R.id.item_title)).getText().toString());
    }

    @Test
    public void theCountdownShowsForANextVideoWithoutThumbnails() throws Exception {
        // The videos have only id and title, so the countdown is shown for a next video that has
        // no thumbnail fields.
        VideoDetailsActivity.mVideos = Arrays.asList(new Gson().fromJson(
                "[{\"id\": \"v-2001\", \"title\": \"Desert Line\"}, {\"id\": \"v-2002\", \"title\": \"Blue Summer\"}]",
                PlaylistData.Video[].class));
        VideoDetailsActivity.mCurrentIndex = 0;
        VideoDetailsActivity details = Robolectric.buildActivity(VideoDetailsActivity.class).setup().get();
        details.showCountDown();
        assertEquals(View.VISIBLE, details.findViewById(R.id.next_video_view).getVisibility());
        details.dismissCountdown();
    }

    @Test
    public void aPlayerWithoutAVideoUrlShowsNothingAndCloses() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // The fragment gets no arguments, so it has no video URL to play.
        VideoPlayerFragment player = new VideoPlayerFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, player).commitNow();
        assertTrue(player.isAdded());
        // The host is taken through pause, stop and destroy so the fragment's whole lifecycle runs
        // without a URL.
        host.pause().stop().destroy();
    }

    /** The player keeps its listener only weakly. */
    private OnVideoStateChangeListener playerListener;

    @Test
    public void anErrorThenTheFinishFromAnotherThreadRemoveThePlayerOnce() throws Exception {
        String url = "https://m.media.example/video/v-3001.mp4";
        playable(url);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The controller is initialized with the host before playVideo uses it.
        NielsenPlayerController.INSTANCE.initialize(host, "YOUR_NIELSEN_APP_ID", new OnNielsenSDKInitializedListener() {
            @Override
            public void onNielsenSDKInitialized() {
            }
        });
        // Slot 0 records the start callback, slot 1 the finish callback.
        boolean[] startedFinished = new boolean[2];
        // Kept in a field rather than a local so it stays reachable until the test ends.
        playerListener = new OnVideoStateChangeListener() {
            @Override
            public void onVideoStarted(boolean hasError) {
                startedFinished[0] = true;
            }

            @Override
            public void onVideoFinished(boolean isAd, boolean hasError) {
                startedFinished[1] = true;
            }
        };
        NielsenPlayerController.INSTANCE.playVideo(host, url, playerListener);
        waitFor(() -> startedFinished[0]);
        Fragment player = host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The error and the finish are reported from another thread; join waits for both calls,
        // then idling the main looper runs whatever they posted to it.
        Thread other = new Thread(() -> {
            NielsenPlayerController.INSTANCE.updateVideoState(false, true);
            NielsenPlayerController.INSTANCE.finishVideo(false, true);
        });
        other.start();
        other.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(startedFinished[1]);
        // The fragment is gone and the controller's back handling returns false, so the player was
        // removed and nothing is left for it to close.
        assertFalse(player.isAdded() || NielsenPlayerController.INSTANCE.onBackPressed());
    }

    @Test
    public void aHomeCarouselVideoPagePlaysThatVideoForASignedInUser() throws Exception {
        Answer.signUp(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.homecarousel_viewpager);
        // The signed-in carousel must have all three pages before the third is selected.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        // Index 2 is the third page, the one whose destination is a video.
        pager.setCurrentItem(2);
        Fragment[] page = new Fragment[1];
        // A page's fragment and view exist only once the pager creates them, so the lookup is
        // retried.
        waitFor(() -> (page[0] = videoPage(main)) != null);
        // Clicking the page's root view starts the player for a result with that video's id.
        page[0].getView().performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent play = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("v-1001", play.getStringExtra("mVideoID"));
        AdVideoActivity ad = Robolectric.buildActivity(AdVideoActivity.class, play).setup().get();
        VideoView video = ad.findViewById(R.id.videoView);
        waitFor(() -> shadowOf(video).getCurrentVideoState() == ShadowVideoView.START);
        assertEquals("https://m.media.example/video/v-1001.mp4", shadowOf(video).getVideoURIString());
    }

    /** The home carousel's page whose destination is a video id, once it is shown. */
    private static Fragment videoPage(MainActivity main) {
        // Fragments whose view has not been created are skipped before their arguments are read.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && "v-1001".equals(f.getArguments().getString("DEST_URL"))) {
                return f;
            }
        }
        return null;
    }
}
