/*
 * Runs the PerkAPIController singleton against the StubServer under Robolectric, with a fresh
 * Answer for each call. The test blocks on awaitSuccess when the reply should succeed, or on await
 * when it should fail, then reads data, message, error or response. Results feed later calls: the
 * menu's first playlist id drives the playlist pages, and the token from Answer.signUp goes both
 * into the answer hash and into the scoring post. The server starts once for the class, and the
 * network test restarts it in finally.
 */
package com.evdavex.apptrailers.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalsafen.request.Answer;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.SignedOut;
import com.jalsafen.request.model.Data;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** PerkAPIController's calls against the rewards and media APIs. */
@RunWith(RobolectricTestRunner.class)
public class PerkAPIControllerTest {

    /**
     * JUnit applies this rule around every test method. The question test's first assertion
     * expects a hash with no token in front, so each test must begin without an account left over
     * from another.
     */
    @Rule
    public final SignedOut signedOut = new SignedOut();

    private final PerkAPIController api = PerkAPIController.INSTANCE;
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /**
     * Gives the lowercase SHA-1 of the UTF-8 text as 40 hex digits. BigInteger(1, d) reads the
     * digest as a positive number, and %040x restores the leading zeros it would drop, so a digest
     * starting with byte 0x0a still yields a string starting with 0a.
     */
    private static String sha1(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%040x", new BigInteger(1, d));
    }

    @Test
    public void videosComeByChannelPlaylistPageAndId() throws Exception {
        Answer<ChannelData> menu = new Answer<>();
        api.getGetWatchVideosMenuItems(context, menu);
        List<ChannelData.Playlist> playlists = menu.awaitSuccess().data.getPlaylists();
        assertEquals("New Trailers", playlists.get(0).getName());

        Answer<PlaylistData> page1 = new Answer<>();
        // The first argument after the playlist id stays at 2. With 0 the reply holds two videos;
        // with 4 it holds only v-1005, which fits two videos taken from position 4 of a playlist
        // that has v-1001 at position 0.
        api.getPlaylistVideos(context, playlists.get(0).getId(), "2", "0", page1);
        List<PlaylistData.Video> videos = page1.awaitSuccess().data.getVideos();
        assertEquals(2, videos.size());
        assertEquals("The Quiet Harbor", videos.get(1).getTitle());
        assertTrue(videos.get(0).getThumbnails().getTablet().endsWith("/v-1001.png"));
        Answer<PlaylistData> last = new Answer<>();
        api.getPlaylistVideos(context, playlists.get(0).getId(), "2", "4", last);
        assertEquals("v-1005", last.awaitSuccess().data.getVideos().get(0).getId());
        assertEquals(1, last.data.getVideos().size());

        Answer<PlaylistData> carousel = new Answer<>();
        api.getGetCarouselVideos(context, carousel);
        assertEquals(3, carousel.awaitSuccess().data.getVideos().size());

        Answer<VideoData> details = new Answer<>();
        api.getVideoDetailsFromID(context, "v-1002", details);
        VideoData.Video video = details.awaitSuccess().data.getVideo();
        assertTrue(video.getResolutions().getTablet().endsWith("/v-1002.mp4"));
        assertTrue(video.getNielsen());
        Answer<VideoData> missing = new Answer<>();
        api.getVideoDetailsFromID(context, "v-0", missing);
        // An unknown id fails as SERVER_ERROR, yet the server's reply is still parsed into
        // response and carries its message.
        assertEquals(ErrorType.SERVER_ERROR, missing.await().error);
        assertEquals("This video is no longer available", missing.response.getMessage());
    }

    @Test
    public void questionsHashTheCorrectAnswerAndAnswersScore() throws Exception {
        Answer<QuestionsData> loggedOut = new Answer<>();
        api.getGetQuestions(context, "785", "2", loggedOut);
        List<QuestionsData.Question> questions = loggedOut.awaitSuccess().data.getQuestions();
        assertEquals(2, questions.size());
        // Without a sign-in, the correct field is the SHA-1 of the answer id alone ("" + 12 turns
        // 12 into "12"). Signed in, as below, the token is put in front of the id before hashing,
        // so checking a pick needs that token.
        assertEquals(sha1("" + 12), questions.get(0).getCorrect());

        String token = Answer.signUp(context).getAccessToken();
        Answer<QuestionsData> loggedIn = new Answer<>();
        api.getGetQuestions(context, "785", "3", loggedIn);
        QuestionsData batch = loggedIn.awaitSuccess().data;
        assertEquals(sha1(token + 12), batch.getQuestions().get(0).getCorrect());
        assertTrue(batch.getQuestions().get(1).getIsBoolean());

        // Two right (q-1: 12, q-3: 32), one wrong (q-2: 22), at 5 points each.
        JSONArray answers = new JSONArray();
        String[][] picks = {{"q-1", "12"}, {"q-2", "22"}, {"q-3", "32"}};
        for (String[] p : picks) {
            answers.put(new JSONObject().put("question_id", p[0]).put("answer_id", p[1]));
        }
        Map<String, String> fields = new HashMap<>();
        // The answers field is JSON text with the array wrapped in an object under answers, not
        // the bare array.
        fields.put("answers", new JSONObject().put("answers", answers).toString());
        fields.put("access_token", token);
        fields.put("batch_id", batch.getBatchId());
        fields.put("category_id", "785");
        Answer<PostAnswersModel> scored = new Answer<>();
        api.postAnswers(context, fields, scored);
        assertEquals(10, scored.awaitSuccess().data.getTotalPointsAwarded());
        Answer<PostAnswersModel> again = new Answer<>();
        // Posting the same fields a second time fails as SERVER_ERROR, so a batch is scored once.
        api.postAnswers(context, fields, again);
        assertEquals(ErrorType.SERVER_ERROR, again.await().error);

        Answer<PerkUser> user = new Answer<>();
        api.getPerkUser(context, user);
        // The new account's balance equals the 10 points just awarded, so it held none before.
        assertEquals(10, user.awaitSuccess().data.getUser().getAvailablePerkPoints());
    }

