/*
 * Checks how APIRequestFacade signs requests and puts the session's token in place of the
 * placeholder. It also checks what happens when the token has expired: the token is refreshed, the
 * refreshed session is kept, and the request is retried. Most tests run the app's own API calls
 * and await them with Answer. One sends raw OkHttp requests to test the server's signature check
 * by itself. Other tests cover a synchronous call, a refresh asked for from inside a refresh
 * listener, a refresh that fails, and a request made with no session.
 */
package com.jalsafen.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evdavex.apptrailers.MainStartTest;
import com.evdavex.apptrailers.api.PerkAPI;
import com.evdavex.apptrailers.api.PerkAPIController;
import com.evdavex.apptrailers.api.PerkUser;
import com.evdavex.apptrailers.api.UserNotifications;
import com.jalsafen.request.auth.AuthAPIRequestController;
import com.jalsafen.request.auth.AuthTokenProvider;
import com.jalsafen.request.auth.AuthenticatedSession;
import com.jalsafen.request.util.storage.PreferenceStorage;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.PerkState;
import stubserver.StubServer;

/** Requests signed by APIRequestFacade, the access token placeholder, and the refresh of an expired token. */
@RunWith(RobolectricTestRunner.class)
public class SignedRequestTest {

    @Rule
    public final SignedOut signedOut = new SignedOut();

    /**
     * Endpoint on the stub server that the raw-client test calls directly.
     */
    private static final String GEO = "https://api-v2.rewards.example/v1/geo.json";
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /**
     * Awaits without checking for success, so each caller asserts on error itself.
     */
    private Answer<PerkUser> perkUser() throws InterruptedException {
        Answer<PerkUser> a = new Answer<>();
        PerkAPIController.INSTANCE.getPerkUser(context, a);
        return a.await();
    }

    @Test
    public void signedRequestReachesApiWithRealToken() throws Exception {
        AuthenticatedSession session = Answer.signUp(context);
        Answer<PerkUser> a = perkUser();
        assertEquals(null, a.error);
        // The server found the user by the real token in the path and accepted the signature.
        assertEquals("Sam", a.data.getUser().getScreenName());
        assertEquals(0, PerkState.get().tokenState(session.getAccessToken()));
    }

    @Test
    public void serverChecksSignatureOfExactQuery() throws Exception {
        // A new client with none of the app's setup, so the only headers sent are the ones the
        // test adds.
        OkHttpClient client = new OkHttpClient();
        // The signature is made for the exact query string timestamp=1.
        String signature = AuthTokenProvider.INSTANCE.createAuthorization(context, "timestamp=1");
        try (Response r = client.newCall(new Request.Builder().url(GEO + "?timestamp=1")
                .header("Authorization", signature).build()).execute()) {
            assertEquals(200, r.code());
        }
        // The same signature with a different query is refused with 403, so the server signs the
        // query's exact text.
        try (Response r = client.newCall(new Request.Builder().url(GEO + "?timestamp=2")
                .header("Authorization", signature).build()).execute()) {
            assertEquals(403, r.code());
            assertTrue(r.body().string().contains("Invalid request signature"));
        }
        // A request with no Authorization header is refused as well.
        try (Response r = client.newCall(new Request.Builder().url(GEO + "?timestamp=1").build()).execute()) {
            assertEquals(403, r.code());
        }
    }

    @Test
    public void expiredTokenIsRefreshedOnceAndAnswered() throws Exception {
        AuthenticatedSession session = Answer.signUp(context);
        // Only the server expires the token, so the app finds out from the refusal of its next
        // request.
        PerkState.get().expire(session.getAccessToken());

        Answer<PerkUser> a = perkUser();
        assertEquals(null, a.error);
        String refreshed = AuthAPIRequestController.INSTANCE.getCurrentAuthenticatedSessionDetails(context).getAccessToken();
        assertNotEquals(session.getAccessToken(), refreshed);
        // The refresh changes only the access token; the refresh token stays the same.
        assertEquals(session.getRefreshToken(),
                AuthAPIRequestController.INSTANCE.getCurrentAuthenticatedSessionDetails(context).getRefreshToken());

        // The refreshed session is kept: the next request needs no refresh.
        assertEquals(null, perkUser().error);
        assertEquals(refreshed, AuthAPIRequestController.INSTANCE.getCurrentAuthenticatedSessionDetails(context).getAccessToken());
    }

