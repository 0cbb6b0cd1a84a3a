/*
 * Tests WatchVideosActivity and VideosActivity against the stub server. The carousel and the
 * playlists are filled after the server answers, so each check first polls with waitFor until the
 * adapters exist and have the expected counts. The first test follows a playlist row into its
 * video list and pages it by scrolling; the second checks that the carousel's timed turning stops
 * once the screen is paused or destroyed.
 */
package com.evdavex.apptrailers;

import static com.evdavex.apptrailers.MainStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.PerkState;
import stubserver.StubServer;

/** Watch Videos lists the carousel and the playlists; a playlist pages on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WatchVideosTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void showsCarouselAndPlaylistsAndAPlaylistPagesOn() throws Exception {
        WatchVideosActivity watch = Robolectric.buildActivity(WatchVideosActivity.class).setup().get();
        ListView playlists = watch.findViewById(R.id.list_view_watchvideos);
        ViewPager carousel = watch.findViewById(R.id.homecarousel_viewpager_watchvideos);
        // The featured playlist's three videos, with the native ad in front.
        waitFor(() -> playlists.getAdapter() != null && carousel.getAdapter() != null
                && carousel.getAdapter().getCount() == 4);
        assertEquals(View.VISIBLE, watch.findViewById(R.id.homeCarouselWatchVideos).getVisibility());
        assertEquals(4, playlists.getAdapter().getCount());
        // Row 3 is the "All Trailers" playlist, the one clicked next.
        View row = playlists.getAdapter().getView(3, null, playlists);
        assertEquals("All Trailers", ((TextView) row.findViewById(R.id.itemTitle)).getText().toString());

        // Clicking the row makes the watch screen start VideosActivity.
        shadowOf(playlists).performItemClick(3);
        Intent open = shadowOf(watch).getNextStartedActivity();
        assertEquals(VideosActivity.class.getName(), open.getComponent().getClassName());
        VideosActivity videos = Robolectric.buildActivity(VideosActivity.class, open).setup().get();
        ListView list = videos.findViewById(R.id.videos_list_view);
        waitFor(() -> list.getAdapter() != null);
        // The first page holds 15 videos.
        assertEquals(15, list.getAdapter().getCount());
        // Scrolling to the last row asks for the next page at offset 15.
        list.setSelection(14);
        // 18 is the 15 rows already shown plus the 3 rows the next page adds.
        waitFor(() -> list.getAdapter().getCount() == 18);
        // The next page is added below: the list stays where it was scrolled to.
        assertTrue(list.getFirstVisiblePosition() > 0);
    }

    @Test
    public void theCarouselStopsTurningOnceTheScreenIsLeft() throws Exception {
        // One screen is left before its answers come, the other is paused when they come.
        ActivityController<WatchVideosActivity> left;
        ActivityController<WatchVideosActivity> paused;
        // Both screens are built while holding PerkState's monitor, which the comment above relies
        // on so that neither gets its answers before the first is destroyed and the second is
        // paused.
        synchronized (PerkState.get()) {
            left = Robolectric.buildActivity(WatchVideosActivity.class).setup().pause().stop().destroy();
            paused = Robolectric.buildActivity(WatchVideosActivity.class).setup().pause();
        }
        ViewPager leftCarousel = left.get().findViewById(R.id.homecarousel_viewpager_watchvideos);
        ViewPager pausedCarousel = paused.get().findViewById(R.id.homecarousel_viewpager_watchvideos);
        waitFor(() -> leftCarousel.getAdapter() != null && leftCarousel.getAdapter().getCount() == 4
                && pausedCarousel.getAdapter() != null && pausedCarousel.getAdapter().getCount() == 4);
        // The paused screen is stopped and destroyed only after its carousel is filled.
        paused.stop().destroy();
        // The carousel turns every 4 seconds while shown.
        Thread.sleep(4500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, leftCarousel.getCurrentItem());
        assertEquals(0, pausedCarousel.getCurrentItem());
    }
}
