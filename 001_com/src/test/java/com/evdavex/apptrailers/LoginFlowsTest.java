/*
 * Robolectric tests that drive the app's sign-up, sign-in, Facebook, birth date and gender, and
 * web page screens against a server StubServer starts once per class. Each test checks both the
 * screens and the accounts held in PerkState. Every test starts signed out. Helpers register
 * accounts directly in PerkState, sign in through the auth controller, and move from screen to
 * screen by taking the intent the previous activity started and building that activity with it.
 * Requests answer asynchronously, so the tests wait on conditions and idle the main looper where
 * the app posts work to it.
 */
package com.evdavex.apptrailers;

import static com.evdavex.apptrailers.MainStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.evdavex.apptrailers.Utils.PerkUtils;
import com.evdavex.apptrailers.api.PerkAPIController;
import com.evdavex.apptrailers.api.PerkFileManager;
import com.evdavex.apptrailers.fragments.HomeCarouselFragment;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;
import com.jalsafen.request.SignedOut;
import com.jalsafen.request.auth.AuthAPIRequestController;
import com.jalsafen.request.auth.AuthenticatedSession;
import com.jalsafen.request.model.Data;
import com.jalsafen.webview.PerkPageType;
import com.jalsafen.webview.PerkWebPageFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.UUID;

import stubserver.PerkState;
import stubserver.StubServer;

