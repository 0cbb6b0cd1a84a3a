/*
 * Drives the app's launch activity under Robolectric against a stub server, following it from the
 * device id check through check-in to the tab screen and its Videos tab. It also checks the
 * dialogs shown when the device is refused, when there is no network, when a newer version exists
 * and when the user levels up. Each test sets the device id in secure settings before building the
 * launch activity, and earns points by calling the server's postback URL directly. State shared
 * between tests lives in the stub server and in MainTabWidget's static fields, so it is reset
 * after each test or in finally blocks.
 */
package com.evdavex.apptrailers.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.evdavex.apptrailers.MainStartTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListAdapter;
import android.widget.TabHost;

import com.evdavex.apptrailers.AppTrailers;
import com.lanrarex.HttpHelper;
import com.solnonia.AppInfo;
import com.zaldato.AppsTab;
import com.zaldato.MainTabWidget;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.OlderApi;
import stubserver.StubServer;

/** The older version starts - check-in, the tab screen, and the start's error dialogs. */
@RunWith(RobolectricTestRunner.class)
public class OlderStartTest {
    /**
     * The Robolectric application for the test; its shadow records the activities and services
     * started through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        // Starts the stub server once for the whole class; each test uses its own device id, so
        // points earned on the server in one test do not show in another.
        StubServer.start();
    }

    @After
    public void reset() {
        // Puts the server's latest version back to 1 after every test, so the update offer set in
        // newVersionOffersStoreAndLevelUpShowsOnce does not carry into later tests.
        OlderApi.setLatestVersion(1);
    }

    private void setDeviceId(String id) {
        // Must run before the launch activity is built, because the activity reads ANDROID_ID when
        // it starts.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /** Starts the older version on the device with this id; returns the tab screen it opens after checking in. */
    static MainTabWidget startOnDevice(String device) {
        Application app = RuntimeEnvironment.getApplication();
        // Static so that other test classes, such as VideosTabTest, can start the app the same
        // way.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        Robolectric.buildActivity(AppTrailers.class).setup();
        final Intent[] next = new Intent[1];
        // Check-in finishes off the main thread, so the next started intent is polled until it
        // appears; the one-element array lets the lambda keep the intent it found.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        // Robolectric only records the started intent, so the tab screen has to be built from it
        // here.
        return Robolectric.buildActivity(MainTabWidget.class, next[0]).setup().get();
    }

    /** Starts AppTrailers and returns the tab screen it opens after checking in. */
    private ActivityController<MainTabWidget> checkInAndOpenTabs() throws InterruptedException {
        ActivityController<AppTrailers> start = Robolectric.buildActivity(AppTrailers.class).setup();
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(MainTabWidget.class.getName(), next[0].getComponent().getClassName());
        // The launch activity must hand over to the tab screen and finish itself rather than stay
        // on the back stack.
        assertTrue(start.get().isFinishing());
        return Robolectric.buildActivity(MainTabWidget.class, next[0]).setup();
    }

    private static String title(AlertDialog d) {
        return shadowOf(d).getTitle().toString();
    }

    /** Earns the app's points on the server, the way a finished trailer's postback does. */
    private static void watchTrailer(String device, String appId) {
        // The server answers points_added when it credits the app for this device; any other reply
        // fails the test before the screen is checked.
        assertEquals("points_added", HttpHelper.httpGet(
                "https://m.rewards.example/xmlns/video_done.php?uuid=" + device + "&app_id=" + appId));
    }

    @Test
    public void checksInAndShowsHeaderAndFirstPage() throws Exception {
        setDeviceId("older0001dev");
        // Points are earned before check-in so that the header's first fetch already includes
        // them.
        watchTrailer("older0001dev", "3");
        final MainTabWidget tabs = checkInAndOpenTabs().get();
        waitFor(() -> MainTabWidget.pointsText.getText().toString().equals("120  "));
        assertEquals("Level 1  ", MainTabWidget.levelText.getText().toString());
        assertEquals(24, MainTabWidget.levelBar.getProgress());

        // Robolectric's TabHost keeps each tab's intent without starting it: the Videos tab is started from it.
        TabHost.TabSpec current = shadowOf(tabs.getTabHost()).getCurrentTabSpec();
        assertEquals("tab1", current.getTag());
        final AppsTab videos = Robolectric.buildActivity(AppsTab.class, shadowOf(current).getContentAsIntent()).setup().get();
        // The first page holds 20 rows; the wait ends once the tab's background load fills the
        // adapter.
        waitFor(() -> videos.getListAdapter().getCount() == 20);
        ListAdapter list = videos.getListAdapter();
        assertEquals("Enter Bonus Code", ((AppInfo) list.getItem(0)).getName());
        assertEquals("Starfall Rising", ((AppInfo) list.getItem(3)).getName());
        assertEquals("Sky Forge", ((AppInfo) list.getItem(19)).getName());
        assertEquals("yes", ((AppInfo) list.getItem(5)).getInstalled());
    }

