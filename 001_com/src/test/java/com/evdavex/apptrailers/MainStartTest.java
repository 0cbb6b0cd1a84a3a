/*
 * Robolectric tests of the app's start-up against a stub server that is started once for the
 * class: the application's cold start registering the device and preparing fonts and the Facebook
 * SDK, MainActivity's home carousel and toolbar points, push broadcasts, and the forced-update
 * screen the server's version triggers. Every asynchronous step is awaited through waitFor, which
 * idles the paused main looper until a condition holds, so replies from background requests reach
 * their main-thread callbacks. The server's state is shared by all tests, so the version test puts
 * the published version back in a finally block. signIn registers a new user through the app's own
 * auth client and then credits points directly in the server's state.
 */
package com.evdavex.apptrailers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.evdavex.apptrailers.Utils.PerkUtils;
import com.evdavex.apptrailers.helper.FontCache;
import com.facebook.FacebookSdk;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;
import com.jalsafen.request.SignedOut;
import com.jalsafen.request.auth.AuthAPIRequestController;
import com.jalsafen.request.auth.AuthenticatedSession;
import com.jalsafen.request.model.Gender;
import com.jalsafen.request.util.DeviceInfoUtil;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Date;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import stubserver.PerkState;
import stubserver.StubServer;

/** The main version starts (MyApplication, MainActivity, push links, the version check). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainStartTest {

    /**
     * JUnit applies this rule around every test method of the class; what it does is defined in
     * its own class.
     */
    @Rule
    public final SignedOut signedOut = new SignedOut();

    @BeforeClass
    public static void server() throws Exception {
        // Started once before any test of the class; the method must be static for @BeforeClass.
        StubServer.start();
    }

    /** Runs the main looper until {@code done} holds (15 s at most); the tests' one way to wait. */
    public static void waitFor(BooleanSupplier done) {
        // The deadline is wall-clock time, because idling the looper only advances Robolectric's
        // fake clock while the network work runs on real threads.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Advancing the main looper's clock by 50 ms runs the tasks due by then, including
            // callbacks posted from background threads; the condition is only checked after that.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            try {
                // A real pause lets background threads, such as requests to the stub server, make
                // progress before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void coldStartRegistersTheDeviceAndShowsTheCarouselAndPoints() throws Exception {
        // The device id is read from the same device info the app sends, so the wait below looks
        // for exactly the key the server stored.
        String deviceId = new JSONObject(DeviceInfoUtil.INSTANCE.getDeviceInfo(RuntimeEnvironment.getApplication()))
                .getString("device_id");
        waitFor(() -> {
            // The devices map is read under the PerkState object's monitor, the same lock lastView
            // in the video tests takes.
            synchronized (PerkState.get()) {
                return PerkState.get().devices.containsKey(deviceId);
            }
        });
        // A non-null entry shows the application's start-up already loaded this font into the
        // cache.
        assertNotNull(FontCache.getInstance().get("StagSansRound-SemiBold"));
        assertTrue(FacebookSdk.isInitialized());

        // Signed out: the server's three home pages, no points.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.homecarousel_viewpager);
        // The pager gets its adapter only once the carousel pages have arrived, so the count is
        // checked after that.
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.homeCarousel).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.toolbar_currency).getVisibility());

        // Signed in: the user's points in the toolbar.
        signIn(250);
        // A new activity is built after signing in so its start-up reads the new session.
        MainActivity signedIn = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView points = signedIn.findViewById(R.id.toolbar_points);
        // Waits until the toolbar shows exactly the 250 points credited on the server, fetched
        // asynchronously.
        waitFor(() -> "250".equals(points.getText().toString()));
        assertEquals(View.VISIBLE, signedIn.findViewById(R.id.toolbar_currency).getVisibility());
    }

    @Test
    public void anOpenedPushOpensItsLinkAndAReceivedOneLaunchesNothing() throws Exception {
        // A received but unopened push starts no activity; it only stores its page value "6" in
        // notification_type.
        push("{\"page\":\"6\"}", false);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("6", PerkUtils.notification_type);

        // The same push, opened, starts MainActivity carrying the link for page 6 and clears the
        // stored type.
        push("{\"page\":\"6\"}", true);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("apptrailers://fblike", opened.getStringExtra("notificationType"));
        assertNull(PerkUtils.notification_type);

        // MainActivity takes the link once.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, opened).setup();
        // After setup the extra is gone from the activity's intent, so the link is not followed a
        // second time.
        assertNull(main.getIntent().getStringExtra("notificationType"));
    }

    @Test
    public void aNewerVersionOnTheServerOpensTheUpdateScreen() throws Exception {
        // Publishes 2.0 in both version fields together with an update address, which the test
        // expects to force the update screen.
        PerkState.get().publishVersion("2.0", "2.0", "https://links.example/apptrailers/v2");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Intent[] next = new Intent[1];
            // The one-slot array keeps the intent the lambda found; getNextStartedActivity removes
            // it from the queue, so it could not be fetched a second time.
            waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
            assertEquals(ForceUpdateActivity.class.getName(), next[0].getComponent().getClassName());
            assertTrue(ForceUpdateActivity.m_bIsForceUpdate);

            // Forced: no close box; Update opens the server's address.
            ForceUpdateActivity update = Robolectric.buildActivity(ForceUpdateActivity.class, next[0]).setup().get();
            assertEquals(View.GONE, update.findViewById(R.id.closeBox).getVisibility());
            // Clicking Update starts an activity whose data is the address published above.
            update.findViewById(R.id.buttonUPdate).performClick();
            assertEquals("https://links.example/apptrailers/v2", shadowOf(update).getNextStartedActivity().getDataString());
        } finally {
            // Restores the default version so later tests on the shared server are not sent to the
            // update screen.
            PerkState.get().publishVersion("1.0", "1.0", "https://links.example/apptrailers/android");
        }
    }

    private static void push(String data, boolean opened) {
        // The broadcast carries the push library's action and extras: the additional data JSON and
        // whether the user opened the notification.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(OneSignal.PUSH_ACTION)
                .putExtra(OneSignal.EXTRA_ADDITIONAL_DATA, data).putExtra(OneSignal.EXTRA_OPENED, opened));
        // Idling the looper runs the receiver before the caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs up a new user through the app's auth client and gives it points on the server. */
    private static void signIn(int points) throws Exception {
        // A random address makes every call register a new account on the shared server.
        String email = UUID.randomUUID() + "@mail.example";
        // The one-slot array lets the anonymous listener set a flag that the lambda in waitFor can
        // read.
        boolean[] done = new boolean[1];
        AuthAPIRequestController.INSTANCE.registerWithEmail(RuntimeEnvironment.getApplication(), email, "secret123",
                "Sam", Gender.MALE, new Date(0), new OnRequestFinishedListener<AuthenticatedSession>() {
                    @Override
                    public void onSuccess(AuthenticatedSession data, String message) {
                        done[0] = true;
                    }

                    @Override
                    public void onFailure(ErrorType errorType, PerkResponse<AuthenticatedSession> response) {
                        // A failed registration throws on the main looper while waitFor idles it,
                        // which fails the test.
                        throw new AssertionError(errorType);
                    }
                });
        waitFor(() -> done[0]);
        // The value login returns for the new credentials identifies the account that award
        // credits with the given points and reason.
        PerkState.get().award(PerkState.get().login(email, "secret123"), "test", points, "Test points");
    }
}
