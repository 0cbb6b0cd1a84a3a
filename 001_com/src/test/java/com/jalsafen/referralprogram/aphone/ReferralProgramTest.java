/*
 * Drives the referral screens under Robolectric against the stub server, which is started once per
 * class. Each test signs up a fresh account, so it starts with a new team, and keeps that
 * account's server record to compare with what the screens show. Activities are built with
 * Robolectric. The intents they start are read back through their shadows and opened in turn.
 * Because lists, texts and images load asynchronously, each check waits for its view to fill
 * before asserting.
 */
package com.jalsafen.referralprogram.aphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.evdavex.apptrailers.MainStartTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavex.apptrailers.MainActivity;
import com.evdavex.apptrailers.Utils.PerkUtils;
import com.google.gson.Gson;
import com.jalsafen.referralprogram.aphone.activities.ReferralActivity;
import com.jalsafen.referralprogram.aphone.activities.ReferralSharingActivity;
import com.jalsafen.referralprogram.aphone.activities.ReferralTutorialActivity;
import com.jalsafen.referralprogram.aphone.adapters.ReferralAdapter;
import com.jalsafen.referralprogram.aphone.controller.APICallsController;
import com.jalsafen.referralprogram.aphone.models.referralsModel.Referrals;
import com.jalsafen.request.Answer;
import com.jalsafen.request.SignedOut;
import com.jalsafen.request.auth.AuthAPIRequestController;
import com.jalsafen.request.model.Data;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


import stubserver.PerkState;
import stubserver.StubServer;

/** The referral program against the replacement server: team, how it works and sharing, a refused nudge. */
@RunWith(RobolectricTestRunner.class)
public class ReferralProgramTest {

    @Rule
    public final SignedOut signedOut = new SignedOut();

    private Context app;
    /**
     * The server's record for this test's account, found by its access token; tests read its team
     * and referralId and check that deletions reached it.
     */
    private PerkState.Account account;

    @BeforeClass
    public static void startServer() throws Exception {
        // All requests made by the screens in this class go to this server.
        StubServer.start();
    }

    /** A new account (so a new team) for each test, signed in through the auth API. */
    @Before
    public void signIn() throws Exception {
        // Robolectric gives each test its own application, so the context is fetched again here
        // rather than kept statically.
        app = RuntimeEnvironment.getApplication();
        // signUp registers and signs in, so the screens opened afterwards already have a session.
        account = PerkState.get().account(Answer.signUp(app).getAccessToken());
    }

    /**
     * Throws ClassCastException if the id belongs to a view that is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Searches the whole window, so ids from any part of the activity's layout can be used.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The team screen (of the intent, else a plain start) once it lists the server's three teammates. */
    private ReferralActivity openTeam(Intent intent) {
        // setup() takes the activity through create, start and resume; a null intent gives a plain
        // start.
        ReferralActivity team = Robolectric.buildActivity(ReferralActivity.class, intent).setup().get();
        ListView list = team.findViewById(R.id.referral_list);
        // Waiting for the points text as well keeps a test from going on while the bar above the
        // list is still empty.
        waitFor(() -> list.getChildCount() == 3 && text(team, R.id.referral_bar_points).length() > 0);
        return team;
    }