/** Sign up, sign in, Facebook, date of birth and gender, the Perk web pages. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowsTest {

    @Rule
    public final SignedOut signedOut = new SignedOut();

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /**
     * Clears any stored user before each test, so one test's sign-in never carries into the next.
     */
    @Before
    public void signedOut() {
        PerkUtils.logoutUser();
    }

    /**
     * Follows a signed-out tap on an offer page through the chooser and the sign-up screen. It
     * then checks the created account, the offer address that is opened, and the signed-in home
     * screen.
     */
    @Test
    public void signUpFromAHomeCarouselPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeCarouselFragment[] page = new HomeCarouselFragment[1];
        // The carousel fills in after its data loads, so the test waits for an offer page that has
        // a view and whose address holds the {aff_sub} placeholder.
        waitFor(() -> (page[0] = offerPage(main)) != null);
        page[0].getView().performClick();
        // Confirms the dialog the signed-out tap raised; its positive button makes the main
        // activity start the chooser.
        button(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        LoginChooserActivity chooser = next(main, LoginChooserActivity.class);

        // The chooser opens in log-in mode; its footer turns it to sign-up.
        chooser.findViewById(R.id.login_signup_tv).performClick();
        chooser.findViewById(R.id.ib_email_wrapper).performClick();
        SignupActivity signup = next(chooser, SignupActivity.class);
        EditText email = signup.findViewById(R.id.signup_username);
        TextView create = signup.findViewById(R.id.signup_create_account);
        email.setText("not-an-email");
        ((EditText) signup.findViewById(R.id.signup_password)).setText("secret123");
        signup.findViewById(R.id.signup_male).performClick();
        signup.findViewById(R.id.signup_date_wrapper).performClick();
        // Month is zero-based as in DatePickerDialog, so 4 is May; the account later shows
        // 1990-05-12.
        pickDate(signup, 1990, 4, 12);
        // Every field but the email is valid, so the button state here depends only on the email.
        assertFalse(create.isEnabled());

        String address = UUID.randomUUID() + "@mail.example";
        email.setText(address);
        // Switching between a valid and an invalid email shows the button follows every change of
        // the email text, not just the first.
        assertTrue(create.isEnabled());
        email.setText("not-an-email");
        assertFalse(create.isEnabled());
        email.setText(address);
        create.performClick();
        // Sign-up finishes asynchronously; the test waits until the user is stored and the success
        // dialog is showing.
        waitFor(() -> PerkFileManager.loadPerkUser() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        button(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // A further idle lets work posted after the dialog click run before the finishing checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(signup.isFinishing());
        assertTrue(chooser.isFinishing());

        // A login against PerkState with the password that was sent proves the account exists.
        PerkState.Account account = PerkState.get().login(address, "secret123");
        assertNotNull(account);
        assertEquals("male", account.gender);
        assertEquals("1990-05-12", account.birthday);
        // The screen name is the part of the email before the @.
        assertEquals(address.substring(0, address.indexOf('@')), account.screenName);

        // The page's tap goes on for the signed-in user; back home with the user's points.
        assertEquals("https://m.promo.example/offers/quiz-week?aff_sub=" + account.uuid,
                shadowOf(main).getNextStartedActivity().getDataString());
        // The sign-up screen starts the home screen; building MainActivity with that intent shows
        // what a signed-in user sees.
        Intent home = shadowOf(signup).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        MainActivity signedIn = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        TextView points = signedIn.findViewById(R.id.toolbar_points);
        // Waits for the toolbar to show the account's points, which load asynchronously.
        waitFor(() -> String.valueOf(account.points).equals(points.getText().toString()));
        assertEquals(View.VISIBLE, signedIn.findViewById(R.id.toolbar_currency).getVisibility());

        // Opened again, the screen has no gender or birth date picked.
        SignupActivity again = Robolectric.buildActivity(SignupActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.signup_username)).setText(address);
        ((EditText) again.findViewById(R.id.signup_password)).setText("secret123");
        // With only email and password filled in, creation stays disabled, so a new screen keeps
        // no gender or date from the earlier one.
        assertFalse(again.findViewById(R.id.signup_create_account).isEnabled());
    }

    /**
     * Signs in with email from the chooser, first with a wrong password and then with the right
     * one.
     */
    @Test
    public void signInWithEmailFromTheChooser() throws Exception {
        String address = account("male", "1985-01-02");
        LoginChooserActivity chooser = Robolectric.buildActivity(LoginChooserActivity.class).setup().get();
        chooser.findViewById(R.id.ib_email_wrapper).performClick();
        LoginActivity login = next(chooser, LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_username)).setText(address);
        EditText password = login.findViewById(R.id.login_password);

        password.setText("wrong-password");
        login.findViewById(R.id.ib_login).performClick();
        // A refused login shows this toast and leaves the user signed out.
        waitFor(() -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PerkUtils.isUserLoggedIn());

        password.setText("secret123");
        login.findViewById(R.id.ib_login).performClick();
        // Success closes the login screen and the chooser behind it.
        waitFor(login::isFinishing);
        assertTrue(chooser.isFinishing());
        assertEquals(address, PerkFileManager.loadPerkUser().getUser().getEmail());
        // Birthday and gender are known: nothing more is asked.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Checks that a user with no gender or birth date is sent to DobGenderActivity and that saving
     * updates the account on the server.
     */
    @Test
    public void aUserWithNoBirthdayIsAskedAndTheServerStoresIt() throws Exception {
        String address = account(null, null);
        signIn(address);
        // The check runs only after the user info arrives, so it sees the account's missing
        // fields.
        PerkUtils.GetUserInfo(new PerkUtils.GetUserInfoCallback() {
            @Override
            public void onGetUserInfo() {
                PerkUtils.checkUserDobAndGenderInfo();
            }
        });
        Intent[] asked = new Intent[1];
        // The app starts the screen from the application context, so the intent is taken from the
        // application's shadow.
        waitFor(() -> (asked[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        DobGenderActivity screen = Robolectric.buildActivity(DobGenderActivity.class, asked[0]).setup().get();
        assertEquals(DobGenderActivity.class.getName(), asked[0].getComponent().getClassName());
        TextView save = screen.findViewById(R.id.dobgender_save);
        screen.findViewById(R.id.dobgender_female).performClick();
        // A gender alone is not enough; save stays disabled until a date is picked.
        assertFalse(save.isEnabled());
        screen.findViewById(R.id.dobgender_date).performClick();
        // Month 11 is December, stored as 1992-12-31.
        pickDate(screen, 1992, 11, 31);
        save.performClick();
        waitFor(screen::isFinishing);

        PerkState.Account account = PerkState.get().login(address, "secret123");
        assertEquals("female", account.gender);
        assertEquals("1992-12-31", account.birthday);
        // The stored user follows the server: asking again opens nothing.
        PerkUtils.checkUserDobAndGenderInfo();
        // After saving, the stored user has both fields, so the check starts nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Sends a birth date exactly 12 years back straight through the API controller, and expects
     * the server's refusal message with the account's birthday left null.
     */
    @Test
    public void theServerRefusesTheBirthdayOfSomeoneUnder13() throws Exception {
        String address = account(null, null);
        signIn(address);
        String[] message = new String[1];
        PerkAPIController.INSTANCE.putUpdateUserInfo(RuntimeEnvironment.getApplication(), "female",
                LocalDate.now().minusYears(12).toString(), new OnRequestFinishedListener<Data>() {
                    @Override
                    public void onSuccess(Data data, String m) {
                        message[0] = "updated";
                    }

                    @Override
                    public void onFailure(ErrorType type, PerkResponse<Data> response) {
                        message[0] = response.getMessage();
                    }
                });
        waitFor(() -> message[0] != null);
        assertEquals("Please enter a valid gender and date of birth", message[0]);
        assertNull(PerkState.get().login(address, "secret123").birthday);
    }

    /**
     * Opens WebViewPerkActivity for every page type and checks that each load carries the
     * session's access token. It then calls the bridge's logOut the way the page would.
     */
    @Test
    public void perkWebPagesCarryTheTokenAndThePageCanLogOut() throws Exception {
        signIn(account("female", "1980-03-04"));
        // The token of the session signIn created; each loaded address must end with it as the
        // only query parameter.
        String token = AuthAPIRequestController.INSTANCE
                .getCurrentAuthenticatedSessionDetails(RuntimeEnvironment.getApplication()).getAccessToken();
        WebViewPerkActivity page = null;
        WebView web = null;
        for (PerkPageType type : PerkPageType.values()) {
            // The activity reads the page type from this static field, so it is set before each
            // build.
            WebViewPerkActivity.sPageType = type;
            page = Robolectric.buildActivity(WebViewPerkActivity.class).setup().get();
            // The fragment's view is the WebView itself, found under the tag the activity uses.
            web = (WebView) page.getSupportFragmentManager()
                    .findFragmentByTag("com_jalsafen_web_view_perkwebview").getView();
            assertEquals("https://acme.example" + type.getPath() + "?access_token=" + token,
                    shadowOf(web).getLastLoadedUrl());
        }

        // The page's own call, through the fragment's JavaScript interface.
        ((PerkWebPageFragment.PerkAppInterface) shadowOf(web).getJavascriptInterface("PerkApp")).logOut();
        // The bridge posts its broadcast to the main looper; idling delivers it, after which the
        // activity is finishing and the user is logged out.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        assertFalse(PerkUtils.isUserLoggedIn());
    }

    /**
     * Starts the Facebook login from the chooser and feeds back a token result the way
     * FacebookActivity returns one. It then checks the user is signed in to the server's account
     * for that token.
     */
    @Test
    public void facebookStartsTheSdkLoginAndSignsInWithItsToken() throws Exception {
        LoginChooserActivity chooser = Robolectric.buildActivity(LoginChooserActivity.class).setup().get();
        chooser.findViewById(R.id.ib_fb_wrapper).performClick();
        // The chooser starts the SDK's activity for a result; both its class and its request code
        // are checked.
        ShadowActivity.IntentForResult started = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(64206, started.requestCode);

        // The SDK's answer as FacebookActivity hands it back; the Graph request finds no Facebook
        // server here, so the code goes on with the token alone.
        String fbToken = "fb-" + UUID.randomUUID();
        // Gets the login request the SDK put in the intent, using key names read from
        // LoginFragment.
        Object request = started.intent.getBundleExtra(constant("REQUEST_KEY")).get(constant("EXTRA_REQUEST"));
        AccessToken token = new AccessToken(fbToken, FacebookSdk.getApplicationId(), "1001",
                Arrays.asList("email", "public_profile"), null, AccessTokenSource.WEB_VIEW, null, null, null);
        // createTokenResult is not public, so reflection builds the same result object the SDK
        // would.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        Bundle result = new Bundle();
        // Packed under the SDK's result key, so the chooser's onActivityResult passes it to the
        // SDK as an ordinary login result.
        result.putParcelable(constant("RESULT_KEY"), (android.os.Parcelable) tokenResult.invoke(null, request, token));
        chooser.onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent().putExtras(result));

        waitFor(chooser::isFinishing);
        // The server links the Facebook token to an account of its own; the stored user must carry
        // that account's uuid.
        assertEquals(PerkState.get().providerAccount("facebook", fbToken).uuid,
                PerkFileManager.loadPerkUser().getUser().getUuid());
    }

    /**
     * Returns null until such a fragment has been added and has a view, which lets it serve as a
     * waitFor condition.
     */
    private static HomeCarouselFragment offerPage(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeCarouselFragment && f.getView() != null
                    && f.getArguments().getString("DEST_URL").contains("{aff_sub}")) {
                return (HomeCarouselFragment) f;
            }
        }
        return null;
    }

    /**
     * Registers a fresh random address with password secret123; a null gender or birthday gives an
     * account that lacks that field.
     */
    private static String account(String gender, String birthday) {
        String address = UUID.randomUUID() + "@mail.example";
        PerkState.Account a = PerkState.get().register(address, "secret123");
        synchronized (PerkState.get()) {
            a.gender = gender;
            a.birthday = birthday;
        }
        return address;
    }

    /**
     * Signs in through the auth controller. Both callbacks end the wait, and the assertion that
     * follows decides whether sign-in worked.
     */
    private static void signIn(String address) throws Exception {
        boolean[] done = new boolean[1];
        AuthAPIRequestController.INSTANCE.authenticateWithEmail(RuntimeEnvironment.getApplication(), address,
                "secret123", new OnRequestFinishedListener<AuthenticatedSession>() {
                    @Override
                    public void onSuccess(AuthenticatedSession data, String message) {
                        done[0] = true;
                    }

                    @Override
                    public void onFailure(ErrorType type, PerkResponse<AuthenticatedSession> response) {
                        done[0] = true;
                    }
                });
        waitFor(() -> done[0]);
        assertTrue(PerkUtils.isUserLoggedIn());
    }

    /**
     * Reads a private static String constant of the SDK's LoginFragment by name; these give the
     * bundle keys its login intent and result use.
     */
    private static String constant(String name) throws Exception {
        Field f = Class.forName("com.facebook.login.LoginFragment").getDeclaredField(name);
        f.setAccessible(true);
        return (String) f.get(null);
    }

    /**
     * Takes the next activity started from the given one, asserts its class, and builds it with
     * that intent so its extras reach it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Clicks a dialog button, then idles the main looper so whatever the click posted has run.
     */
    private static void button(android.app.Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickDate(AppCompatActivity activity, int year, int month, int day) {
        // Idles first so the DatePicker fragment the click showed has been added.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("DatePicker");
        DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) f).getDialog();
        // Sets the date and confirms it; the idle that follows lets the screen apply it.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