    @Test
    public void unsupportedDeviceShowsDialogAndOkCloses() throws Exception {
        setDeviceId("na");
        AppTrailers start = Robolectric.buildActivity(AppTrailers.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Device not supported!", title(dialog));
        // No check-in follows: nothing opens and no other message shows.
        Thread.sleep(500);
        // The sleep gives any background work time to post to the main thread, and idling runs
        // what it posted, so the null checks below are meaningful.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(start.isFinishing());
    }

    @Test
    public void noNetworkShowsDialog() {
        setDeviceId("older0003dev");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the launch activity shows its no-connection dialog instead of
        // checking in.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(AppTrailers.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Internet Connection.", title(dialog));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void newVersionOffersStoreAndLevelUpShowsOnce() throws Exception {
        setDeviceId("older0004dev");
        // The server now reports a newer version than the app's, so the tab screen offers the
        // update.
        OlderApi.setLatestVersion(2);
        ActivityController<MainTabWidget> tabs = checkInAndOpenTabs();
        AlertDialog update = tabs.get().newVersionDialog;
        assertTrue(update.isShowing());
        assertEquals("New Trailerly Update!", title(update));
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.evdavex.apptrailers", store.getDataString());

        for (int id = 1; id <= 8; id++) {
            watchTrailer("older0004dev", String.valueOf(id));
        }
        final AlertDialog levelUp = tabs.get().levelUpDialog;
        // Pausing and resuming makes the tab screen fetch the points again, which is where it
        // finds the new level.
        tabs.pause().resume();
        waitFor(() -> levelUp.isShowing());
        assertEquals("Level 2  ", MainTabWidget.levelText.getText().toString());
        assertEquals("650  ", MainTabWidget.pointsText.getText().toString());
        levelUp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK on the level-up dialog clears the static leveled flag.
        assertFalse(MainTabWidget.leveled);

        // Blanking the points text lets the next wait tell when the refetch has finished; the
        // dialog must then stay hidden because this level was already shown.
        MainTabWidget.pointsText.setText("");
        tabs.pause().resume();
        waitFor(() -> MainTabWidget.pointsText.getText().length() > 0);
        // Advances the main looper 200 ms so that any delayed dialog would have posted before the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(levelUp.isShowing());
    }

    @Test
    public void levelUpFoundAfterTheTabScreenFinishedIsNotShown() throws Exception {
        setDeviceId("older0005dev");
        for (int id = 1; id <= 8; id++) {
            watchTrailer("older0005dev", String.valueOf(id));
        }
        // The static flag can carry over from an earlier test in the same process, so it is
        // cleared first.
        MainTabWidget.leveled = false;
        // The screen's points fetch answers only once the screen has finished.
        final CountDownLatch finished = new CountDownLatch(1);
        final ProxySelector net = ProxySelector.getDefault();
        // The default ProxySelector is asked before every connection, so blocking in select holds
        // back only the get_points request until the latch opens, for at most 15 seconds.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (uri.toString().contains("get_points.php")) {
                    try {
                        finished.await(15, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
                // Every other URI, and the held one once released, goes to the original selector
                // unchanged.
                return net.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                net.connectFailed(uri, address, e);
            }
        });
        try {
            ActivityController<MainTabWidget> tabs = checkInAndOpenTabs();
            // The screen finishes before the request is released, so the answer reaches a finished
            // screen.
            tabs.get().finish();
            finished.countDown();
            // leveled turning true shows the answer was processed; the dialog must still not show.
            waitFor(() -> MainTabWidget.leveled);
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(tabs.get().levelUpDialog.isShowing());
        } finally {
            // Restored even when an assertion fails, so later tests connect normally.
            ProxySelector.setDefault(net);
            MainTabWidget.leveled = false;
        }
    }
}