    @Test
    public void teamScreenListsNudgesAndDeletes() {
        // A push intent carrying a deep link in notificationType; MainActivity is expected to pass
        // it on to the team screen during setup.
        Intent push = new Intent(app, MainActivity.class).putExtra("notificationType", "apptrailers://myreferralteam");
        Intent next = shadowOf(Robolectric.buildActivity(MainActivity.class, push).setup().get()).getNextStartedActivity();
        assertEquals(ReferralActivity.class.getName(), next.getComponent().getClassName());
        // The team screen is opened with the intent MainActivity started, so it receives the same
        // extras.
        ReferralActivity team = openTeam(next);
        ListView list = team.findViewById(R.id.referral_list);
        // Rows come in the server's order; the first teammate shows progress text and the new
        // badge.
        View maria = list.getChildAt(0);
        assertEquals("Maria L.", text(maria, R.id.custom_item_name));
        assertEquals("52% towards earning $2", text(maria, R.id.custom_item_progress_status));
        assertEquals(View.VISIBLE, maria.findViewById(R.id.custom_item_new).getVisibility());
        View sam = list.getChildAt(1);
        assertEquals("sam.k", text(sam, R.id.custom_item_name));
        assertEquals(View.GONE, sam.findViewById(R.id.custom_item_new).getVisibility());
        // The second teammate's nudge is off from the start, so its button takes no clicks.
        assertFalse("nudges off", sam.findViewById(R.id.custom_item_nudge).isClickable());
        View dev = list.getChildAt(2);
        assertEquals("56% towards earning $12", text(dev, R.id.custom_item_progress_status));
        // The third row's picture loads later; once it shows, the initial placeholder is
        // INVISIBLE, not GONE, so the row keeps its size.
        waitFor(() -> dev.findViewById(R.id.custom_item_image).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, dev.findViewById(R.id.custom_item_initial).getVisibility());

        View nudge = maria.findViewById(R.id.custom_item_nudge);
        assertTrue(nudge.isClickable());
        nudge.performClick();
        waitFor(() -> "Maria L. has been nudged!".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // After a successful nudge the button is disabled and its background changes to the
        // nudge_disable colour.
        assertFalse(nudge.isClickable());
        assertEquals(app.getResources().getColor(R.color.nudge_disable),
                ((GradientDrawable) nudge.getBackground()).getColor().getDefaultColor());

        // Deletes the top row three times; the adapter count must drop to 2, then 1, then 0.
        // Waiting after each click means the next click goes to the row that has moved up.
        for (int left = 2; left >= 0; left--) {
            list.getChildAt(0).findViewById(R.id.custom_item_delete).performClick();
            // The lambda needs an effectively final copy, because left changes on each pass.
            final int expected = left;
            waitFor(() -> list.getAdapter().getCount() == expected);
        }
        assertEquals(View.VISIBLE, team.findViewById(R.id.referral_empty_wrapper).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        // The deletions reached the server, not only the adapter.
        assertTrue(account.team.isEmpty());
    }

    @Test
    public void howItWorksShowsCodeAndTiersAndInviteSharesTheCode() {
        // A plain start without a push intent.
        ReferralActivity team = openTeam(null);
        team.findViewById(R.id.referral_how_it_works).performClick();
        Intent next = shadowOf(team).getNextStartedActivity();
        assertEquals(ReferralTutorialActivity.class.getName(), next.getComponent().getClassName());
        Activity tutorial = Robolectric.buildActivity(ReferralTutorialActivity.class, next).setup().get();
        // tutorial_txt5 is used as the sign that the tutorial's texts have been filled in.
        waitFor(() -> text(tutorial, R.id.tutorial_txt5).length() > 0);
        assertEquals(account.referralId, text(tutorial, R.id.tutorial_referral_code_text));
        // Tier texts come from the server's tiers and use grouped thousands in the point count.
        assertEquals("1,000 points, you both earn $1", text(tutorial, R.id.tutorial_txt1));
        assertEquals("25,000 points, you both earn $12", text(tutorial, R.id.tutorial_txt4));
        assertEquals("That’s $20 per teammate!", text(tutorial, R.id.tutorial_txt5));

        // Tapping the code copies it; the clip's first item must hold exactly the account's
        // referralId.
        tutorial.findViewById(R.id.tutorial_referral_code_text).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(account.referralId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        tutorial.findViewById(R.id.tutorial_invite_friends).performClick();
        next = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(ReferralSharingActivity.class.getName(), next.getComponent().getClassName());
        Activity sharing = Robolectric.buildActivity(ReferralSharingActivity.class, next).setup().get();
        assertEquals(account.referralId, text(sharing, R.id.sharing_referral_code));
        sharing.findViewById(R.id.sharing_share).performClick();
        // The share button starts a chooser; the SEND intent it offers is wrapped in EXTRA_INTENT.
        Intent chooser = shadowOf(sharing).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(account.referralId));

        // A second deep link sends MainActivity to the sharing screen, not to the team screen.
        Intent push = new Intent(app, MainActivity.class).putExtra("notificationType", "apptrailers://invitefriends");
        next = shadowOf(Robolectric.buildActivity(MainActivity.class, push).setup().get()).getNextStartedActivity();
        assertEquals(ReferralSharingActivity.class.getName(), next.getComponent().getClassName());

        // Signed out, the screen shows no one's code.
        PerkUtils.logoutUser();
        // The intent from the deep link is reused, but the screen is built after logout, so there
        // is no session to read a code from.
        sharing = Robolectric.buildActivity(ReferralSharingActivity.class, next).setup().get();
        assertEquals("", text(sharing, R.id.sharing_referral_code));
        // With no code there is nothing to share, so the button is disabled.
        assertFalse(sharing.findViewById(R.id.sharing_share).isEnabled());
    }

    @Test
    public void refusedNudgeShowsTheServersMessage() throws Exception {
        ReferralActivity team = openTeam(null);
        // Nudged elsewhere after the list was loaded: the row still offers it, the server refuses.
        Answer<Data> elsewhere = new Answer<>();
        // The first teammate is nudged directly through the controller, using the id from the
        // server's team. awaitSuccess makes sure the server has recorded it before the row is
        // tapped.
        APICallsController.INSTANCE.nudgeUsers(app, elsewhere, account.team.get(0).get("id").getAsString());
        elsewhere.awaitSuccess();
        View nudge = ((ListView) team.findViewById(R.id.referral_list)).getChildAt(0).findViewById(R.id.custom_item_nudge);
        nudge.performClick();
        // Only the start of the server's message is checked, so the rest of its wording can
        // change.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("You already nudged Maria today"));
        // A refused nudge leaves the button enabled, unlike the successful one above.
        assertTrue("can try again", nudge.isClickable());
    }

    @Test
    public void deleteAfterTheAccessTokenExpiredRefreshesAndDeletes() {
        ReferralActivity team = openTeam(null);
        // Only the server forgets the token; the app still holds it and first learns of the expiry
        // from the delete request.
        PerkState.get().expire(AuthAPIRequestController.INSTANCE.getCurrentAuthenticatedSessionDetails(app).getAccessToken());
        ListView list = team.findViewById(R.id.referral_list);
        list.getChildAt(0).findViewById(R.id.custom_item_delete).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The delete was retried with the refreshed token and reached the server once.
        assertEquals(2, account.team.size());
    }

    @Test
    public void rowsWithoutATierOrWithAnUnreadablePercentageShowNoProgress() {
        // Rows are parsed straight from JSON, with no server. Ann has no tier. Bo's percentage
        // "n/a" is not a number, and bonus 2000 is expected to show as $2.
        List<Referrals> team = Arrays.asList(new Gson().fromJson("[{\"first_name\":\"Ann\"},"
                + "{\"first_name\":\"Bo\",\"tier\":{\"percentage\":\"n/a\",\"bonus\":2000}}]", Referrals[].class));
        // getView with a null convertView and a null parent inflates a new row each time.
        ReferralAdapter adapter = new ReferralAdapter(app, team);
        // With no tier, both the percentage and the bonus fall back to zero.
        assertEquals("0% towards earning $0", text(adapter.getView(0, null, null), R.id.custom_item_progress_status));
        assertEquals("0% towards earning $2", text(adapter.getView(1, null, null), R.id.custom_item_progress_status));
    }

    @Test
    public void teamScreenNeedsASignedInUser() {
        // Clears the session that signIn made, so the screen starts with no user.
        AuthAPIRequestController.INSTANCE.resetAuthenticationSession(app);
        ReferralActivity team = Robolectric.buildActivity(ReferralActivity.class).setup().get();
        // The screen finishes itself at once and tells the user, by toast, to sign in.
        assertTrue(team.isFinishing());
        assertEquals(app.getString(R.string.referral_sign_in), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeTutorialStatesTheMaximum() {
        // The team screen is loaded first. The tutorial is then started without an intent, unlike
        // in the portrait test, where the button starts it.
        openTeam(null);
        Activity tutorial = Robolectric.buildActivity(ReferralTutorialActivity.class).setup().get();
        waitFor(() -> text(tutorial, R.id.tutorial_txt5).length() > 0);
        assertEquals("Up to $20 per referral!", text(tutorial, R.id.tutorial_txt5));
        // The landscape layout replaces the per-tier lines with one sentence giving the maximum.
        assertEquals(View.GONE, tutorial.findViewById(R.id.tutorial_txt1).getVisibility());
    }
}