    @Test
    public void adViewAwardsPointsOncePerVideo() throws Exception {
        Answer.signUp(context);
        Answer<PerkAdView> first = new Answer<>();
        api.perkAdView(context, "1", "1", "v-1003", first);
        assertEquals(Integer.valueOf(3), first.awaitSuccess().data.getAmount());
        // The success text arrives on the Answer's message, not inside the data.
        assertEquals("You earned 3 points!", first.message);
        // PerkAdView may come without data (@NullableData): a repeated view succeeds with none.
        Answer<PerkAdView> again = new Answer<>();
        api.perkAdView(context, "1", "0", "v-1003", again);
        assertNull(again.awaitSuccess().data);
        // With no message, the Answer holds an empty string rather than null.
        assertEquals("", again.message);
    }

    @Test
    public void waterfallsArePerPlacement() throws Exception {
        Answer<V3AdsWaterfall> videos = new Answer<>();
        // The placement name picks the waterfall; the SDK list is checked in the order the server
        // returns it.
        api.getV3AdsWaterfall(context, "between_videos", videos);
        List<V3AdsWaterfall.Sdk> sdks = videos.awaitSuccess().data.getWaterfall().getSdks();
        assertEquals("obrorix_combre", sdks.get(0).getName());
        assertEquals("hyprmx", sdks.get(1).getName());

        Answer<V3AdsWaterfall> banner = new Answer<>();
        api.getV3AdsWaterfall(context, "quiz_banner", banner);
        assertEquals("flurry-quiz-banner", banner.awaitSuccess().data.getWaterfall().getSdks().get(0).getUnitId());

        Answer<V3AdsWaterfall> unknown = new Answer<>();
        api.getV3AdsWaterfall(context, "nowhere", unknown);
        // An unknown placement fails as SERVER_ERROR rather than returning an empty waterfall.
        assertEquals(ErrorType.SERVER_ERROR, unknown.await().error);
    }

    @Test
    public void appTrailersAccountIsCheckedAndConvertedOnce() throws Exception {
        Answer<AppTrailersAccountExist> none = new Answer<>();
        api.getAppTrailersAccountExists(context, "nobody", none);
        // An unknown id still succeeds, with exists false; a suspended legacy account is reported
        // through a flag of its own.
        assertFalse(none.awaitSuccess().data.getExists());
        Answer<AppTrailersAccountExist> suspended = new Answer<>();
        api.getAppTrailersAccountExists(context, "legacy-uuid-2", suspended);
        assertTrue(suspended.awaitSuccess().data.getSuspended());

        // Conversion is done for a signed-in account, so one is created first.
        Answer.signUp(context);
        Answer<Data> converted = new Answer<>();
        api.appTrailersToPerkPointConvertion(context, "legacy-uuid-1", converted);
        assertEquals("You received 120 Perk points!", converted.awaitSuccess().message);
        Answer<Data> twice = new Answer<>();
        api.appTrailersToPerkPointConvertion(context, "legacy-uuid-1", twice);
        // Converting the same legacy id again fails, so await is used instead of awaitSuccess and
        // the reason is read from response.
        assertEquals("These points were already converted", twice.await().response.getMessage());
    }

    @Test
    public void networkDownGivesNetworkError() throws Exception {
        // After the shutdown, requests fail before any reply arrives; restarting in finally keeps
        // the other tests working in whatever order they run.
        StubServer.shutdown();
        try {
            Answer<ChannelData> a = new Answer<>();
            api.getGetWatchVideosMenuItems(context, a);
            assertEquals(ErrorType.NETWORK_ERROR, a.await().error);
            // With no reply at all, response stays null, unlike the SERVER_ERROR cases where it
            // carries the server's message.
            assertNull(a.response);
        } finally {
            StubServer.start();
        }
    }
}
