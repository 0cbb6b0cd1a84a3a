/*
 * Checks email registration, email sign-in and provider-token sign-in through
 * AuthAPIRequestController against the stub server. Each request gets an Answer and is awaited
 * before its result is checked. Successful sign-ins are checked in the stored preferences and in
 * the server's state. Refusals are checked by their error type, HTTP status and server message.
 * The SignedOut rule makes every test start and end with no session.
 */
package com.jalsafen.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonParser;
import com.jalsafen.request.auth.AuthAPIRequestController;
import com.jalsafen.request.auth.AuthenticatedSession;
import com.jalsafen.request.model.Gender;
import com.jalsafen.request.util.DeviceInfoUtil;
import com.jalsafen.request.util.storage.PreferenceStorage;

import java.time.Duration;
import java.util.Date;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.PerkState;
import stubserver.StubServer;

/** Registration and sign-in through AuthAPIRequestController against the auth API. */
@RunWith(RobolectricTestRunner.class)
public class AuthFlowTest {

    /**
     * Clears the shared controller's session around each test, so a session stored by one test
     * never carries over to the next.
     */
    @Rule
    public final SignedOut signedOut = new SignedOut();

    /**
     * The controller is a singleton, so its state outlives each test instance.
     */
    private final AuthAPIRequestController auth = AuthAPIRequestController.INSTANCE;
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void registerThenSignInStoresSession() throws Exception {
        // A random address, so registration is never refused because the address is taken.
        String email = UUID.randomUUID() + "@mail.example";
        Answer<AuthenticatedSession> registered = new Answer<>();
        // This test passes the optional gender and date fields; other tests pass null.
        auth.registerWithEmail(context, email, "secret123", "Sam", Gender.FEMALE, new Date(0), registered);
        String firstToken = registered.awaitSuccess().data.getAccessToken();
        // Registering alone stores a session, with the token that registration returned.
        assertEquals(firstToken, auth.getCurrentAuthenticatedSessionDetails(context).getAccessToken());

        auth.resetAuthenticationSession(context);
        // After a reset no session is left, so the sign-in below must store its own.
        assertNull(auth.getCurrentAuthenticatedSessionDetails(context));
        Answer<AuthenticatedSession> signedIn = new Answer<>();
        auth.authenticateWithEmail(context, email, "secret123", signedIn);
        AuthenticatedSession session = signedIn.awaitSuccess().data;
        // Each sign-in is issued a new access token, not the one from registration.
        assertNotEquals(firstToken, session.getAccessToken());
        assertEquals("Welcome back!", signedIn.message);

        // Stored under "perk_token" (with its absolute expiry) and read back from there.
        String stored = PreferenceStorage.getString(context, "perk_token", null);
        // The stored value is JSON, and its access_token field matches the session that sign-in
        // returned.
        assertEquals(session.getAccessToken(),
                JsonParser.parseString(stored).getAsJsonObject().get("access_token").getAsString());
        // getExpiresAt is an absolute time in milliseconds, compared with the current clock.
        assertTrue(session.getExpiresAt() > System.currentTimeMillis());
        assertEquals(session.getRefreshToken(), auth.getCurrentAuthenticatedSessionDetails(context).getRefreshToken());

        // Signing in registered this device for the user's push notifications.
        String deviceId = JsonParser.parseString(DeviceInfoUtil.INSTANCE.getDeviceInfo(context))
                .getAsJsonObject().get("device_id").getAsString();
        // Polls up to 200 rounds, each idling the main looper and sleeping 20 ms, because the push
        // registration is sent after the sign-in answer arrives.
        for (int i = 0; i < 200; i++) {
            // Reads the map while holding the PerkState lock, as the final assertion does too.
            synchronized (PerkState.get()) {
                if (PerkState.get().pushDevices.containsKey(deviceId)) {
                    break;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        synchronized (PerkState.get()) {
            assertTrue(PerkState.get().pushDevices.containsKey(deviceId));
        }
    }

    @Test
    public void wrongPasswordFailsWithServerMessage() throws Exception {
        String email = UUID.randomUUID() + "@mail.example";
        Answer.signUp(context, email);
        // Signing out first means the null check below shows the failed sign-in stored nothing.
        auth.resetAuthenticationSession(context);
        Answer<AuthenticatedSession> a = new Answer<>();
        auth.authenticateWithEmail(context, email, "wrong-password", a);
        a.await();
        // A refusal from the server arrives as SERVER_ERROR, together with the response's status
        // and message.
        assertEquals(ErrorType.SERVER_ERROR, a.error);
        assertEquals("Invalid email or password", a.response.getMessage());
        assertEquals(401, a.response.getStatus());
        assertNull(auth.getCurrentAuthenticatedSessionDetails(context));
    }

    @Test
    public void registrationRefusalsKeepServerMessage() throws Exception {
        String email = UUID.randomUUID() + "@mail.example";
        Answer.signUp(context, email);

        Answer<AuthenticatedSession> taken = new Answer<>();
        // The same address in upper case is still refused as taken, so the server compares
        // addresses without regard to case.
        auth.registerWithEmail(context, email.toUpperCase(), "other123", "Ann", null, null, taken);
        taken.await();
        assertEquals(ErrorType.SERVER_ERROR, taken.error);
        assertEquals(409, taken.response.getStatus());
        assertEquals("This email address is already registered", taken.response.getMessage());

        Answer<AuthenticatedSession> shortPassword = new Answer<>();
        // The "x" prefix gives an unused address, so the short password is the only reason for the
        // refusal.
        auth.registerWithEmail(context, "x" + email, "123", "Ann", null, null, shortPassword);
        assertEquals("Password must be at least 6 characters", shortPassword.await().response.getMessage());
    }

    @Test
    public void facebookSignInMakesOneAccountPerToken() throws Exception {
        Answer<AuthenticatedSession> a = new Answer<>();
        auth.authenticateWithFacebook(context, "EAAG-token-42", "1700000000", a);
        AuthenticatedSession first = a.awaitSuccess().data;
        assertNotNull(first.getAccessToken());
        assertEquals(first.getAccessToken(), auth.getCurrentAuthenticatedSessionDetails(context).getAccessToken());
        Answer<AuthenticatedSession> again = new Answer<>();
        auth.authenticateWithFacebook(context, "EAAG-token-42", "1700000000", again);
        // The second sign-in with the same token maps to the very same account object on the
        // server, not to a new account.
        assertSame(PerkState.get().account(first.getAccessToken()),
                PerkState.get().account(again.awaitSuccess().data.getAccessToken()));

        Answer<AuthenticatedSession> empty = new Answer<>();
        // An empty provider token is refused with the server's message.
        auth.authenticateWithFacebook(context, "", "1700000000", empty);
        assertEquals("Cannot sign in with this provider", empty.await().response.getMessage());
    }
}
