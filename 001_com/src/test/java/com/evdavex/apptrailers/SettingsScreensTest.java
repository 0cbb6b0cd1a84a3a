/*
 * Checks the settings list, logging out, the screens opened by push links and the handling of the
 * Perk Plastik order action, all run against the stub server. Most steps start an activity and
 * then take its intent from the application's queue of started activities with next(), and they
 * build the next screen from that intent. mainWithLink opens the home screen with a link in the
 * "notificationType" extra, the way a push notification does. The settings test first signs up,
 * awards points and waits for the push registration, so the logout can be seen to undo that
 * registration.
 */
package com.evdavex.apptrailers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavex.apptrailers.Utils.PerkUtils;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.jalsafen.request.Answer;
import com.jalsafen.request.SignedOut;
import com.jalsafen.request.util.DeviceInfoUtil;
import com.jalsafen.webview.PerkPageType;

import java.util.UUID;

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
import org.robolectric.shadows.ShadowToast;

import stubserver.PerkState;
import stubserver.StubServer;

/** Settings, the Facebook like screens, the rate-us link and the Perk Plastik order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsScreensTest {

    @Rule
    public final SignedOut signedOut = new SignedOut();

    /**
     * Runs once before all tests of the class, so every test shares one server.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Takes one intent off the queue on each call and returns null once the queue is empty, which
     * is how the tests show that nothing was started.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static MainActivity mainWithLink(String link) {
        Intent intent = new Intent(app(), MainActivity.class).putExtra("notificationType", link);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void settingsRowsOpenTheirPagesAndLogOutEndsTheSession() throws Exception {
        // A fresh random address keeps this sign-up from meeting an account made earlier.
        String email = UUID.randomUUID() + "@mail.example";
        Answer.signUp(app(), email);
        // Logs in with the same address and password to get a token, then credits 40 points, which
        // the toolbar should later show as "40".
        PerkState.get().award(PerkState.get().login(email, "secret123"), "test", 40, "Test points");
        // The device id is read from the JSON device info, and the test waits until the server
        // holds a push registration for it, so the later removal can be checked.
        String device = new JSONObject(DeviceInfoUtil.INSTANCE.getDeviceInfo(app())).getString("device_id");
        MainStartTest.waitFor(() -> PerkState.get().pushDevices.containsKey(device));

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TextView points = main.get().findViewById(R.id.toolbar_points);
        MainStartTest.waitFor(() -> "40".equals(points.getText().toString()));
        // Drains whatever the home screen started by itself, so the next() after the Settings
        // click returns that click's intent.
        while (next() != null) {
            // the home's own starts, if any
        }
        LinearLayout entries = main.get().findViewById(R.id.home_entries);
        // Finds the "Settings" entry by its text and clicks it.
        for (int i = 0; i < entries.getChildCount(); i++) {
            if ("Settings".equals(((TextView) entries.getChildAt(i)).getText().toString())) {
                entries.getChildAt(i).performClick();
            }
        }
        Intent opened = next();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
        // The home screen is paused and stopped here so that it can later be restarted and resumed
        // after the logout.
        main.pause().stop();

        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, opened).setup();
        SettingsActivity settings = controller.get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.nielsenSetting).getVisibility());
        assertEquals("Settings", ((TextView) settings.findViewById(R.id.toolbar_title)).getText().toString());
        ListView list = settings.findViewById(R.id.settings_list_view);
        // Each row holds the title, the expected activity class, and the expected URL or data
        // string; null means the check is not done for that row.
        String[][] rows = {
                {"My Profile", WebViewPerkActivity.class.getName(), null},
                {"Version 1.0", null, null},
                {"Terms of Use", WebviewActivity.class.getName(), "https://jalsafen.com/terms"},
                {"Privacy Policy", WebviewActivity.class.getName(), "https://jalsafen.com/privacy"},
                {"Send Feedback", WebviewActivity.class.getName(), "http://support.jalsafen.com/anonymous_requests/new"},
                {"Rate Us", null, "market://details?id=com.evdavex.apptrailers"}};
        assertEquals(rows.length, list.getAdapter().getCount());
        for (int i = 0; i < rows.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.settings_item_title)).getText().toString());
            // The row's position is also passed as its id.
            list.performItemClick(row, i, i);
            Intent page = next();
            // Row 1, the version, starts nothing. Row 0 opens WebViewPerkActivity with the PROFILE
            // page type set in a static field. Row 5 is a VIEW intent with the market data URI.
            // The other rows open WebviewActivity with "url" and "title" extras, and the title
            // equals the row text.
            if (i == 1) {
                assertNull(page);
            } else if (i == 0) {
                assertEquals(rows[i][1], page.getComponent().getClassName());
                assertEquals(PerkPageType.PROFILE, WebViewPerkActivity.sPageType);
            } else if (i == 5) {
                assertEquals(Intent.ACTION_VIEW, page.getAction());
                assertEquals(rows[i][2], page.getDataString());
            } else {
                assertEquals(rows[i][1], page.getComponent().getClassName());
                assertEquals(rows[i][2], page.getStringExtra("url"));
                assertEquals(rows[i][0], page.getStringExtra("title"));
            }
        }

        // Logging out finishes the settings screen and clears the logged-in state at once.
        settings.findViewById(R.id.settings_log_out).performClick();
        assertTrue(settings.isFinishing());
        assertFalse(PerkUtils.isUserLoggedIn());
        // The session's push registration is dropped on the server.
        MainStartTest.waitFor(() -> !PerkState.get().pushDevices.containsKey(device));
        controller.pause().stop().destroy();
        // After the logout the restarted home screen hides the points currency in its toolbar.
        main.restart().resume();
        assertEquals(View.GONE, main.get().findViewById(R.id.toolbar_currency).getVisibility());
    }

    @Test
    public void fbLikePushOpensTheLikeScreenWhoseButtonStartsAWebViewFacebookLogin() throws Exception {
        // The fblike link makes the home screen start FBLikeActivity.
        mainWithLink("apptrailers://fblike");
        Intent like = next();
        assertEquals(FBLikeActivity.class.getName(), like.getComponent().getClassName());

        // The same intent is built twice: one screen is closed with its close button and the other
        // with the like button.
        FBLikeActivity closed = Robolectric.buildActivity(FBLikeActivity.class, like).setup().get();
        closed.findViewById(R.id.alert_iv_closebtn).performClick();
        assertTrue(closed.isFinishing());

        FBLikeActivity liked = Robolectric.buildActivity(FBLikeActivity.class, like).setup().get();
        liked.findViewById(R.id.buttonFbLike).performClick();
        assertTrue(liked.isFinishing());
        Intent web = next();
        assertEquals(FBLikeWebActivity.class.getName(), web.getComponent().getClassName());

        FBLikeWebActivity page = Robolectric.buildActivity(FBLikeWebActivity.class, web).setup().get();
        // The page sets the shared LoginManager to web-view-only login and starts FacebookActivity
        // for a result.
        assertEquals(LoginBehavior.WEB_VIEW_ONLY, LoginManager.getInstance().getLoginBehavior());
        Intent login = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("Like Us on Facebook", ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
        // The finish broadcast reaches the page's receiver only after the main looper is idled.
        app().sendBroadcast(new Intent("APPTRAILERS.ACTION_FINISH"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());

        // Back on the page closes the screen.
        FBLikeWebActivity again = Robolectric.buildActivity(FBLikeWebActivity.class, web).setup().get();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void rateUsPushOpensTheRatingScreen() {
        mainWithLink("apptrailers://rateus");
        assertEquals(AppRatingActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void perkPlastikOrderOpensTheWalletItsStorePageOrSaysTheMarketIsMissing() {
        // The action resolves to OrderPerkPlastikActivity through the package manager, with no
        // class named.
        Intent order = new Intent("com.jalsafen.action.ORDER_PERK_PLASTIK");
        ResolveInfo handler = app().getPackageManager().resolveActivity(order, 0);
        assertEquals(OrderPerkPlastikActivity.class.getName(), handler.activityInfo.name);

        // No wallet app: its store page.
        assertTrue(Robolectric.buildActivity(OrderPerkPlastikActivity.class, order).setup().get().isFinishing());
        Intent store = next();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.jutera.perkwallet.aphone", store.getDataString());

        // No market either: a message.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Robolectric.buildActivity(OrderPerkPlastikActivity.class, order).setup();
        assertEquals("Couldn't launch the market", ShadowToast.getTextOfLatestToast());
        assertNull(next());

        // The wallet installed: it opens.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        ResolveInfo wallet = new ResolveInfo();
        wallet.activityInfo = new ActivityInfo();
        wallet.activityInfo.packageName = "com.jutera.perkwallet.aphone";
        wallet.activityInfo.name = "com.jutera.perkwallet.aphone.MainActivity";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.jutera.perkwallet.aphone"), wallet);
        Robolectric.buildActivity(OrderPerkPlastikActivity.class, order).setup();
        assertEquals(new ComponentName("com.jutera.perkwallet.aphone", "com.jutera.perkwallet.aphone.MainActivity"),
                next().getComponent());
    }
}
