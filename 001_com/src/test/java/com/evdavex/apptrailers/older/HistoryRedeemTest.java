/*
 * Exercises the older version's History and Redeem tabs against the StubServer. Setup talks to the
 * server directly: watch finishes trailers at the video-done address to earn points, and signIn
 * registers an account there and saves the same credentials on the device. Some tests also redeem
 * or follow an offer through HttpHelper first. openTab then starts the app on that device, waits
 * for the header to show the expected balance, clears the level-up dialog when asked to, and
 * builds the tab's activity from its tab spec. Redemptions go from row to detail screen to
 * confirmation, and each outcome is read from the latest AlertDialog, a toast, a started intent or
 * the header's points.
 */
package com.evdavex.apptrailers.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.evdavex.apptrailers.MainStartTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.evdavex.apptrailers.EvdaVexAPI;
import com.evdavex.apptrailers.EvdaVexUser;
import com.evdavex.apptrailers.R;
import com.lanrarex.HttpHelper;
import com.pritavo.CreateEditAccountActivity;
import com.pritavo.LoginActivity;
import com.solnonia.HistoryInfo;
import com.solnonia.RedeemInfo;
import com.zaldato.HistoryTab;
import com.zaldato.MainTabWidget;
import com.zaldato.RedeemTab;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.OlderRewardsApi;
import stubserver.StubServer;

/** The older version's History and Redeem tabs against the server. */
@RunWith(RobolectricTestRunner.class)
public class HistoryRedeemTest {
    /**
     * The base of the rewards endpoints that watch and the direct redemptions call.
     */
    private static final String REWARDS = "https://m.rewards.example/xmlns/";
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** Finishes trailers the way VideoActivity's done address does. */
    private static void watch(String device, int... appIds) {
        // Each app id must answer points_added. Watching apps 1 through 8 brings a fresh device to
        // 650 points, and app 3 alone to 120, the balances the openTab calls below wait for.
        for (int id : appIds) {
            // [UUID_HERE] is the placeholder the done address carries; the device id replaces it
            // before the GET.
            String done = REWARDS + "video_done.php?uuid=[UUID_HERE]&app_id=" + id;
            assertEquals("points_added", HttpHelper.httpGet(done.replace("[UUID_HERE]", device)));
        }
    }

    /** An account the server knows, stored on the device as the account screens store it. */
    private void signIn(String device, String email) {
        signIn(device, email, "secret1");
    }

    private void signIn(String device, String email, String password) {
        // The server account is tied to the device and named user followed by the device id.
        OlderRewardsApi.addAccount(device, "user" + device, email, password);
        EvdaVexUser.setUsername("user" + device);
        EvdaVexUser.setEmail(email);
        EvdaVexUser.setPassword(password);
        // Saving puts the credentials where the app reads them when it starts, so openTab begins
        // signed in.
        EvdaVexUser.saveAccountInfo(app);
    }

