/*
 * Drives the quiz screen against the stub server. It opens QuestionsActivity by clicking an entry
 * on MainActivity, answers through the visible option buttons and checks the option colours, the
 * activities it starts, the dialogs it shows and the points the server credits. server() starts
 * the server once and fills ANSWERS from the question bank resource, and answer() uses that map to
 * tell the right option from a wrong one. Tests whose credit matters sign up first, through
 * signIn(), so the server account they return can be read afterwards.
 */
package com.evdavex.apptrailers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.evdavex.apptrailers.MainStartTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evdavex.apptrailers.Utils.PerkUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalsafen.request.Answer;
import com.jalsafen.request.SignedOut;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import stubserver.PerkState;
import stubserver.StubServer;

/** Trivia and the daily quiz (QuestionsActivity against the server). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QuizTest {

    /**
     * Expected background colours of the options: the tapped option gets RIGHT or WRONG, and the
     * correct option is also set to RIGHT; color() reads back the last colour set on the
     * background.
     */
    private static final int RIGHT = Color.parseColor("#09dc5f");
    private static final int WRONG = Color.parseColor("#e12728");
    /** Question text -> its right answer's text, from the server's question bank. */
    private static final Map<String, String> ANSWERS = new HashMap<>();

    @Rule
    public final SignedOut signedOut = new SignedOut();

    /**
     * Runs once before all tests of the class, so the server and the answer map are shared by
     * every test.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
        // The resource's "categories" object maps each category name to an array of question
        // objects.
        JsonObject categories = JsonParser.parseReader(new InputStreamReader(
                QuizTest.class.getResourceAsStream("/data/perk_questions.json"), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("categories");
        for (Map.Entry<String, JsonElement> category : categories.entrySet()) {
            for (JsonElement e : category.getValue().getAsJsonArray()) {
                JsonObject q = e.getAsJsonObject();
                for (JsonElement a : q.getAsJsonArray("answers")) {
                    // An answer is the right one when its "id" equals the question's "correct"
                    // value. The map is keyed by question text, so a text repeated in two
                    // categories keeps the answer seen last.
                    if (a.getAsJsonObject().get("id").getAsInt() == q.get("correct").getAsInt()) {
                        ANSWERS.put(q.get("question_text").getAsString(), a.getAsJsonObject().get("answer_text").getAsString());
                    }
                }
            }
        }
    }

    @Test
    public void dailyQuizSignedInPostsTheAnswersAndShowsTheServersPointsOncePerDay() throws Exception {
        // Signing in first lets the server credit the result, and the returned account is read
        // after the quiz ends.
        PerkState.Account account = signIn();
        QuestionsActivity quiz = quiz("Daily Quiz");
        // Ten questions are answered: i from 0 to 6 taps the right option, so seven right, and i
        // from 7 to 9 taps a wrong one. The test expects 35 points for this run, both on the
        // account and in the completion intent's extra.
        for (int i = 0; i < 10; i++) {
            answer(quiz, i < 7);
        }
        // The completion screen is started by the quiz activity itself, so that activity's started
        // intents are polled.
        Intent completed = waitForStarted(quiz);
        assertEquals(DailyQuizCompletedActivity.class.getName(), completed.getComponent().getClassName());
        assertEquals(35, account.points);
        assertEquals(35, completed.getIntExtra("nEarnedPoints", -1));
        // The daily quiz never asks for a rating, even after seven right in a row.
        assertEquals(0, PerkUtils.getAppRatingPromptCount());

        // The completion screen is built from the very intent the quiz started, so it shows the
        // extra the quiz passed.
        Activity done = Robolectric.buildActivity(DailyQuizCompletedActivity.class, completed).setup().get();
        assertEquals("You earned 35 points", ((TextView) done.findViewById(R.id.dailyquiz_points)).getText().toString());
        done.findViewById(R.id.dailyquiz_close).performClick();
        assertTrue(done.isFinishing());
        // Feeding the completion result back to the quiz is what makes the quiz finish.
        shadowOf(quiz).receiveResult(completed, Activity.RESULT_OK, null);
        assertTrue(quiz.isFinishing());

        // start() is used rather than quiz(), because a second play on the same day shows a dialog
        // instead of a first question to wait for.
        start("Daily Quiz");
        waitFor(() -> dialogTitle().equals("Play Again Tomorrow!"));
    }

    @Test
    public void dailyQuizSignedOutIsNotCreditedAndShowsNoPoints() throws Exception {
        // With no sign-in the quiz still reaches the completion screen after ten right answers,
        // but the extra carries 0 points.
        QuestionsActivity quiz = quiz("Daily Quiz");
        for (int i = 0; i < 10; i++) {
            answer(quiz, true);
        }
        Intent completed = waitForStarted(quiz);
        assertEquals(0, completed.getIntExtra("nEarnedPoints", -1));
    }

    @Test
    public void gamesTriviaSignedOutPlaysARoundThenTheAdThenANewRound() throws Exception {
        QuestionsActivity quiz = quiz("Games & Apps");
        // Kept so that the question after the ad can be shown to differ from it.
        String first = quiz.questionText.getText().toString();
        for (int i = 0; i < 5; i++) {
            answer(quiz, true);
        }
        // Five right in a round of five ask for a rating.
        Intent rating = waitForStarted(RuntimeEnvironment.getApplication());
        assertEquals(AppRatingActivity.class.getName(), rating.getComponent().getClassName());
        assertEquals(1, PerkUtils.getAppRatingPromptCount());

        // The between-quizzes ad runs, then a new round of five other questions.
        waitFor(() -> quiz.answerButton[0].isClickable());
        assertEquals("trivia_game", PerkUtils.m_strCombrePlacementName);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.adContainerLayout).getVisibility());
        assertNotEquals(first, quiz.questionText.getText().toString());
        // A wrong answer in trivia does not end the screen.
        answer(quiz, false);
        assertFalse(quiz.isFinishing());
    }

    @Test
    public void givingUpAsksAndClosesTheQuizWithoutPosting() throws Exception {
        PerkState.Account account = signIn();
        QuestionsActivity quiz = quiz("Daily Quiz");
        answer(quiz, true);
        // Back during a quiz asks for confirmation instead of leaving.
        quiz.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Giving Up?", dialogTitle());
        // The negative button keeps the quiz open; idling the main looper runs whatever the click
        // posted before isFinishing is checked.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(quiz.isFinishing());
        quiz.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(quiz.isFinishing());

        // Nothing was posted: no points, and today's daily quiz is still there.
        assertEquals(0, account.points);
        // Today's quiz opens with clickable answers again rather than with the "Play Again
        // Tomorrow!" dialog, which shows that the abandoned quiz was not posted.
        assertEquals(View.VISIBLE, quiz("Daily Quiz").answerButton[0].getVisibility());
    }

    @Test
    public void theRatingPromptOpensFeedbackOrCloses() throws Exception {
        // The prompt is shown directly, without playing a round.
        PerkUtils.showAppRatingPrompt_before_action();
        Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity rating = Robolectric.buildActivity(AppRatingActivity.class, prompt).setup().get();
        rating.findViewById(R.id.btnNeedWork).performClick();
        Intent feedback = shadowOf(rating).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("http://support.example/anonymous_requests/new", feedback.getStringExtra("url"));
        // The feedback address must answer HTTP 200 in the test environment.
        assertEquals(200, ((HttpURLConnection) new URL(feedback.getStringExtra("url")).openConnection()).getResponseCode());
        assertFalse(rating.isFinishing());
        rating.findViewById(R.id.btnClose).performClick();
        assertTrue(rating.isFinishing());
    }

    /** Opens the quiz through its entry on the home screen and waits for its first question. */
    private static QuestionsActivity quiz(String entry) throws Exception {
        // answerButton may still be null right after setup, so the wait checks for null before it
        // reads the first button.
        QuestionsActivity quiz = start(entry);
        waitFor(() -> quiz.answerButton != null && quiz.answerButton[0].isClickable());
        return quiz;
    }

    private static QuestionsActivity start(String entry) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Every home entry is taken as a TextView; each child whose text equals the entry name is
        // clicked.
        for (int i = 0; i < main.mEntries.getChildCount(); i++) {
            if (((TextView) main.mEntries.getChildAt(i)).getText().toString().equals(entry)) {
                main.mEntries.getChildAt(i).performClick();
            }
        }
        // The intent started by the click is used to build the quiz screen, so the screen gets the
        // same extras the home screen gave it.
        return Robolectric.buildActivity(QuestionsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Taps the right (or a wrong) answer, checks the colours, then taps the screen to go on. */
    private static void answer(QuestionsActivity quiz, boolean right) throws Exception {
        // The options are clickable only once a question is ready to be answered.
        waitFor(() -> quiz.answerButton[0].isClickable());
        // Every question shown must be in the bank; otherwise rightText is null, no option matches
        // and correct stays null.
        String rightText = ANSWERS.get(quiz.questionText.getText().toString());
        TextView correct = null;
        TextView wrong = null;
        // Hidden options are skipped. Among the visible ones the last option that does not match
        // becomes the wrong one to tap.
        for (TextView option : quiz.answerButton) {
            if (option.getVisibility() == View.VISIBLE && option.getText().toString().equals(rightText)) {
                correct = option;
            } else if (option.getVisibility() == View.VISIBLE) {
                wrong = option;
            }
        }
        TextView tapped = right ? correct : wrong;
        tapped.performClick();
        // The tapped option turns green or red, and the correct option is green in both cases.
        assertEquals(right ? RIGHT : WRONG, color(tapped));
        assertEquals(RIGHT, color(correct));
        quiz.onUserInteraction();
    }

    /** The colour last given to the option's background. */
    private static int color(TextView option) {
        // The option backgrounds are expected to be GradientDrawables; the shadow reports the
        // colour last set on one.
        return shadowOf((GradientDrawable) option.getBackground()).getLastSetColor();
    }

    private static Intent waitForStarted(ContextWrapper context) throws Exception {
        // The one-element array lets the lambda store the intent it polled, because a local
        // captured by a lambda cannot be reassigned. Each poll takes an intent off the queue, so
        // the returned intent is no longer there for later reads.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(context).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String dialogTitle() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Returns an empty string when there is no dialog or it is not showing, so polling
        // conditions can call equals on the result without a null check.
        return dialog == null || !dialog.isShowing() ? "" : String.valueOf(shadowOf(dialog).getTitle());
    }

    /** Signs up a new user through the app's auth client. */
    private static PerkState.Account signIn() throws Exception {
        // The access token from the sign-up is used to find the matching account in the server's
        // state.
        return PerkState.get().account(Answer.signUp(RuntimeEnvironment.getApplication()).getAccessToken());
    }
}
