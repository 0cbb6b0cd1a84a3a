/*
 * Exercises the older version's Videos tab against the stub server: paging and pull-to-refresh,
 * watching a trailer after a video ad, a trailer that fails to play, bonus codes, and the invite
 * rows. Each test starts the app through OlderStartTest.startOnDevice with its own device id,
 * builds the Videos tab from the tab host's current intent and waits for the first 20 rows. The
 * row helpers scroll the ListView so that a row has a view before it is read or clicked. onDevice
 * swaps the default ProxySelector so that requests made on the main thread fail as on a device,
 * and adEnds hands ad results to the tab under that rule.
 */
package com.evdavex.apptrailers.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.evdavex.apptrailers.MainStartTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.brightroll.androidsdk.AdActivity;
import com.drasara.AppViewHolder;
import com.garveren.AdView;
import com.evdavex.apptrailers.ExtVideoHelper;
import com.evdavex.apptrailers.R;
import com.evdavex.apptrailers.VideoActivity;
import com.lanrarex.FacebookHelper;
import com.pritavo.CreateEditAccountActivity;
import com.pritavo.TwitterDialog;
import com.lanrarex.HttpHelper;
import com.solnonia.AppInfo;
import com.zaldato.AppsTab;
import com.zaldato.MainTabWidget;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ConnectException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.OlderApi;
import stubserver.StubServer;

/** The older version's Videos tab against the server: list, watch with video ads, bonus code, invites. */
@RunWith(RobolectricTestRunner.class)
public class VideosTabTest {
    /**
     * Base of the rewards server's URLs, used to build the URLs the tests expect.
     */
    private static final String REWARDS = "https://m.rewards.example/xmlns/";
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** Starts the older version as the device with this id and user name; returns its Videos tab with the first page. */
    private AppsTab open(String device) throws InterruptedException {
        // The stored user name is what the invite texts offer as the bonus code.
        app.getSharedPreferences("EVDAVEX_PREFS", 0).edit().putString("USERNAME", "moviebuff").commit();
        // An earlier test's tab screen never stopped (MainTabWidget.onStop lets the ad providers start again).
        ExtVideoHelper.didInit = false;
        MainTabWidget tabs = OlderStartTest.startOnDevice(device);
        // After check-in the current tab is the Videos tab, whose intent is used to build it.
        Intent videos = shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
        final AppsTab tab = Robolectric.buildActivity(AppsTab.class, videos).setup().get();
        waitFor(() -> tab.getListAdapter().getCount() == 20);
        return tab;
    }

    private static AppInfo item(AppsTab tab, int position) {
        return (AppInfo) tab.getListAdapter().getItem(position);
    }

