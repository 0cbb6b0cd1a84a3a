/*
 * Calls PerkAPIController methods that no screen makes and checks the replies and the stub
 * server's PerkState. Each call gets a new Answer, and awaitSuccess() waits for its result before
 * the test reads data or message. Sign-ups go through Answer.signUp before any calls that credit
 * or read a user.
 */
package com.evdavex.apptrailers.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;
import com.jalsafen.request.Answer;
import com.jalsafen.request.SignedOut;
import com.jalsafen.request.model.Data;

import okhttp3.ResponseBody;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.PerkState;
import stubserver.StubServer;

/** The Perk API calls that no screen makes, against the server's state. */
@RunWith(RobolectricTestRunner.class)
public class NoScreenCallsTest {

    @Rule
    public final SignedOut signedOut = new SignedOut();

    /**
     * The controller is a single shared instance.
     */
    private final PerkAPIController api = PerkAPIController.INSTANCE;
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /**
     * Reads the points from the user's XML. The 8 is the length of "<points>", so
     * "<points>500</points>" gives "500"; both tags must be present.
     */
    private String appTrailersPoints(String uuid) throws Exception {
        Answer<ResponseBody> a = new Answer<>();
        api.getAppTrailersUser(context, uuid, "ad-id", a);
        String xml = a.awaitSuccess().data.string();
        return xml.substring(xml.indexOf("<points>") + 8, xml.indexOf("</points>"));
    }

    /** An AppTrailers account's points become Perk points once, shown in history; geo. */
    @Test
    public void appTrailersPointsConvertIntoHistoryAndGeoComesFromTheDevice() throws Exception {
        // "legacy-uuid-3" is expected to exist on the server, not suspended and with 500 points.
        Answer<AppTrailersAccountExist> exists = new Answer<>();
        api.getAppTrailersAccountExists(context, "legacy-uuid-3", exists);
        assertTrue(exists.awaitSuccess().data.getExists());
        assertFalse(exists.data.getSuspended());
        assertEquals("500", appTrailersPoints("legacy-uuid-3"));

        // The signed-in user receives the converted points: the 500 AppTrailers points become 50
        // Perk points and the AppTrailers balance drops to "0".
        Answer.signUp(context);
        Answer<Data> converted = new Answer<>();
        api.appTrailersToPerkPointConvertion(context, "legacy-uuid-3", converted);
        assertEquals("You received 50 Perk points!", converted.awaitSuccess().message);
        assertEquals("0", appTrailersPoints("legacy-uuid-3"));

        Answer<UserNotifications> history = new Answer<>();
        api.getHistory(context, history);
        // The first notification in the history is the conversion just made.
        UserNotifications.Notification last = history.awaitSuccess().data.getNotifications().get(0);
        assertEquals("AppTrailers points converted", last.getMessage());
        assertEquals(50, last.getPoints());

        // The country comes from the device's locale (en_US here), sent with every request.
        Answer<PerkGeo> geo = new Answer<>();
        api.getGeo(context, geo);
        assertEquals("US", geo.awaitSuccess().data.getCountry());
    }

    /** Tutorial steps and onboarding award once each; lock-screen events are kept per user. */
    @Test
    public void tutorialAndOnboardingAwardOnceAndLockScreenEventsAreKept() throws Exception {
        Answer.signUp(context);
        Answer<Data> step = new Answer<>();
        api.awardPointsForTutorial(context, "com.evdavex.apptrailers", "device-1", "1", step);
        assertEquals("You earned 10 points!", step.awaitSuccess().message);
        Answer<Data> again = new Answer<>();
        // The same tutorial step posted again returns an empty message, so it earns nothing twice;
        // the history then holds just the two awards.
        api.awardPointsForTutorial(context, "com.evdavex.apptrailers", "device-1", "1", again);
        assertEquals("", again.awaitSuccess().message);
        Answer<Data> onBoard = new Answer<>();
        api.postAppOnBoard(context, onBoard);
        assertEquals("You earned 25 points!", onBoard.awaitSuccess().message);
        Answer<UserNotifications> history = new Answer<>();
        api.getHistory(context, history);
        assertEquals(2, history.awaitSuccess().data.getNotifications().size());

        Answer<LockScreenAdsWaterfall> waterfall = new Answer<>();
        api.getLockScreenAdsWaterfall(context, "lock_screen", waterfall);
        waterfall.awaitSuccess();
        Answer<PerkLockScreenEvent> event = new Answer<>();
        api.trackLockScreenEvents(context, "campaign-7", "0", "1", "1", "0", event);
        event.awaitSuccess();
        // The event just tracked is the last entry in the server's event list, and it keeps the
        // campaign id and the fill value.
        JsonObject kept = PerkState.get().events.get(PerkState.get().events.size() - 1);
        assertEquals("campaign-7", kept.get("campaign_id").getAsString());
        assertEquals("1", kept.get("fill").getAsString());
    }
}
