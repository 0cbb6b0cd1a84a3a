/*
 * Drives the older version's account screens under Robolectric against the StubServer. The flows
 * are: creating an account from a Videos tab row, editing it and logging out in Settings, logging
 * in past a wrong password and a wrong platform, resetting a password, and reading and posting
 * comments. Each test starts the app on its own device id through OlderStartTest.startOnDevice,
 * then builds each next screen from the intent the previous one started. Background work is
 * awaited with waitFor polling a visible effect, and outcomes are checked on screen and by asking
 * the server directly through HttpHelper. Steps expected to end in a network failure run inside
 * VideosTabTest.onDevice(false, ...).
 */
package com.evdavex.apptrailers.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.evdavex.apptrailers.MainStartTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evdavex.apptrailers.EvdaVexUser;
import com.evdavex.apptrailers.R;
import com.lanrarex.HttpHelper;
import com.pritavo.CreateEditAccountActivity;
import com.pritavo.LoginActivity;
import com.pritavo.SettingsActivity;
import com.solnonia.CommentInfo;
import com.zaldato.AppsTab;
import com.zaldato.CommentPageActivity;
import com.zaldato.MainTabWidget;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.OlderAccountsApi;
import stubserver.OlderRewardsApi;
import stubserver.StubServer;

/** Creating an account from the Videos tab, Settings, login, and the comment page. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * The application whose started intents and shared preferences the tests read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** Starts the older version on the device; returns the tab screen it opens after checking in. */
    private MainTabWidget start(String device) throws InterruptedException {
        // Each test passes its own device id, which keeps apart the accounts the server records
        // for each device.
        return OlderStartTest.startOnDevice(device);
    }

    /**
     * True only when the latest alert dialog is showing and its title equals the given text; false
     * when no dialog has been shown yet.
     */
    private static boolean showing(String title) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() && title.equals(shadowOf(d).getTitle().toString());
    }

    private static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * A plain GET through the app's own HttpHelper, used to ask the server directly about state
     * the screens do not show.
     */
    private static String get(String url) {
        return HttpHelper.httpGet(url);
    }

    @Test
    public void registerEmailRowCreatesAccountAndSettingsLogsOut() throws Exception {
        MainTabWidget tabs = start("acct0001dev");
        final AppsTab videos = Robolectric.buildActivity(AppsTab.class,
                shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent()).setup().get();
        // The list fills from the server in the background, so waitFor polls until all 20 rows are
        // in.
        waitFor(() -> videos.getListAdapter().getCount() == 20);
        ListView list = videos.getListView();
        // The list header takes position 0, so adapter item 2 sits at list position 3; getChildAt
        // counts from the first visible row, hence the subtraction.
        list.getChildAt(3 - list.getFirstVisiblePosition()).performClick(); // item 2 under the list header
        Intent next = shadowOf(app).getNextStartedActivity();
        // Tapping that row starts the account creation screen, read back from the application's
        // queue of started activities.
        assertEquals(CreateEditAccountActivity.class.getName(), next.getComponent().getClassName());

        final CreateEditAccountActivity create = Robolectric.buildActivity(CreateEditAccountActivity.class, next)
                .setup().get();
        View root = create.getWindow().getDecorView();
        type(root, R.id.createEditAccount_usernameEdit, "Movie Buff");
        type(root, R.id.createEditAccount_emailEdit, "buff@mail.example");
        type(root, R.id.createEditAccount_passwordEdit, "popcorn1");
        create.findViewById(R.id.btn_submit).performClick();
        waitFor(create::isFinishing);
        // The name typed with a space is stored without it. The server, queried directly, then
        // reports that name as not available ("0") and the e-mail as existing ("1").
        assertEquals("MovieBuff", EvdaVexUser.getUsername());
        assertEquals("0", get("https://m.rewards-host.example/xml/user_name_avail.php?user_name=MovieBuff"));
        assertEquals("1", get("https://m.service.example/xml/email_exists.php?email=buff%40mail.example"));

        shadowOf(tabs).clickMenuItem(R.id.options_settingsAndMore);
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        // Once signed in, Settings offers Edit Account and Logout and hides Login.
        assertEquals("Edit Account", settings.create.getText().toString());
        assertEquals(View.VISIBLE, settings.logout.getVisibility());
        assertEquals(View.GONE, settings.login.getVisibility());

        settings.create.performClick();
        final CreateEditAccountActivity edit = Robolectric.buildActivity(CreateEditAccountActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        type(edit.getWindow().getDecorView(), R.id.createEditAccount_passwordEdit, "popcorn2");
        edit.findViewById(R.id.createEditAccount_passwordEdit).requestFocus(); // leaves the name, unchanged
        edit.findViewById(R.id.btn_submit).performClick();
        waitFor(edit::isFinishing);
        // A direct login post with the new password returns "1", so the edit changed the password
        // on the server.
        assertEquals("1", HttpHelper.postData("https://m.service.example/xml/account_login.php",
                "uuid=acct0001dev&email=buff%40mail.example&password=popcorn2"));

        settings.logout.performClick();
        // Logout takes effect at once: no wait is needed before the flag and the buttons are
        // checked.
        assertFalse(EvdaVexUser.isLoggedIn());
        assertEquals(View.GONE, settings.logout.getVisibility());
        assertEquals("Login - Already a Member", settings.login.getText().toString());
    }

    /** Opens the login screen, and leaves the e-mail field once it holds the e-mail. */
    private LoginActivity login(String device, String email) throws InterruptedException {
        start(device);
        // The login screen is built with no intent.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final EditText emailEdit = login.findViewById(R.id.login_emailEdit);
        emailEdit.setText(email);
        emailEdit.requestFocus();
        login.findViewById(R.id.login_passwordEdit).requestFocus();
        // Focusing the password field leaves the e-mail field. The wait then holds until the
        // e-mail text turns rgb(0, 170, 0), the colour this helper treats as the e-mail having
        // been checked.
        waitFor(() -> emailEdit.getCurrentTextColor() == Color.rgb(0, 170, 0));
        return login;
    }

    private static void submit(LoginActivity login, String password) {
        ((EditText) login.findViewById(R.id.login_passwordEdit)).setText(password);
        // Does not wait; callers wait for the dialog, or for the screen to finish, that the reply
        // leads to.
        login.findViewById(R.id.btn_submitLogin).performClick();
    }

    @Test
    public void loginAnswersWrongPasswordWrongPlatformAndSignsIn() throws Exception {
        // The account is registered under another device id, yet the login from acct0002dev with
        // its e-mail and password succeeds below.
        OlderRewardsApi.addAccount("acct0002other", "FilmNerd", "nerd@mail.example", "secret99");
        final LoginActivity login = login("acct0002dev", "nerd@mail.example");
        submit(login, "secret98");
        // A wrong password leaves the screen open behind a dialog, so the right one can be
        // submitted on the same screen.
        waitFor(() -> showing("Incorrect Password"));
        submit(login, "secret99");
        waitFor(login::isFinishing);
        assertTrue(EvdaVexUser.isLoggedIn());
        // The signed-in e-mail is saved in the EVDAVEX_PREFS preferences under EMAIL.
        assertEquals("nerd@mail.example", app.getSharedPreferences("EVDAVEX_PREFS", 0).getString("EMAIL", ""));

        // The seeded account of another platform.
        submit(login("acct0002dev", "orchard@mail.example"), "applepie");
        // An account seeded for another platform is refused with its own dialog, not Incorrect
        // Password.
        waitFor(() -> showing("Wrong Platform"));
    }

    @Test
    public void resetPasswordThenNewPasswordSignsIn() throws Exception {
        OlderRewardsApi.addAccount("acct0003dev", "ReelCritic", "critic@mail.example", "reviews1");
        final LoginActivity login = login("acct0003dev", "critic@mail.example");
        submit(login, "reviews2");
        waitFor(() -> showing("Incorrect Password"));
        // The negative button of the Incorrect Password dialog requests a reset, which is answered
        // by the Password Reset dialog.
        VideosTabTest.onDevice(true, () -> {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            waitFor(() -> showing("Password Reset"));
        });

        // The mailed temporary password does not sign in; it opens the new-password step and shows
        // its layout.
        submit(login, OlderAccountsApi.mailedPassword("critic@mail.example"));
        waitFor(() -> showing("Enter New Password"));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_passwordResetLayout).getVisibility());
        type(login.getWindow().getDecorView(), R.id.login_newPasswordEdit1, "fresh123");
        type(login.getWindow().getDecorView(), R.id.login_newPasswordEdit2, "fresh123");
        VideosTabTest.onDevice(true, () -> login.findViewById(R.id.btn_submitPassword).performClick());
        waitFor(login::isFinishing);
        assertTrue(EvdaVexUser.isLoggedIn());
        // The server now accepts fresh123 for this device and e-mail.
        assertEquals("1", HttpHelper.postData("https://m.service.example/xml/account_login.php",
                "uuid=acct0003dev&email=critic%40mail.example&password=fresh123"));
    }

    @Test
    public void newPasswordTheServerRefusesIsNotApproved() throws Exception {
        OlderRewardsApi.addAccount("acct0005dev", "FrameByFrame", "frames@mail.example", "stills12");
        get("https://m.service.example/xmlns/reset_password.php?email=frames%40mail.example");
        // The reset above was requested straight from the server, so its mailed password is ready
        // before the login screen opens.
        final LoginActivity login = login("acct0005dev", "frames@mail.example");
        submit(login, OlderAccountsApi.mailedPassword("frames@mail.example"));
        waitFor(() -> showing("Enter New Password"));
        // A second reset meanwhile: the temporary password just used no longer changes the account.
        get("https://m.service.example/xmlns/reset_password.php?email=frames%40mail.example");
        type(login.getWindow().getDecorView(), R.id.login_newPasswordEdit1, "fresh123");
        type(login.getWindow().getDecorView(), R.id.login_newPasswordEdit2, "fresh123");
        login.findViewById(R.id.btn_submitPassword).performClick();
        // The refusal of the new password ends in the Net Error toast.
        waitFor(() -> "Net Error! Try again!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // The screen stays open, and no password is stored in EVDAVEX_PREFS.
        assertEquals("", app.getSharedPreferences("EVDAVEX_PREFS", 0).getString("PASSWORD", ""));
    }

    @Test
    public void commentPageListsCommentsPagesAndPostsForSignedInUser() throws Exception {
        start("acct0004dev");
        // CommentPageActivity takes its subject from these static fields, so they are set before
        // the activity is built and stay set for the rest of the process.
        CommentPageActivity.feedbackId = "101";
        CommentPageActivity.nickname = "TrailerFan";
        CommentPageActivity.comment = "This trailer sold me.";
        CommentPageActivity.avatarUrl = "https://m.media.example/older/avatar/TrailerFan.png";
        CommentPageActivity.appName = "Starfall Rising";
        CommentPageActivity.appIconUrl = "https://m.media.example/older/thumb/1.png";
        final CommentPageActivity page = Robolectric.buildActivity(CommentPageActivity.class).setup().get();
        final ListAdapter rows = page.getListAdapter();
        // The comments for feedback 101 load in the background; three rows are expected.
        waitFor(() -> rows.getCount() == 3);
        final ImageView avatar = page.findViewById(R.id.commentPage_avatar);
        // The avatar is fetched separately, so the wait needs both visibility and a decoded
        // bitmap.
        waitFor(() -> avatar.getVisibility() == View.VISIBLE && avatar.getDrawable() instanceof BitmapDrawable);
        assertEquals("ReelTalk", ((CommentInfo) rows.getItem(0)).getNickname());
        assertEquals("This trailer sold me, installing now.", ((CommentInfo) rows.getItem(2)).getCommentText());

        EditText edit = page.findViewById(R.id.commentPage_editComment);
        EvdaVexUser.logout();
        edit.requestFocus();
        // Signed out, focusing the comment field shows the log-in prompt at once, with no wait.
        assertTrue(showing("Please Log In!"));

        OlderRewardsApi.addAccount("acct0004dev", "PlotHunter", "hunter@mail.example", "twists12");
        EvdaVexUser.setEmail("hunter@mail.example");
        EvdaVexUser.setPassword("twists12");
        // The account is added on the server before the stored credentials are used to log in.
        EvdaVexUser.login();
        edit.requestFocus();
        edit.setText("Watching it twice.");
        page.findViewById(R.id.commentPage_btnSend).requestFocus();
        edit.requestFocus();
        // Moving focus away and back keeps the typed text.
        assertEquals("Watching it twice.", edit.getText().toString());
        page.findViewById(R.id.commentPage_btnSend).performClick();
        waitFor(() -> rows.getCount() == 4);
        // The posted comment comes back as row 0, ahead of the older ones.
        assertEquals("PlotHunter", ((CommentInfo) rows.getItem(0)).getNickname());
        assertEquals("Watching it twice.", ((CommentInfo) rows.getItem(0)).getCommentText());
        edit.requestFocus();
        edit.setText("And a third time.");
        // The toast count before the failing send, so the check below can show that no toast comes
        // from it.
        int toasts = ShadowToast.shownToastCount();
        VideosTabTest.onDevice(false, () -> {
            page.findViewById(R.id.commentPage_btnSend).performClick();
            // Sending inside onDevice(false, ...) ends in the Network Error dialog.
            waitFor(() -> showing("Network Error"));
        });
        // The pause and the idle let anything posted late to the main thread run before the
        // checks; the text stays in the field.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals("And a third time.", edit.getText().toString());

        // 27 comments: the last row of the first 25 loads the rest.
        CommentPageActivity.feedbackId = "102";
        final CommentPageActivity longPage = Robolectric.buildActivity(CommentPageActivity.class).setup().get();
        final ListAdapter longRows = longPage.getListAdapter();
        // Comment page 102 has 27 comments, and only the first 25 arrive at first.
        waitFor(() -> longRows.getCount() == 25);
        // Asking the adapter for the view of row 24, the last one loaded, starts loading the
        // remaining two.
        longRows.getView(24, null, longPage.getListView());
        waitFor(() -> longRows.getCount() == 27);
        // Item 26 is the 27th comment.
        assertEquals("Loved the soundtrack. (#1)", ((CommentInfo) longRows.getItem(26)).getCommentText());
    }
}