    /** The view of a list row, scrolled into sight (the list's first row is the pull-to-refresh header). */
    private static View row(AppsTab tab, int position) {
        ListView list = tab.getListView();
        // Adapter positions are shifted by one for the header row, and getChildAt counts only
        // visible children, so the first visible position is subtracted: for row 10 with first
        // visible position 5, that is child 10 + 1 − 5 = 6.
        list.setSelection(position + 1);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position + 1 - list.getFirstVisiblePosition());
    }

    private static void tapRow(AppsTab tab, int position) {
        row(tab, position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long shown(String title) {
        // Counts every dialog shown during the test with this title, so a dialog shown twice
        // counts 2.
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && title.equals(shadowOf((AlertDialog) d).getTitle().toString())).count();
    }

    private static void pull(ListView list, int from, int to) {
        // Sends down, move and up at x = 100 over 200 ms, dragging from y = from to y = to, as a
        // finger would.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, to, 0));
    }

    /** Runs the action as on a device, where a request on the main thread fails; offline, every request fails. */
    static void onDevice(final boolean online, Runnable action) {
        final ProxySelector net = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // select runs on the thread that opens the connection, so a request made on the
                // main looper thread throws, as Android does.
                if (Looper.getMainLooper().isCurrentThread()) {
                    throw new NetworkOnMainThreadException();
                }
                if (!online) {
                    // Offline, every request fails with a ConnectException wrapped to fit select's
                    // signature.
                    throw new UncheckedIOException(new ConnectException("offline"));
                }
                return net.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                net.connectFailed(uri, address, e);
            }
        });
        try {
            action.run();
        } finally {
            // Restored in finally so that later code gets the original selector even when the
            // action throws.
            ProxySelector.setDefault(net);
        }
    }

    /** Hands the ad's result to the tab as a device does. */
    private static void adEnds(AppsTab tab, ShadowActivity.IntentForResult ad, int resultCode) {
        // receiveResult runs the tab's result handling on the main thread, so a request made
        // directly there fails, and only requests sent to a background thread reach the server.
        onDevice(true, () -> shadowOf(tab).receiveResult(ad.intent, resultCode, null));
    }

    @Test
    public void listLoadsNextPageAtTheEndAndReloadsOnPull() throws Exception {
        final AppsTab tab = open("older0101dev");
        final ListView list = tab.getListView();
        final ListAdapter rows = tab.getListAdapter();
        assertEquals("Starfall Rising", item(tab, 3).getName());
        assertEquals("+50", ((AppViewHolder) row(tab, 3).getTag()).appPointsIcon.getText().toString());
        // Row 10 is the deal row, marked by its status text.
        assertEquals("!--! YOUR DEAL !--!", ((AppViewHolder) row(tab, 10).getTag()).status.getText().toString());

        // The last row asks for the page from start=20; the page after it is empty and ends the paging.
        list.setSelection(19);
        // The next page adds 7 rows, giving 20 + 7 = 27, with the last row as checked.
        waitFor(() -> rows.getCount() == 27 && item(tab, 26).getName().equals("Daily Trailer Streak"));
        list.setSelection(27);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(300);
        // Selecting the last row again asks for the empty page; after the idle and sleep, the
        // count must still be 27.
        waitFor(() -> rows.getCount() == 27 && item(tab, 26).getName().equals("Daily Trailer Streak"));

        // Following the offer of a paid app makes it pending on the server; pulling the list down shows it.
        assertEquals(REWARDS + "click.php?uuid=older0101dev&app_id=1", item(tab, 3).getClickUrl());
        // The click URL is requested directly, as following the offer would, so the server marks
        // the app pending.
        HttpHelper.httpGet(item(tab, 3).getClickUrl());
        row(tab, 0);
        // Selecting the top row and scrolling well past it puts the header at the top, which a
        // pull needs in order to reload.
        list.scrollListBy(-1000);
        pull(list, 10, 400);
        // A reload replaces the list with the first page, so the count goes back to 20.
        waitFor(() -> rows.getCount() == 20 && item(tab, 3).getPending().equals("yes"));
        AppViewHolder row = (AppViewHolder) row(tab, 3).getTag();
        assertEquals("PENDING", row.status.getText().toString());
        assertEquals("Please use this app again in 15 minutes to redeem your EvdaVex points!", row.appDesc.getText().toString());
        // The intro and the deal's instructions showed once each.
        row(tab, 10);
        assertEquals(1, shown("The Videos Tab!"));
        assertEquals(1, shown("Your New Deal!"));

        // A drag that starts on a (clickable) row reloads too.
        row(tab, 0);
        list.scrollListBy(-1000);
        // Child 0 is the header, so the drag starts 10 pixels below the top of the first app row.
        pull(list, list.getChildAt(1).getTop() + 10, 400);
        final TextView header = list.findViewById(R.id.pull_to_refresh_text);
        // Right after release the header shows the loading text; once the reload ends it goes back
        // to its pull text.
        assertEquals("Loading...", header.getText().toString());
        waitFor(() -> header.getText().toString().equals("Pull to refresh..."));
    }

    @Test
    public void watchShowsAdReportsItPlaysTrailerAndCreditsOnce() throws Exception {
        AppsTab tab = open("older0102dev");
        // Waits until an ad provider reports a video ready, so tapping Get App shows an ad first.
        waitFor(() -> ExtVideoHelper.videoAvailable);
        tapRow(tab, 4);
        assertEquals("The Quiet Harbor", AppsTab.selectedAppInfo.getName());
        tab.findViewById(R.id.appView_btnGetApp).performClick();

        // BrightRoll is first in the row's provider order; its ad ends and is reported with its key.
        ShadowActivity.IntentForResult ad = shadowOf(tab).getNextStartedActivityForResult();
        assertEquals(AdActivity.class.getName(), ad.intent.getComponent().getClassName());
        assertEquals(ExtVideoHelper.BRIGHTROLL, ad.requestCode);
        adEnds(tab, ad, Activity.RESULT_OK);
        // The server has recorded exactly one ad view, with advertiser 557.
        waitFor(() -> OlderApi.adViews("older0102dev").equals(Collections.singletonList("557")));
        // A second report for the same view, sent with key 0, is refused.
        assertEquals("bad_key", HttpHelper.httpGet(REWARDS + "video_ad_done.php?uuid=older0102dev&app_id=2&key=0&seq=1&advertiser=557"));

        Intent trailer = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), trailer.getComponent().getClassName());
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, trailer).setup().get();
        VideoView video = player.findViewById(R.id.videoview);
        assertEquals("https://m.media.example/older/video/2.mp4", shadowOf(video).getVideoURIString());
        // Calling the completion listener directly stands in for the trailer playing to its end.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        waitFor(() -> MainTabWidget.pointsText.getText().toString().equals("60  "));
        assertTrue(player.isFinishing());
        assertTrue(ExtVideoHelper.hasWatched("The Quiet Harbor"));
        // Repeating the finish request shows the trailer was credited only once.
        assertEquals("already_watched", HttpHelper.httpGet(VideoActivity.onFinishUrl));

        // The watched row's offer opens its link; Back returns to the list.
        tab.findViewById(R.id.appView_btnGetOffer).performClick();
        assertEquals(REWARDS + "click.php?uuid=older0102dev&app_id=2", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        // Without a BrightRoll ad the next provider, YuMe, shows its ad, and it is reported too.
        tab.adFetchFailed(null);
        tapRow(tab, 6);
        tab.findViewById(R.id.appView_btnGetApp).performClick();
        ad = shadowOf(tab).getNextStartedActivityForResult();
        assertEquals(AdView.class.getName(), ad.intent.getComponent().getClassName());
        // A cancelled ad is still reported, as the second advertiser in the server's list shows.
        adEnds(tab, ad, Activity.RESULT_CANCELED);
        waitFor(() -> OlderApi.adViews("older0102dev").equals(Arrays.asList("557", "558")));
    }

    @Test
    public void trailerThatFailsToPlayIsNotCredited() throws Exception {
        AppsTab tab = open("older0105dev");
        tapRow(tab, 5);
        tab.findViewById(R.id.appView_btnGetApp).performClick();
        Intent trailer = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), trailer.getComponent().getClassName());
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, trailer).setup().get();
        VideoView video = player.findViewById(R.id.videoview);
        // The stream fails; dismissing VideoView's error dialog ends the video through its completion listener.
        assertFalse(shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
        assertFalse(ExtVideoHelper.hasWatched("Neon Drift"));
        // The server still credits app 3 now, which shows the player never reported this trailer
        // as watched.
        assertEquals("points_added", HttpHelper.httpGet(REWARDS + "video_done.php?uuid=older0105dev&app_id=3"));
    }

    @Test
    public void bonusCodeCreditsOnceAndAnswersEachReply() throws Exception {
        AppsTab tab = open("older0103dev");
        tapRow(tab, 0);
        EditText code = tab.findViewById(R.id.appView_bonusText);
        code.setText("no such code");
        tab.findViewById(R.id.appView_btnSubmitBonusCode).performClick();
        waitFor(() -> "That bonus code does not exist!".equals(ShadowToast.getTextOfLatestToast()));

        // A friend's user name, in any case and with spaces, is a good code once.
        code.setText("Trailer Fan");
        tab.findViewById(R.id.appView_btnSubmitBonusCode).performClick();
        waitFor(() -> "Bonus Code Accepted!".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> MainTabWidget.pointsText.getText().toString().equals("50  "));
        // After an accepted code the list reloads, and its first row becomes the invite row.
        waitFor(() -> tab.getListAdapter().getCount() == 20 && item(tab, 0).getName().equals("Invite Friends"));

        // The field still holds the accepted code; submitting it again gets the already-claimed
        // reply.
        tab.findViewById(R.id.appView_btnSubmitBonusCode).performClick();
        waitFor(() -> "You have already claimed a bonus code!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void registerRowOpensAccountAndInviteSendsBonusCode() throws Exception {
        AppsTab tab = open("older0104dev");
        tapRow(tab, 2);
        // Row 2 opens account creation; row 1 is the invite row, with the email, SMS, Facebook and
        // Twitter buttons.
        assertEquals(CreateEditAccountActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        tapRow(tab, 1);
        tab.findViewById(R.id.appView_btnEmailInvite).performClick();
        Intent email = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The email text carries the user name stored in open as the bonus code.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Use my bonus code \"moviebuff\""));

        tab.findViewById(R.id.appView_btnSmsInvite).performClick();
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals("sms:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("use my bonus code 'moviebuff'"));

        tab.findViewById(R.id.appView_btnFacebookInvite).performClick();
        // The Facebook invite first needs a valid session, which the wait confirms.
        waitFor(() -> FacebookHelper.getFacebook().isSessionValid());

        View twitter = tab.findViewById(R.id.appView_btnTwitterInvite);
        // The Twitter button must be laid out with some width and fit inside its parent.
        assertTrue(twitter.getWidth() > 0 && twitter.getRight() <= ((View) twitter.getParent()).getWidth());
        twitter.performClick();
        // get() fails the test if no TwitterDialog was shown.
        Dialog posting = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof TwitterDialog).findFirst().get();
        final WebView page = (WebView) ((ViewGroup) posting.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        // The loaded URL carries the message form-encoded, with spaces as + and apostrophes as
        // %27.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("bonus+code+%27moviebuff%27"));
    }
}