    @Test
    public void syncRequestRetriesWithRefreshedToken() throws Exception {
        AuthenticatedSession session = Answer.signUp(context);
        PerkState.get().expire(session.getAccessToken());
        // Builds the API interface through the facade, so calls go through its signing and refresh
        // handling.
        PerkAPI api = APIRequestFacade.INSTANCE.create("https://api-v2.rewards.example").create(PerkAPI.class);
        // The placeholder stands in the path until the facade puts the real token there.
        // executeSync runs the call on the test thread, retries included.
        PerkUser user = api.getPerkUser(AuthRequestHelper.ACCESS_TOKEN_PLACEHOLDER).executeSync(context);
        assertEquals("Sam", user.getUser().getScreenName());
        // The refreshed session is kept.
        assertNotEquals(session.getAccessToken(),
                AuthAPIRequestController.INSTANCE.getCurrentAuthenticatedSessionDetails(context).getAccessToken());
    }

    @Test
    public void aRefreshAskedForByAWaitingListenerIsAnswered() throws Exception {
        Answer.signUp(context);
        // Filled by the again listener, once for each refresh it is told of.
        final List<AuthenticatedSession> answers = new ArrayList<>();
        final AuthAPIRequestController.OnAuthenticatedSessionRefreshedListener again =
                new AuthAPIRequestController.OnAuthenticatedSessionRefreshedListener() {
                    @Override
                    public void onAuthenticationSessionRefreshed(AuthenticatedSession session) {
                        answers.add(session);
                    }
                };
        // From inside the refresh callback, this listener asks for another refresh.
        AuthAPIRequestController.OnAuthenticatedSessionRefreshedListener waiting =
                new AuthAPIRequestController.OnAuthenticatedSessionRefreshedListener() {
                    @Override
                    public void onAuthenticationSessionRefreshed(AuthenticatedSession session) {
                        AuthAPIRequestController.INSTANCE.refreshAuthenticationSession(context, again);
                    }
                };
        AuthAPIRequestController.INSTANCE.refreshAuthenticationSession(context, again);
        // The second call comes before the first refresh is answered, so waiting is told of that
        // same refresh. Its own call must then start a new refresh, or answers would never reach
        // two.
        AuthAPIRequestController.INSTANCE.refreshAuthenticationSession(context, waiting);
        MainStartTest.waitFor(() -> answers.size() == 2);
        // Different tokens show that two separate refreshes were made, not one result given twice.
        assertNotEquals(answers.get(0).getAccessToken(), answers.get(1).getAccessToken());
    }

    @Test
    public void failedRefreshGivesTheRequestsFailure() throws Exception {
        // Stores a session whose tokens the server does not know, so both the request and the
        // refresh are refused.
        PreferenceStorage.putString(context, "perk_token",
                "{\"access_token\":\"gone\",\"refresh_token\":\"gone\",\"token_type\":\"bearer\"}");
        Answer<PerkUser> a = perkUser();
        assertEquals(ErrorType.SERVER_ERROR, a.error);
        assertEquals(401, a.response.getStatus());
        // The listener gets the original request's 401 and message, not a failure from the
        // refresh.
        assertEquals("Invalid access token", a.response.getMessage());
    }

    @Test
    public void tokenRequestWithoutSessionIsNotSent() throws Exception {
        Answer<UserNotifications> a = new Answer<>();
        PerkAPIController.INSTANCE.getHistory(context, a);
        // With no session, the request fails as UNEXPECTED_ERROR with no response, so nothing
        // reached the server.
        assertEquals(ErrorType.UNEXPECTED_ERROR, a.await().error);
        assertEquals(null, a.response);
    }
}