    /** Starts the app on the device and opens the tab of the tag once the header shows the points. */
    private <T extends Activity> T openTab(String device, String tag, Class<T> type, int points, boolean levelUp)
            throws Exception {
        MainTabWidget tabs = OlderStartTest.startOnDevice(device);
        // The header shows the balance followed by two spaces.
        waitFor(() -> MainTabWidget.pointsText.getText().toString().equals(points + "  "));
        if (levelUp) {
            // Crossing a level shows a dialog, which is dismissed with its positive button before
            // the tab opens.
            waitFor(tabs.levelUpDialog::isShowing);
            click(tabs.levelUpDialog, DialogInterface.BUTTON_POSITIVE);
        }
        // The tab content is built from the intent of the tagged tab spec; in these tests tab2 is
        // History and tab3 is Redeem.
        Intent intent = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static AlertDialog latestDialog() {
        // Cast to AlertDialog; null when no dialog has been shown.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static String title(AlertDialog d) {
        return shadowOf(d).getTitle().toString();
    }

    private static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // After the click the main looper is idled, so the dialogs and activities the click posts
        // exist before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the reward's detail screen from its row, then redeems it. */
    private static void redeem(RedeemTab tab, String rewardId) throws Exception {
        openReward(tab, rewardId);
        redeemShown(tab);
    }

    private static void openReward(RedeemTab tab, String rewardId) throws Exception {
        final ListView list = tab.getListView();
        // The rows load in the background; the wait holds until the list has more than two child
        // views.
        waitFor(() -> list.getChildCount() > 2);
        int at = 0;
        // A linear search of the adapter from item 0 for the reward id.
        while (!((RedeemInfo) tab.getListAdapter().getItem(at)).getRewardId().equals(rewardId)) {
            at++;
        }
        // The list header takes position 0, so the adapter item at index at sits at list position
        // at + 1; for item 2, the row clicked is 3.
        final int row = at + 1;
        list.setSelection(row);
        // The wait holds until the selected row is laid out on screen; getChildAt then counts from
        // the first visible row.
        waitFor(() -> row >= list.getFirstVisiblePosition() && row <= list.getLastVisiblePosition());
        list.getChildAt(row - list.getFirstVisiblePosition()).performClick();
        ViewSwitcher screens = tab.findViewById(R.id.android_redeem_viewswitcher);
        // Child 1 of the switcher is the reward's detail screen.
        assertEquals(1, screens.getDisplayedChild());
    }

    /** Taps Redeem on the detail screen and "Yes, Please!" in the confirmation. */
    private static void redeemShown(RedeemTab tab) {
        tab.findViewById(R.id.redeemView_btn_redeem).performClick();
        AlertDialog sure = latestDialog();
        assertEquals("Ready To Redeem!?", title(sure));
        // The confirmation's "Yes, Please!" is its negative button.
        click(sure, DialogInterface.BUTTON_NEGATIVE);
    }

    private static AlertDialog awaitDialog(String title) throws InterruptedException {
        // Replies arrive in the background, so this polls until the latest dialog is showing with
        // the given title, then returns it.
        waitFor(() -> latestDialog() != null && latestDialog().isShowing() && title(latestDialog()).equals(title));
        return latestDialog();
    }

    @Test
    public void historyListsWhatTheDeviceDidAndShowsARewardCode() throws Exception {
        signIn("hist0001dev", "hist1@mail.example");
        // Eight trailers give 650 points; the 500-point gift card redeemed straight on the server
        // leaves the 150 the header must show.
        watch("hist0001dev", 1, 2, 3, 4, 5, 6, 7, 8);
        String code = HttpHelper.postData(REWARDS + "redeem_reward.php",
                "&reward_id=gc5&email=hist1@mail.example&password=secret1");
        final HistoryTab tab = openTab("hist0001dev", "tab2", HistoryTab.class, 150, true);
        // The tab opens with its first-visit dialog on top.
        assertEquals("The History Tab!", title(latestDialog()));
        // Ten rows, newest first: the eight trailers, the Level 2 step and the redemption. So the
        // redemption is row 0 at -500 and the level step is row 1.
        waitFor(() -> tab.getListAdapter().getCount() == 10);
        HistoryInfo reward = (HistoryInfo) tab.getListAdapter().getItem(0);
        assertEquals("Northwind Books $5 Gift Card", reward.getItemName());
        assertEquals("-500", reward.getItemPoints());
        assertEquals("Level 2", ((HistoryInfo) tab.getListAdapter().getItem(1)).getItemName());
        HistoryInfo trailer = (HistoryInfo) tab.getListAdapter().getItem(2);
        assertEquals("Cloudline Express", trailer.getItemName());
        assertEquals("+60", trailer.getItemPoints());

        tab.getListAdapter().getView(0, null, tab.getListView()).performClick();
        final AlertDialog dialog = latestDialog();
        assertEquals("Northwind Books $5 Gift Card", title(dialog));
        // Tapping the reward opens a dialog titled with its name, and the code is looked up
        // afterwards, so the message is polled until it holds the code.
        waitFor(() -> shadowOf(dialog).getMessage().toString().contains(code));
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        final Intent[] browser = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled for.
        waitFor(() -> (browser[0] = shadowOf(app).getNextStartedActivity()) != null);
        // The negative button opens the shop address with the code appended.
        assertEquals("https://shop.example/redeem?code=" + code, browser[0].getDataString());

        // Once signed out, the same row asks for a log-in, and its neutral button opens the login
        // screen.
        EvdaVexUser.logout();
        tab.getListAdapter().getView(0, null, tab.getListView()).performClick();
        AlertDialog login = latestDialog();
        assertEquals("Please Log In!", title(login));
        click(login, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paidAppOfferFollowedIsPendingWithItsReason() throws Exception {
        // The Videos tab's offer link records the install (and sends on to the store).
        HttpHelper.httpGet(REWARDS + "click.php?uuid=hist0009dev&app_id=1");
        // The offer click alone leaves the device at 0 points with one history row.
        HistoryTab tab = openTab("hist0009dev", "tab2", HistoryTab.class, 0, false);
        waitFor(() -> tab.getListAdapter().getCount() == 1);
        // The row is flagged as pending with "1".
        assertEquals("1", ((HistoryInfo) tab.getListAdapter().getItem(0)).getItemPending());
        tab.getListAdapter().getView(0, null, tab.getListView()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog pending = latestDialog();
        assertEquals("Points Pending!", title(pending));
        assertEquals("Please use this app again in 15 minutes to redeem your EvdaVex points!",
                shadowOf(pending).getMessage().toString());
        // The positive button of the pending dialog leads on to the App Refunds dialog.
        click(pending, DialogInterface.BUTTON_POSITIVE);
        assertEquals("App Refunds", title(latestDialog()));
    }

    @Test
    public void redeemsGiftCardTakingThePointsAndShowingTheCode() throws Exception {
        signIn("redeem002dev", "gift2@mail.example");
        watch("redeem002dev", 1, 2, 3, 4, 5, 6, 7, 8);
        RedeemTab tab = openTab("redeem002dev", "tab3", RedeemTab.class, 650, true);
        assertEquals("The Redeem Tab!", title(latestDialog()));
        redeem(tab, "gc5");
        // The detail screen shows the reward's name and terms.
        assertEquals("Northwind Books $5 Gift Card", ((TextView) tab.findViewById(R.id.redeemView_rewardName)).getText());
        assertEquals("Codes do not expire and cannot be exchanged for cash.",
                ((TextView) tab.findViewById(R.id.redeemView_tosText)).getText().toString());
        AlertDialog codeDialog = awaitDialog("Your New Gift Code!");
        String message = shadowOf(codeDialog).getMessage().toString();
        // The code lies between the fixed prefix and the first period followed by a newline.
        String code = message.substring("This is your new gift code: ".length(), message.indexOf(".\n"));
        assertTrue(code, code.startsWith("GC5-"));
        // 650 less the card's 500 leaves 150, shown in the header and also in the server's points
        // reply.
        waitFor(() -> MainTabWidget.pointsText.getText().toString().equals("150  "));
        assertEquals("1|150|30|0", HttpHelper.httpGet("https://m.service.example/xml/get_points.php?uuid=redeem002dev"));

        click(codeDialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("https://shop.example/redeem?code=" + code, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void paypalForAnUnverifiedEmailOffersToEditIt() throws Exception {
        signIn("redeem003dev", "not.paypal@mail.example");
        watch("redeem003dev", 3);
        // App 3 alone gives 120 points and no level-up.
        RedeemTab tab = openTab("redeem003dev", "tab3", RedeemTab.class, 120, false);
        redeem(tab, "paypal");
        AlertDialog notVerified = awaitDialog("You are not Paypal Verified");
        assertEquals("Cancel", notVerified.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The positive button leads to the account editor to change the e-mail; the negative one
        // is Cancel.
        click(notVerified, DialogInterface.BUTTON_POSITIVE);
        assertEquals(CreateEditAccountActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paypalForAVerifiedEmailCashesOutAllPoints() throws Exception {
        signIn("redeem008dev", "verified@mail.example");
        watch("redeem008dev", 1, 2, 3, 4, 5, 6, 7, 8);
        RedeemTab tab = openTab("redeem008dev", "tab3", RedeemTab.class, 650, true);
        redeem(tab, "paypal");
        // For a verified e-mail, the negative button goes ahead with the cash-out.
        click(awaitDialog("You are Paypal Verified!"), DialogInterface.BUTTON_NEGATIVE);
        AlertDialog paid = awaitDialog("Points Redeemed!");
        // All 650 points become $6.50, that is 100 points to a dollar.
        assertEquals("Your points have been converted to $6.50 and will be paid via PayPal within 60 seconds.",
                shadowOf(paid).getMessage().toString());
        // The balance then drops to 0.
        waitFor(() -> MainTabWidget.pointsText.getText().toString().equals("0  "));
    }

    @Test
    public void tooFewPointsOrSoldOutOnTheServerSaySo() throws Exception {
        signIn("redeem004dev", "few4@mail.example");
        watch("redeem004dev", 3);
        RedeemTab tab = openTab("redeem004dev", "tab3", RedeemTab.class, 120, false);
        redeem(tab, "gc10");
        // 120 points are too few for gc10. After the dialog, the back key on the detail screen is
        // handled by the tab, so onKeyDown returns true.
        click(awaitDialog("Got More Points?"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        // Another device takes the last pass while this list still shows it.
        OlderRewardsApi.addAccount("redeem004oth", "other4", "other4@mail.example", "secret1");
        // A second device earns enough for the pass and redeems it directly; its code begins with
        // PASS-.
        watch("redeem004oth", 1, 3, 4, 5);
        assertTrue(HttpHelper.postData(REWARDS + "redeem_reward.php",
                "&reward_id=pass&email=other4@mail.example&password=secret1").startsWith("PASS-"));
        // This tab's list still offers the pass, but the server's answer now gives the Sorry!!
        // dialog.
        redeem(tab, "pass");
        awaitDialog("Sorry!!");
    }

    @Test
    public void redeemingAnotherAccountsDevicePointsIsFraudThenSuspends() throws Exception {
        OlderRewardsApi.addAccount("fraud005dev", "first5", "first5@mail.example", "secret1");
        watch("fraud005dev", 1, 2, 3, 4, 5, 6, 7, 8);
        HttpHelper.postData(REWARDS + "redeem_reward.php", "&reward_id=gc5&email=first5@mail.example&password=secret1");
        // The first account already redeemed this device's points; a second account on the same
        // device now tries with the remaining 150.
        signIn("fraud005dev", "second5@mail.example");
        RedeemTab tab = openTab("fraud005dev", "tab3", RedeemTab.class, 150, true);
        redeem(tab, "gc10");
        // The attempt is treated as fraud; the dialog's positive button starts an ACTION_SEND
        // intent whose text names the device.
        click(awaitDialog("Uh Oh!"), DialogInterface.BUTTON_POSITIVE);
        Intent email = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("fraud005dev"));

        // A second try on the same detail screen finds the account suspended.
        redeemShown(tab);
        awaitDialog("Account Suspended");
    }

    @Test
    public void redeemAsksForPointsThenForAnAccount() throws Exception {
        RedeemTab tab = openTab("ask0007dev", "tab3", RedeemTab.class, 0, false);
        openReward(tab, "gc5");
        tab.findViewById(R.id.redeemView_btn_redeem).performClick();
        // With no account and no points, the points check comes first and its dialog shows at
        // once.
        assertEquals("Got Points?", title(latestDialog()));

        watch("ask0007dev", 3);
        // After app 3 pays out, forceGetPoints refreshes the balance, so the next tap passes the
        // points check and meets the log-in check instead; its negative button opens the account
        // editor.
        EvdaVexAPI.forceGetPoints(tab);
        tab.findViewById(R.id.redeemView_btn_redeem).performClick();
        AlertDialog login = latestDialog();
        assertEquals("Please Log In!", title(login));
        click(login, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(CreateEditAccountActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void historyShowsTheCodeForFormCharactersInTheAccountAndSaysWhenTheLookupFails() throws Exception {
        // The e-mail and password hold +, &, = and %, characters that form encoding gives meaning
        // to.
        signIn("hist0010dev", "hist+10@mail.example", "p&ss=w+rd%1");
        watch("hist0010dev", 1, 2, 3, 4, 5, 6, 7, 8);
        // The direct post percent-encodes them itself: + as %2B, @ as %40, & as %26, = as %3D and
        // % as %25.
        String code = HttpHelper.postData(REWARDS + "redeem_reward.php",
                "&reward_id=gc5&email=hist%2B10%40mail.example&password=p%26ss%3Dw%2Brd%251");
        final HistoryTab tab = openTab("hist0010dev", "tab2", HistoryTab.class, 150, true);
        waitFor(() -> tab.getListAdapter().getCount() == 10);
        tab.getListAdapter().getView(0, null, tab.getListView()).performClick();
        final AlertDialog dialog = latestDialog();
        // The app's own lookup with these credentials still finds the code.
        waitFor(() -> shadowOf(dialog).getMessage().toString().contains(code));
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        // The code's lookup cannot reach the server.
        VideosTabTest.onDevice(false, () -> {
            tab.getListAdapter().getView(0, null, tab.getListView()).performClick();
            // Waits for a showing dialog other than the one just closed, since that dialog stays
            // the latest until a new one appears.
            waitFor(() -> latestDialog() != dialog && latestDialog().isShowing());
        });
        assertEquals("Network Error", title(latestDialog()));
        // The earlier code dialog stays closed.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void redeemsGiftCardForFormCharactersInTheAccount() throws Exception {
        signIn("redeem010dev", "gift+10@mail.example", "a&b=c+d%1");
        watch("redeem010dev", 1, 2, 3, 4, 5, 6, 7, 8);
        final RedeemTab tab = openTab("redeem010dev", "tab3", RedeemTab.class, 650, true);
        redeem(tab, "gc5");
        AlertDialog codeDialog = awaitDialog("Your New Gift Code!");
        // The redemption with these characters still returns a GC5- code.
        assertTrue(shadowOf(codeDialog).getMessage().toString().startsWith("This is your new gift code: GC5-"));
        click(codeDialog, DialogInterface.BUTTON_POSITIVE);

        // A redemption that cannot reach the server says so and shows no code.
        VideosTabTest.onDevice(false, () -> {
            redeemShown(tab);
            // Inside onDevice(false, ...), the redemption ends in this toast.
            waitFor(() -> "An error occurred, try again!".equals(ShadowToast.getTextOfLatestToast()));
        });
        // No code dialog comes back.
        assertFalse(codeDialog.isShowing());
    }

    @Test
    public void paypalCashesOutForFormCharactersInThePassword() throws Exception {
        // The cash-out still succeeds with &, = and + in the password.
        signIn("redeem011dev", "jo.paid@mail.example", "pay&pal=1+");
        watch("redeem011dev", 1, 2, 3, 4, 5, 6, 7, 8);
        RedeemTab tab = openTab("redeem011dev", "tab3", RedeemTab.class, 650, true);
        redeem(tab, "paypal");
        click(awaitDialog("You are Paypal Verified!"), DialogInterface.BUTTON_NEGATIVE);
        awaitDialog("Points Redeemed!");
    }
}
