/*
 * Runs a trivia round for the category id passed in the intent, and shows a native banner ad
 * beside it. Questions are fetched, then shown one at a time: setQuestion fills up to four answer
 * slots, a tap is graded in updateAnswerUI, and after a 1.5 s pause (or any touch) hideQnData
 * fades the screen out, and the end of that fade calls loadNext. Each tap is recorded in the
 * answers array. After the last question a video ad is picked from a server waterfall. Then a
 * daily quiz posts its answers and opens a completion screen, while any other category starts a
 * new round in this activity. m_nIndex, questionsList, listAnswers and answerButton are shared by
 * all these steps, and a broadcast with the finish action closes the screen.
 */
package com.evdavex.apptrailers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdavex.apptrailers.Utils.PerkUtils;
import com.evdavex.apptrailers.api.PerkAPIController;
import com.evdavex.apptrailers.api.PerkFileManager;
import com.evdavex.apptrailers.api.PostAnswersModel;
import com.evdavex.apptrailers.api.QuestionsData;
import com.evdavex.apptrailers.api.V3AdsWaterfall;
import com.obrorix.CommercialBreakSDK;
import com.obrorix.CommercialBreakSDKVideoCallback;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeListener;
import com.hyprmx.android.sdk.consent.ConsentStatus;
import com.hyprmx.android.sdk.core.HyprMX;
import com.hyprmx.android.sdk.core.HyprMXErrors;
import com.hyprmx.android.sdk.core.HyprMXIf;
import com.hyprmx.android.sdk.placement.Placement;
import com.hyprmx.android.sdk.placement.PlacementListener;
import com.onesignal.OneSignal;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;
import com.jalsafen.request.auth.AuthAPIRequestController;
import com.jalsafen.request.auth.AuthenticatedSession;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All round state lives in fields because it is set and read across network callbacks, click
 * handlers, timers and animation listeners, not passed between methods.
 */
public class QuestionsActivity extends AppCompatActivity {

    /**
     * Set in setQuestion to the question TextView of whichever layout, image or plain, the current
     * question uses.
     */
    TextView questionText;
    /**
     * True from an answer tap until hideQnData runs; while it is true, onUserInteraction may cut
     * the post-answer pause short.
     */
    private boolean isAnsSelected;
    /**
     * Set by the tap handler and cleared again by setQuestion for each new question.
     */
    boolean answerClicked;
    /**
     * The 1500 ms pause after grading. It is non-null only while it is running, and
     * onUserInteraction uses that to tell whether a pause can be skipped.
     */
    CountDownTimer loadNextTimer;
    AuthenticatedSession session;
    /**
     * Consecutive correct answers this round; a wrong answer resets it to zero. Sent as
     * current_streak when daily quiz answers are posted.
     */
    private int current_streak;
    /**
     * Highest value current_streak has reached this round; both are reset by prepareGamelayout.
     */
    private int longest_streak;
    /**
     * Category from the intent extra "catID". The value "785" is treated as the daily quiz
     * everywhere in this class, and "831" gets its own push tag and category name.
     */
    String catID = "";
    /**
     * Consecutive correct answers, read by loadNext to decide whether to show the rating prompt.
     */
    int m_nCorrectAnswerCountInRow = 0;
    Animation fadeInQuestion, fadeInAnswer, fadeOutAnswer;
    View new_question_container_layout;
    RelativeLayout question_screen_layout;
    /**
     * Alias for either normal_game_options or image_game_options, chosen per question in
     * setQuestion. Slot i here pairs with answer i in listAnswers.
     */
    TextView[] answerButton;
    /**
     * Fixed four-slot arrays filled in initializeQuestionActivity; the plain and image layouts
     * each have their own set of option and percentage views.
     */
    TextView[] normal_game_options = new TextView[4];
    TextView[] image_game_options = new TextView[4];
    /**
     * Alias for the percentage labels of the active layout; null until the first question is
     * shown, which setQuestion checks before clearing it.
     */
    TextView[] percentageText;
    TextView[] normal_percentageText = new TextView[4];
    TextView[] image_percentageText = new TextView[4];
    LinearLayout image_question_layout, normal_question_layout, normal_answer_options_layout, image_answer_options_layout;
    TextView normal_question;
    TextView image_question;
    ProgressBar progressQuestion;
    /**
     * One JSON object per tapped question with question_id, answer_id and correct. A new empty
     * array is made for each round, and it is posted only for the daily quiz.
     */
    JSONArray answers;
    /**
     * When isNewGameQuestionCalled is true, setQuestion returns at once without showing anything.
     */
    boolean isNewGameQuestionCalled = false, questionSkipped = false;
    /**
     * clicked_button_id is the slot index of the tap, -1 before any tap. The two indexes are the
     * next positions to try in the between-quizzes and banner waterfalls.
     */
    int clicked_button_id = -1, nIndexQuizBannerAd, nIndexBetweenQuizzesAd;
    /**
     * Index of the question on screen: -1 before the first, and setQuestion adds one each time it
     * runs.
     */
    private int m_nIndex = -1;
    QuestionsData mQuestionsData;
    ImageView image_question_image;
    /**
     * Hex SHA-1 of the access token followed by the correct answer's id, as compared in
     * getCorrectAnswerButtonId; empty until a question is loaded.
     */
    String correct_answer_sha1 = "", question_id = "";
    /**
     * Question id to image URL for every question that had a non-null image field, including blank
     * ones; it is never cleared between rounds.
     */
    HashMap<String, String> image_qn_urls = new HashMap<>();
    boolean isImageQuestion = false, isBoolean;
    private boolean isLoopingCalled = true;
    /**
     * Counts answer taps over the life of the activity; unlike noOfCorrectAnswer it is not reset
     * when a new round starts.
     */
    int played_question_count = 0;
    int noOfCorrectAnswer = 0;
    ArrayList<String> correct_response_message = new ArrayList<String>();
    ArrayList<String> incorrect_response_message = new ArrayList<String>();

    /**
     * Registered in onCreate and removed in onDestroy, so the finish broadcast only reaches this
     * screen while it exists.
     */
    private FinishReceiver finishReceiver;

    /**
     * Questions of the current round; null between rounds so that setQuestion does nothing until
     * the next fetch succeeds.
     */
    private List<QuestionsData.Question> questionsList;
    /**
     * Answers of the current question, trimmed to at most four; list index equals the slot index
     * and the view id set in setQuestion.
     */
    private List<QuestionsData.Answer> listAnswers;
    private List<QuestionsData.Answer> listPercentageAnswers;
    /**
     * Ad network entries from the server, each with a name and unit id, tried in order by the two
     * waterfall methods.
     */
    List<V3AdsWaterfall.Sdk> mSdksBetweenQuizzesAd;
    List<V3AdsWaterfall.Sdk> mSdksQuizBannerAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflates the layout through data binding, but the binding is not kept; every view below
        // is looked up with findViewById instead.
        DataBindingUtil.setContentView(this, R.layout.activity_questions);
        setSupportActionBar( (Toolbar) findViewById(R.id.toolbar));
        // The stock title is hidden and PerkUtils sets the toolbar title; the home arrow enabled
        // here is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        PerkUtils.setTitleToolbar(this, "AppTrailers", true);


        catID = getIntent().getStringExtra("catID");
        // The order matters: the views must be looked up before prepareGamelayout touches
        // question_screen_layout, and the first banner waterfall is fetched alongside the
        // questions.
        registerFinishReceiver();
        initializeQuestionActivity();
        prepareGamelayout();
        // This first banner request covers the first question; loadNext asks for a fresh waterfall
        // before each later one.
        callAPIForV3Waterfall();
    }

    /**
     * Compares case-insensitively with "785"; that id also selects the question count, the ad
     * placement name, the end-of-round path and the category name sent with answers.
     */
    private boolean isDailyQuiz() {
        boolean isDailyQuiz = false;
        if (catID.equalsIgnoreCase("785")) {
            isDailyQuiz = true;
        }
        return isDailyQuiz;
    }



    /**
     * Asks the server for a batch of questions, 10 for the daily quiz and 5 otherwise, with a
     * loading spinner shown until either callback hides it.
     */
    private void callAPIForGetQuestions() {

        PerkUtils.startLoading(QuestionsActivity.this, true);

        String count;
        if (isDailyQuiz()) {
            count = "10";
        } else {
            count = "5";
        }

        PerkAPIController.INSTANCE.getGetQuestions(getApplicationContext(), catID, count, new OnRequestFinishedListener<QuestionsData>() {
            @Override
            public void onSuccess(@NonNull QuestionsData questionsData, @Nullable String successMessage) {

                PerkUtils.hideLoading();
                mQuestionsData = questionsData;
                questionsList = mQuestionsData.getQuestions();

                // Any non-empty list starts the round. An empty daily list means the quiz was
                // already played, so the prompt closes the screen. For other categories only the
                // server message is shown and the question screen stays hidden.
                if ((questionsList != null) && (questionsList.size() >= 1)) {
                    setQuestion();
                } else {
                    if (isDailyQuiz()) {
                        outOfQuestionsPrompt();
                    } else {
                        if ((successMessage != null) && (successMessage.length() > 0)) {
                            Toast.makeText(getApplicationContext(), successMessage, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull ErrorType errorType, @Nullable PerkResponse<QuestionsData> errorResponse) {
                PerkUtils.hideLoading();

                // For the daily quiz any failure is treated like an empty batch and closes the
                // screen through the prompt; otherwise the server's message is toasted.
                if (isDailyQuiz()) {
                    outOfQuestionsPrompt();
                } else {
                    if (errorResponse != null) {
                        String errorMsg = errorResponse.getMessage();
                        if ((errorMsg != null) && (errorMsg.length() > 0))
                            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                }

                // This error toast runs for both kinds of category, in addition to the messages
                // above, and anything it throws is swallowed.
                try {
                    PerkUtils.showErrorMessageToast(errorType, ((errorResponse != null) ? errorResponse.getMessage() : ""));
                } catch (Exception ex) {
                }
            }
        });

    }


    /**
     * The toolbar's up arrow asks for confirmation just like the back key; the item counts as
     * handled, but false is returned once the dialog is shown.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                givingUpPrompt();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return false;
    }

    /**
     * super is not called, so the back key never leaves the quiz by itself; only "Yes" in the
     * dialog finishes the activity.
     */
    @Override
    public void onBackPressed() {
        givingUpPrompt();
    }

    /**
     * A Holo Light confirmation dialog that cannot be dismissed by tapping outside or by back;
     * "Yes" finishes the activity and "No" just closes the dialog.
     */
    public void givingUpPrompt() {
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctw);
        alertDialogBuilder.setTitle("Giving Up?");
        alertDialogBuilder.setMessage("Are you sure you want to quit?");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                finish();
            }
        });

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });

        try {
            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

                    // Consumes the release of the back key so the dialog stays up until a button
                    // is pressed; all other keys go through normally.
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && !event.isCanceled()) {
                        Log.w("PerkSession", "4_2");
                        return true;
                    }
                    return false;
                }
            });
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterFinishReceiver();
    }

    /**
     * Unregisters any existing receiver first, so calling this twice still leaves exactly one
     * registration; registration errors are ignored.
     */
    private void registerFinishReceiver() {

        try {
            unregisterFinishReceiver();
            finishReceiver = new FinishReceiver();
            registerReceiver(finishReceiver, new IntentFilter("APPTRAILERS.ACTION_FINISH"));
        } catch (Exception e) {
        }

    }

    /**
     * Clearing the field after unregistering makes a second call a no-op instead of an error from
     * unregisterReceiver.
     */
    private void unregisterFinishReceiver() {
        try {
            if(this.finishReceiver != null) {
                this.unregisterReceiver(this.finishReceiver);
                this.finishReceiver = null;
            }
        } catch (Exception e) {
        }

    }

    /**
     * Closes this activity when a broadcast with action "APPTRAILERS.ACTION_FINISH" arrives,
     * letting other screens shut the quiz down.
     */
    private final class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("APPTRAILERS.ACTION_FINISH")) {
                QuestionsActivity.this.finish();
            }

        }
    }

    /**
     * Looks up both question layouts and their four option and percentage views once. This must
     * run before prepareGamelayout or setQuestion, which use these fields without null checks.
     */
    public void initializeQuestionActivity() {
        question_screen_layout = (RelativeLayout) findViewById(R.id.question_screen_layout);
        new_question_container_layout = findViewById(R.id.new_question_container_layout);

        normal_question_layout = (LinearLayout) new_question_container_layout.findViewById(R.id.normal_question_layout);
        image_question_layout = (LinearLayout) new_question_container_layout.findViewById(R.id.image_question_layout);
        normal_question = (TextView) new_question_container_layout.findViewById(R.id.qn_txt);
        image_question = (TextView) new_question_container_layout.findViewById(R.id.image_qn_txt);

        normal_answer_options_layout = (LinearLayout) new_question_container_layout.findViewById(R.id.normal_answer_options_layout);
        image_answer_options_layout = (LinearLayout) new_question_container_layout.findViewById(R.id.image_answer_options_layout);

        normal_game_options[0] = (TextView) new_question_container_layout.findViewById(R.id.tv_option_1);
        normal_game_options[1] = (TextView) new_question_container_layout.findViewById(R.id.tv_option_2);
        normal_game_options[2] = (TextView) new_question_container_layout.findViewById(R.id.tv_option_3);
        normal_game_options[3] = (TextView) new_question_container_layout.findViewById(R.id.tv_option_4);

        image_game_options[0] = (TextView) new_question_container_layout.findViewById(R.id.img_tv_option_1);
        image_game_options[1] = (TextView) new_question_container_layout.findViewById(R.id.img_tv_option_2);
        image_game_options[2] = (TextView) new_question_container_layout.findViewById(R.id.img_tv_option_3);
        image_game_options[3] = (TextView) new_question_container_layout.findViewById(R.id.img_tv_option_4);

        normal_percentageText[0] = (TextView) new_question_container_layout.findViewById(R.id.tv_percent_txt_1);
        normal_percentageText[1] = (TextView) new_question_container_layout.findViewById(R.id.tv_percent_txt_2);
        normal_percentageText[2] = (TextView) new_question_container_layout.findViewById(R.id.tv_percent_txt_3);
        normal_percentageText[3] = (TextView) new_question_container_layout.findViewById(R.id.tv_percent_txt_4);

        image_percentageText[0] = (TextView) new_question_container_layout.findViewById(R.id.img_tv_percent_txt_1);
        image_percentageText[1] = (TextView) new_question_container_layout.findViewById(R.id.img_tv_percent_txt_2);
        image_percentageText[2] = (TextView) new_question_container_layout.findViewById(R.id.img_tv_percent_txt_3);
        image_percentageText[3] = (TextView) new_question_container_layout.findViewById(R.id.img_tv_percent_txt_4);

        image_question_image = (ImageView) new_question_container_layout.findViewById(R.id.image_question_image);

        // The question and answer fade-ins load the app's fade_in animation; the fade-out uses the
        // platform one stretched to 1000 ms.
        fadeInQuestion = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeInAnswer = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeOutAnswer = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        fadeOutAnswer.setDuration(1000);
    }

    /**
     * Resets all per-round state and fetches a new batch. It runs once from onCreate and again
     * after each non-daily round's ad, so rounds repeat within one activity.
     */
    private void prepareGamelayout() {
        m_nIndex = -1;
        m_nCorrectAnswerCountInRow = 0;

        // The question screen stays hidden until setQuestion shows the first question of the new
        // batch.
        question_screen_layout.setVisibility(View.GONE);

        current_streak = 0;
        longest_streak = 0;
        noOfCorrectAnswer = 0;
        isImageQuestion = false;
        answers = new JSONArray();
        if (questionsList != null)
            questionsList.clear();
        // Leaving the list null makes setQuestion and loadNext wait for the fetch callback instead
        // of replaying the old batch.
        questionsList = null;

        question_screen_layout.removeView(progressQuestion);
        callAPIForGetQuestions();
    }

    /**
     * Advances to the next question, picks the image or plain layout, fills the answer slots with
     * fresh styling, attaches the tap handler and fades the question in. Exceptions are printed,
     * leaving the screen as it was.
     */
    public void setQuestion() {

        // Return early while the flag is set or while no batch is loaded; in both cases m_nIndex
        // is left unchanged.
        if (isNewGameQuestionCalled) {
            return;
        }

        if ((questionsList == null) || (questionsList.size() <= 0)) {
            return;
        }

        questionSkipped = false;
        question_screen_layout.setVisibility(View.VISIBLE);

        clicked_button_id = -1;
        answerClicked = false;

        // Clears the previous question's percentage labels; the array is null on the very first
        // question.
        if (percentageText != null) {
            for (TextView tv : percentageText) {
                tv.setVisibility(View.INVISIBLE);
                tv.setText("");
            }
        }

        String url = null;

        if (progressQuestion != null) {
            question_screen_layout.removeView(progressQuestion);
        }
        // Increments, then clamps to the last index. With 5 questions and m_nIndex 4 it becomes 5
        // and then 4 again, so the last question is shown once more instead of reading past the
        // end. loadNext only calls this when another question exists.
        m_nIndex++;
        m_nIndex = (m_nIndex < questionsList.size()) ? m_nIndex : questionsList.size() - 1;

        if (m_nIndex >= questionsList.size()) {
            return;
        }

        try {
            correct_answer_sha1 = questionsList.get(m_nIndex).getCorrect();
            question_id = questionsList.get(m_nIndex).getId();

            // A question counts as an image question only if its image field is non-null,
            // non-empty and not the literal text "null"; the URL is still recorded in
            // image_qn_urls when it is blank.
            if (questionsList.get(m_nIndex).getImg() != null) {
                url = questionsList.get(m_nIndex).getImg();
                image_qn_urls.put(question_id, url);
                if ((url != null) && (!url.isEmpty()) && (!url.equalsIgnoreCase("null"))) {
                    isImageQuestion = true;
                } else {
                    isImageQuestion = false;
                    url = "";
                }
            }
            else
                isImageQuestion = false;

            isBoolean = questionsList.get(m_nIndex).getIsBoolean();

            Log.d("xyz", "isImageQuestion " + isImageQuestion);

            // The same list is reused for every question, so it is cleared here instead of being
            // replaced.
            if (listAnswers != null) {
                listAnswers.clear();
            } else {
                listAnswers = new ArrayList<QuestionsData.Answer>();
            }

            for(int i=0; i<questionsList.get(m_nIndex).getAnswers().size(); i++) {
                listAnswers.add(i, questionsList.get(m_nIndex).getAnswers().get(i));
            }

            int totalAnsCount = listAnswers.size();
            // These arrays sized to the answer count are replaced in both branches below by the
            // fixed four-slot arrays of the chosen layout.
            answerButton = new TextView[totalAnsCount];
            percentageText = new TextView[totalAnsCount];
            questionText = new TextView(QuestionsActivity.this);

            // Only one layout is visible at a time. The aliases switched here decide which views
            // the click handler, grading and fades act on.
            if (isImageQuestion) {
                image_question.setText(questionsList.get(m_nIndex).getQuestionText());
                Picasso.with(getApplicationContext()).load(url).into(image_question_image);
                image_question_layout.setVisibility(View.VISIBLE);
                normal_question_layout.setVisibility(View.GONE);
                answerButton = image_game_options;
                percentageText = image_percentageText;
                questionText = image_question;
            } else {
                normal_question.setText(questionsList.get(m_nIndex).getQuestionText());
                image_question_layout.setVisibility(View.GONE);
                normal_question_layout.setVisibility(View.VISIBLE);
                answerButton = normal_game_options;
                percentageText = normal_percentageText;
                questionText = normal_question;
            }

            // The layout has exactly four slots. Extra answers are dropped, and unused slots are
            // hidden and blanked; a two-answer question, for example, hides slots 2 and 3.
            if (listAnswers.size() > 4) {
                // drop surplus answers from the end so that at most four remain
                while (listAnswers.size() > 4) {
                    listAnswers.remove(listAnswers.size() - 1);
                }
            } else if (listAnswers.size() < 4) {
                for (int i = listAnswers.size(); i < 4; i++) {
                    answerButton[i].setVisibility(View.INVISIBLE);
                    answerButton[i].setText("");
                    answerButton[i].setClickable(false);
                }
            }

            // Each slot's view id and tag are set to its index, so the click handler can use
            // v.getId() directly as the listAnswers index.
            for (int i = 0; i < listAnswers.size(); ++i) {
                answerButton[i].setVisibility(View.VISIBLE);
                answerButton[i].setText("");
                answerButton[i].setClickable(false);
                answerButton[i].setId(i);
                answerButton[i].setTag(i);
                answerButton[i].setText(listAnswers.get(i).getAnswerText());
                try {
                    // Background and colours are reset to blue with white text, because grading
                    // recolours the slots of the previous question.
                    answerButton[i].setBackgroundResource(R.drawable.options_border);
                    gradientDrawable = (GradientDrawable) answerButton[i].getBackground();
                    gradientDrawable.setColor(Color.parseColor("#147bd4"));
                    answerButton[i].setTextColor(Color.WHITE);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Listeners are attached only after every slot is filled, so no tap can arrive while a
            // slot still shows old data.
            for (final TextView view : answerButton) {
                view.setClickable(true);
                view.setOnClickListener(imgButtonHandler);
            }

            // Fades the question in; the answer slots appear only after animateViewShow's 1500 ms
            // delay.
            showQnData(isImageQuestion);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Holds the last slot background that setQuestion cast and recoloured.
     */
    GradientDrawable gradientDrawable;

    /**
     * Handles a tap on an answer slot: it locks every slot so a second tap cannot record a second
     * answer, counts the tap, marks the slot pressed and passes the result to updateAnswerUI.
     */
    View.OnClickListener imgButtonHandler = new View.OnClickListener() {

        @TargetApi(16)
        @Override
        public void onClick(View v) {

            isAnsSelected = true;
            isLoopingCalled = false;

            for (final TextView view : answerButton) {
                view.setClickable(false);
            }

            PerkUtils.trackEvent("Answer Tap");

            // Tags the push profile as having played trivia on every answer tap.
            OneSignal.sendTag("played trivia", "YES");

            played_question_count = played_question_count + 1;
            answerClicked = true;

            int id = v.getId();
            clicked_button_id = id;
            // The view id was set to the slot index in setQuestion, so it indexes listAnswers
            // directly.
            final String answer_id = String.valueOf(listAnswers.get(id).getId());

            // Shows a white pressed state right away. updateAnswerUI recolours this slot red or
            // green when it finds the correct index; when it cannot, this pressed look stays until
            // the fade-out.
            answerButton[clicked_button_id].setBackgroundResource(R.drawable.shadow_color_pressed_background);
            ((GradientDrawable) ((LayerDrawable) answerButton[clicked_button_id].getBackground())
                    .findDrawableByLayerId(R.id.button_pressed_background))
                    .setColor(Color.parseColor("#ffffff"));

            // The tap is correct when its slot index equals the index whose hashed id matches the
            // question's correct hash.
            updateAnswerUI((clicked_button_id == getCorrectAnswerButtonId()), question_id, answer_id);
        }
    };

    /**
     * Finds the correct slot by hashing the access token followed by each answer id and comparing
     * with the question's hash. With token "t" and answer ids 11 and 12, it hashes "t11" and
     * "t12". Returns -1 if the hash is empty, no answers are loaded or nothing matches; if several
     * match, the last wins.
     */
    private int getCorrectAnswerButtonId() {

        // Refreshes the session field as a side effect. Without a session the token is empty and
        // only the answer id is hashed.
        session = AuthAPIRequestController.INSTANCE.getCurrentAuthenticatedSessionDetails(getApplicationContext());
        String accessToken = (session != null) ? session.getAccessToken() : "";

        int correct_button_id = -1;

        if (!correct_answer_sha1.equals("")) {
            if (listAnswers != null) {
                for (int i = 0; i < listAnswers.size(); i++) {
                    String hex = PerkUtils.sha1Hash(accessToken + listAnswers.get(i).getId());
                    if (hex.equals(correct_answer_sha1)) {
                        correct_button_id = i;
                    }
                }
            }
        }

        return correct_button_id;
    }

    /**
     * Records the tapped answer, updates counters and colours the slots for a correct or wrong
     * answer, then schedules the fade-out. The outer check normally passes because setQuestion
     * clamps m_nIndex; if it fails, the round ends at once.
     */
    private void updateAnswerUI(boolean isCorrectAnswerClicked, String question_id, String answer_id) {

        if (m_nIndex < questionsList.size()) {
            JSONObject jsonObjectAnswer = new JSONObject();
            // If building the JSON fails, the answer is simply not added to the submission, and
            // grading and display continue.
            try {
                jsonObjectAnswer.put("question_id", question_id);
                jsonObjectAnswer.put("answer_id", answer_id);
                jsonObjectAnswer.put("correct", isCorrectAnswerClicked);
                answers.put(jsonObjectAnswer);

            } catch (JSONException e) {

                e.printStackTrace();
            }

            if (isCorrectAnswerClicked) {

                m_nCorrectAnswerCountInRow += 1;
                PerkUtils.trackEvent("Correct Answer Tap");

                // longest_streak rises by one whenever current_streak passes it. For example, with
                // longest 2, current goes 1 and 2 with no change, then 3, which lifts longest to
                // 3.
                current_streak = current_streak + 1;
                if (current_streak > longest_streak) {
                    longest_streak = longest_streak + 1;
                }

                noOfCorrectAnswer = noOfCorrectAnswer + 1;

                // Correct tap: this slot turns green with white text and every other slot turns
                // white with grey text.
                answerButton[clicked_button_id].setBackgroundResource(R.drawable.options_border);
                ((GradientDrawable) answerButton[clicked_button_id].getBackground()).setColor(Color.parseColor("#09dc5f"));
                answerButton[clicked_button_id].setTextColor(Color.parseColor("#ffffff"));

                for (int i = 0; i < listAnswers.size(); ++i) {
                    if (answerButton[i].getId() != clicked_button_id) {
                        answerButton[i].setBackgroundResource(R.drawable.options_border);
                        ((GradientDrawable) answerButton[i].getBackground()).setColor(Color.parseColor("#ffffff"));
                        answerButton[i].setTextColor(Color.parseColor("#484b4d"));
                    }
                }

                m_nIndex = (m_nIndex < 0) ? 0 : m_nIndex;

                // A 1.5 s pause with no tick work before the fade-out; onUserInteraction may
                // cancel it and fade out early.
                loadNextTimer = new CountDownTimer(1500, 500) {

                    @Override
                    public void onTick(final long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        hideQnData();
                        loadNextTimer = null;
                    }
                }.start();

            } else {  // wrong answer case

                // A wrong answer ends both the rating-prompt run and the streak.
                m_nCorrectAnswerCountInRow = 0;
                current_streak = 0;

                int correct_button_id = getCorrectAnswerButtonId();

                Log.d("click", "clicked_button_id: " + clicked_button_id);
                Log.d("click", "correct_button_id: " + correct_button_id);

                // Colouring needs both indexes. If the tap or the correct answer cannot be
                // resolved, the screen fades out at once with no pause and no red or green.
                if ((clicked_button_id != -1) && (correct_button_id != -1)) {

                    // Wrong tap: the tapped slot is red, the correct one green, and the rest white
                    // with grey text.
                    answerButton[clicked_button_id].setBackgroundResource(R.drawable.options_border);
                    ((GradientDrawable) answerButton[clicked_button_id].getBackground()).setColor(Color.parseColor("#e12728"));
                    answerButton[clicked_button_id].setTextColor(Color.parseColor("#ffffff"));

                    answerButton[correct_button_id].setBackgroundResource(R.drawable.options_border);
                    ((GradientDrawable) answerButton[correct_button_id].getBackground()).setColor(Color.parseColor("#09dc5f"));
                    answerButton[correct_button_id].setTextColor(Color.parseColor("#ffffff"));

                    for (int i = 0; i < listAnswers.size(); ++i) {
                        if ((answerButton[i].getId() != clicked_button_id) && (answerButton[i].getId() != correct_button_id)) {
                            Log.d("click", "other_button_id: " + answerButton[i].getId());
                            answerButton[i].setBackgroundResource(R.drawable.options_border);
                            ((GradientDrawable) answerButton[i].getBackground()).setColor(Color.parseColor("#ffffff"));
                            answerButton[i].setTextColor(Color.parseColor("#484b4d"));
                        }
                    }

                    m_nIndex = (m_nIndex < 0) ? 0 : m_nIndex;

                    loadNextTimer = new CountDownTimer(1500, 500) {

                        @Override
                        public void onTick(final long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            hideQnData();
                            loadNextTimer = null;
                        }
                    }.start();

                } else {
                    hideQnData();
                }
            }
        } else {
            callResultScreen();
        }
    }

    /**
     * Fades a view from transparent to opaque over 500 ms after a 1500 ms delay, so the answer
     * options appear well after the question text.
     */
    private void animateViewShow(View v) {
        Log.d("timer issue: ", " in animate view");
        // Clears the listener of any view Animation still attached, so an old animation's
        // callbacks cannot act on the view while this fade runs.
        if (v.getAnimation() != null) {
            // Makes sure the animation listener does not screw us up later
            v.getAnimation().setAnimationListener(null);
        }

        v.setAlpha(0);
        v.setVisibility(View.VISIBLE);

        // Animate the view towards the final state
        v.animate().setDuration(500).alphaBy(1).setStartDelay(1500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view's property animator keeps its listener for later animate() calls, so it
                // is cleared here to stop it from firing again.
                animation.removeListener(this);
                animation.removeAllListeners();
                v.animate().setListener(null);
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).start();
    }

    /**
     * Fades a view out over 300 ms, and the end of this fade is what advances the quiz: its
     * listener calls loadNext. hideQnData runs it only on the question text, so each fade-out
     * moves on one question.
     */
    private void animateViewHide(View v) {
        v.setAlpha(1);
        v.setVisibility(View.VISIBLE);

        // Animate the view towards the final state, then move on to the next question
        v.animate().setDuration(300).alpha(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {

                try {
                    // Skips advancing if the activity is already finishing, for example after
                    // "Yes" in the quit dialog during the fade.
                    if (!isFinishing()) {
                        // Clears the persistent animator listener before loadNext, so a later
                        // animation of this view does not load another question.
                        animation.removeListener(this);
                        animation.removeAllListeners();
                        v.animate().setListener(null);

                        loadNext();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).start();
    }

    /**
     * Ends the answer state and fades out the current layout. Only the question text goes through
     * animateViewHide, so loadNext runs exactly once; the options and image fade in parallel with
     * the same 300 ms.
     */
    public void hideQnData() {
        isAnsSelected = false;

        if (!isImageQuestion) {

            animateViewHide(normal_question);

            normal_answer_options_layout.animate().setDuration(300).alpha(0).start();
        } else {

            animateViewHide(image_question);

            image_question_image.animate().setDuration(300).alpha(0).start();
            image_answer_options_layout.animate().setDuration(300).alpha(0).start();
        }
    }

    /**
     * Fades in the layout picked by setQuestion, true meaning the image layout. It also undoes the
     * alpha 0 left by hideQnData: ObjectAnimator runs the text and image from 0 to 1, and the
     * options go through animateViewShow.
     */
    public void showQnData(boolean flag) {

        if (!flag) {
            normal_question.setVisibility(View.VISIBLE);
            ObjectAnimator.ofFloat(normal_question, View.ALPHA, 0.f, 1.0f).
                    setDuration(500).
                    start();
            // The options are hidden first so they don't flash at full alpha before
            // animateViewShow sets them transparent.
            normal_answer_options_layout.setVisibility(View.INVISIBLE);

            animateViewShow(normal_answer_options_layout);

        } else {
            image_question.setVisibility(View.VISIBLE);
            ObjectAnimator.ofFloat(image_question, View.ALPHA, 0.f, 1.0f).
                    setDuration(500).
                    start();

            image_question_image.setVisibility(View.VISIBLE);
            ObjectAnimator.ofFloat(image_question_image, View.ALPHA, 0.f, 1.0f).
                    setDuration(500).
                    start();
            image_answer_options_layout.setVisibility(View.INVISIBLE);

            animateViewShow(image_answer_options_layout);
        }
    }

    public void loadNext() {
        // The rating prompt only appears outside the daily quiz, after 5 correct answers
        // in a row, and while it has been shown fewer than 2 times. It is checked before the
        // round's end too: a round has 5 questions, so the fifth right answer is its last.
        if ((!isDailyQuiz()) && (PerkUtils.getAppRatingPromptCount() < 2) && (m_nCorrectAnswerCountInRow >= 5)) {
            PerkUtils.showAppRatingPrompt_before_action();
        }
        // Another question remains when the next index is inside the list. With 5 questions, after
        // index 4, 5 < 5 is false and the round ends. Each new question also gets a fresh banner
        // waterfall.
        if ((m_nIndex + 1) < questionsList.size()) {
            try {
                setQuestion();
                callAPIForV3Waterfall();

            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        } else {
            callResultScreen();
        }
    }

    /**
     * Lets any touch during the post-answer pause skip straight to the fade-out. The tap that
     * answers does not trigger this, because isAnsSelected is still false until the click handler
     * runs after the touch begins.
     */
    @Override
    public void onUserInteraction() {

        if (isAnsSelected) {
            // Acts only while the pause timer exists, so the path that already called hideQnData
            // directly is not faded twice.
            if (loadNextTimer != null) {
                isAnsSelected = false;
                // Cancelling before hideQnData keeps the timer's onFinish from calling it a second
                // time.
                loadNextTimer.cancel();
                loadNextTimer = null;
                hideQnData();
            }
        }
    }

    /**
     * Ends a round: hides the questions and starts the between-quizzes video ad, whose outcome
     * leads to finishQuizzesVideoAd.
     */
    private void callResultScreen() {
        question_screen_layout.setVisibility(View.GONE);
        startPerkAds();
    }


    /**
     * Stores the placement name in a static field of PerkUtils; the HyprMX inventory and fill
     * events read it from there.
     */
    private void startPerkAds() {
        if (isDailyQuiz()) {
            PerkUtils.m_strCombrePlacementName = "quiz";
        } else {
            PerkUtils.m_strCombrePlacementName = "trivia_game";
        }
        startAdForV3Waterfall();
    }


    /**
     * Fetches the "between_quizzes" waterfall and starts trying its networks from the first entry.
     */
    private void startAdForV3Waterfall() {

        PerkUtils.startLoading(QuestionsActivity.this, true);
        PerkAPIController.INSTANCE.getV3AdsWaterfall(getApplicationContext(), "between_quizzes", new OnRequestFinishedListener<V3AdsWaterfall>() {
            @Override
            public void onSuccess(@NonNull V3AdsWaterfall v3AdsWaterfall, @Nullable String successMessage) {
                mSdksBetweenQuizzesAd = v3AdsWaterfall.getWaterfall().getSdks();
                nIndexBetweenQuizzesAd = 0;
                startAdForWaterfallBetweenQuizzes();
            }

            // On failure the list keeps its previous value. If it is still null, the size check in
            // startAdForWaterfallBetweenQuizzes throws, its catch calls finishQuizzesVideoAd(0),
            // and the round still ends.
            @Override
            public void onFailure(@NonNull ErrorType errorType, @Nullable PerkResponse<V3AdsWaterfall> errorResponse) {
                nIndexBetweenQuizzesAd = 0;
                startAdForWaterfallBetweenQuizzes();
                try {
                    PerkUtils.showErrorMessageToast(errorType, ((errorResponse != null) ? errorResponse.getMessage() : ""));
                } catch (Exception ex) {
                }
            }
        });

    }


    /**
     * Tries the waterfall entry at the current index on the UI thread, since SDK callbacks call it
     * again to move on. The index advances before each request, so every retry tries the next
     * entry. For [unknown, hyprmx], entry 0 is skipped, HyprMX is requested, and if it has no ad
     * the list is exhausted and the round ends with score 0.
     */
    private void startAdForWaterfallBetweenQuizzes() {

        QuestionsActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (nIndexBetweenQuizzesAd < mSdksBetweenQuizzesAd.size()) {

                        String sdk_name = mSdksBetweenQuizzesAd.get(nIndexBetweenQuizzesAd).getName();
                        nIndexBetweenQuizzesAd = nIndexBetweenQuizzesAd + 1;

                        // Only two network names are recognised, case-insensitively; any other
                        // entry is skipped by recursing to the next one.
                        if (sdk_name.equalsIgnoreCase("obrorix_combre")) {
                            requestCombreAd();
                        } else if (sdk_name.equalsIgnoreCase("hyprmx")) {
                            requestHyprMxAd();
                        } else {
                            startAdForWaterfallBetweenQuizzes();
                        }
                    } else {
                        finishQuizzesVideoAd(0);
                    }
                } catch (Exception ex) {
                    finishQuizzesVideoAd(0);
                }
            }
        });
    }


    /**
     * Shows a CommercialBreakSDK video ad. Only the completion callback matters: a positive watch
     * score ends the ad step, and anything else falls through to the next waterfall entry.
     */
    private void requestCombreAd() {
        CommercialBreakSDK.showVideoAd(QuestionsActivity.this, null, new CommercialBreakSDKVideoCallback() {
            @Override
            public void onCommercialBreakStart() {
            }

            @Override
            public void onCommercialBreakComplete(int fillScore, int watchScore) {

                if (watchScore > 0) {
                    finishQuizzesVideoAd(watchScore);
                } else {
                    // try the next network in the waterfall
                    startAdForWaterfallBetweenQuizzes();
                }
            }

            @Override
            public void onCommercialBreakAdComplete() {
            }

            @Override
            public void onCommercialBreakAdStart() {
            }
        });
    }

    /**
     * Initializes HyprMX for this user, then loads and shows its "Rewarded" placement. Every
     * outcome either ends the ad step or tries the next waterfall entry, except onAdStarted and
     * onAdDisplayError, which do nothing.
     */
    private void requestHyprMxAd() {
        // Falls back to an empty user id when the stored user cannot be loaded.
        String uuid = "";
        try {
            uuid = PerkFileManager.loadPerkUser().getUser().getUuid();
        } catch (Exception ex) {
        }
        ConsentStatus consentStatus = ConsentStatus.CONSENT_STATUS_UNKNOWN;
        HyprMX.INSTANCE.initialize(QuestionsActivity.this, "YOUR_HYPRMX_DISTRIBUTOR_ID", uuid, consentStatus, new HyprMXIf.HyprMXInitializationListener() {

            @Override
            public void initializationComplete() {
                final Placement interstitialPlacement = HyprMX.INSTANCE.getPlacement("Rewarded");

                interstitialPlacement.setPlacementListener(new PlacementListener() {
                    @Override
                    public void onAdAvailable(@NotNull Placement placement) {
                        // Availability is checked again before showing. The inventory event is
                        // logged only when an ad will be shown, and the show call is posted to the
                        // UI thread.
                        if (interstitialPlacement.isAdAvailable()) {

                            Map<String, Object> myMap = new HashMap<>();
                            myMap.put("is_primary", true);
                            myMap.put("placement_ID", PerkUtils.m_strCombrePlacementName);
                            PerkUtils.trackPerkEvent("inventory", myMap);

                            QuestionsActivity.this.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    interstitialPlacement.showAd();
                                }
                            });
                        } else {
                            startAdForWaterfallBetweenQuizzes();
                        }
                    }

                    @Override
                    public void onAdNotAvailable(@NotNull Placement placement) {
                        startAdForWaterfallBetweenQuizzes();
                    }

                    @Override
                    public void onAdStarted(@NotNull Placement placement) {

                    }

                    @Override
                    public void onAdDisplayError(@NotNull Placement placement, @NotNull HyprMXErrors error) {

                    }

                    // Closing counts as a fill and ends the ad step with score 1, whether or not
                    // the ad was watched to the end.
                    @Override
                    public void onAdClosed(@NotNull Placement placement, boolean finished) {

                        Map<String, Object> myMap = new HashMap<>();
                        myMap.put("is_primary", true);
                        myMap.put("filled", true);
                        myMap.put("network", "hyprmx");
                        myMap.put("placement_ID", PerkUtils.m_strCombrePlacementName);
                        PerkUtils.trackPerkEvent("fill", myMap);

                        finishQuizzesVideoAd(1);
                    }
                });

                interstitialPlacement.loadAd();
            }

            @Override
            public void initializationFailed() {
                startAdForWaterfallBetweenQuizzes();
            }
        });


    }

    /**
     * Runs after the video ad step with its score. The daily quiz submits its answers; other
     * categories set a push tag by category and start a new round here, so the activity stays
     * open.
     */
    private void finishQuizzesVideoAd(int nWatchedScore) {
        if (isDailyQuiz()) {
            // Daily Quiz
            callAPIForSubmitAnswers();
        } else {
            if (catID.equalsIgnoreCase("831")) {
                OneSignal.sendTag("played games trivia", "YES");
            } else {
                OneSignal.sendTag("played general trivia", "YES");
            }
            prepareGamelayout();
        }
    }

    /**
     * Posts the round's answers with session and streak fields, then opens the completion screen
     * with the points awarded. Exceptions while building the request are swallowed.
     */
    private void callAPIForSubmitAnswers() {

        try {

            PerkUtils.startLoading(QuestionsActivity.this, true);

            // The answers are wrapped as {"answers":[...]} and sent as one string parameter.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("answers", answers);
            String answersJsonString = jsonObject.toString();

            Map<String, String> queryParams = addFields(answersJsonString);

            PerkAPIController.INSTANCE.postAnswers(getApplicationContext(), queryParams, new OnRequestFinishedListener<PostAnswersModel>() {
                @Override
                public void onSuccess(@NonNull final PostAnswersModel postAnswersModel, @Nullable String successMessage) {

                    PerkUtils.hideLoading();
                    // The points shown are what the server awarded; if the submit fails, none.
                    int nRewardedPoints = postAnswersModel.getTotalPointsAwarded();

                    showDailyQuizCompletedView(nRewardedPoints);
                    // Refreshes the user's info after a successful submit so their point balance
                    // can reflect the award.
                    PerkUtils.GetUserInfo(null);

                }

                @Override
                public void onFailure(@NonNull ErrorType errorType, @Nullable PerkResponse<PostAnswersModel> errorResponse) {
                    PerkUtils.hideLoading();

                    showDailyQuizCompletedView(0);

                    try {
                        PerkUtils.showErrorMessageToast(errorType, ((errorResponse != null) ? errorResponse.getMessage() : ""));
                    } catch (Exception ex) {
                    }
                }
            });

        } catch (Exception ex) {
        }
    }

    /**
     * Builds the submission parameters. A new random session_id is made on each call, and batch_id
     * comes from the last question fetch, which always precedes a submit.
     */
    private Map<String, String> addFields(String answersJsonString) {

        AuthenticatedSession currentSession = AuthAPIRequestController.INSTANCE.getCurrentAuthenticatedSessionDetails(getApplicationContext());
        String accessToken = (currentSession != null) ? currentSession.getAccessToken() : "";

        Map<String, String> queryParam = new HashMap<>();
        queryParam.put("answers", answersJsonString);
        queryParam.put("access_token", accessToken);
        queryParam.put("product_identifier", "apptrailers_android");
        queryParam.put("device_identifier", PerkUtils.getDeviceID());
        queryParam.put("session_id", PerkUtils.generateRandomString());
        queryParam.put("bundle_id", getPackageName());
        queryParam.put("batch_id", mQuestionsData.getBatchId());
        queryParam.put("category_id", catID);
        // Maps the category id to the name sent to the server, matching the same ids used
        // elsewhere in this class.
        if (catID.equalsIgnoreCase("785")) {
            queryParam.put("category_name", "DAILY QUIZ!");
        } else if (catID.equalsIgnoreCase("831")) {
            queryParam.put("category_name", "Games & Apps");
        } else {
            queryParam.put("category_name", "General");
        }
        queryParam.put("current_streak", String.valueOf(current_streak));
        queryParam.put("longest_streak", String.valueOf(longest_streak));
        // These two flags are sent as the fixed strings "false" and "true".
        queryParam.put("lightning", String.valueOf(false));

        queryParam.put("adsEnabled", String.valueOf(true));

        return queryParam;
    }


    /**
     * Opens the completion screen with the points. Request code 99 makes onActivityResult close
     * this quiz when that screen returns, whatever result it sets.
     */
    private void showDailyQuizCompletedView(int nRewardedPoints) {

        OneSignal.sendTag("daily quiz complete", "YES");
        PerkUtils.trackEvent("Daily Quiz Completed");

        Intent intent = new Intent(this, DailyQuizCompletedActivity.class);
        intent.putExtra("nEarnedPoints", nRewardedPoints);
        startActivityForResult(intent, 99);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 99) {
            finish();
        }
    }

    /**
     * Tells the player the daily quiz was already played. It cannot be cancelled by back or by
     * tapping outside, and OK closes this screen.
     */
    public void outOfQuestionsPrompt() {

        ContextThemeWrapper ctw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctw);

        alertDialogBuilder.setTitle("Play Again Tomorrow!");
        alertDialogBuilder.setMessage(" You've already played the current Daily Quiz. Play again tomorrow or you can play the other games below!");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                finish();
            }
        });

        try {
            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

                    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && !event.isCanceled()) {
                        Log.w("PerkSession", "4_2");
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * Fetches the "quiz_banner" waterfall and starts trying it from the first entry; on failure
     * only an error toast appears and no banner loads for this question.
     */
    private void callAPIForV3Waterfall() {

        PerkAPIController.INSTANCE.getV3AdsWaterfall(getApplicationContext(), "quiz_banner", new OnRequestFinishedListener<V3AdsWaterfall>() {
            @Override
            public void onSuccess(@NonNull V3AdsWaterfall v3AdsWaterfall, @Nullable String successMessage) {

                mSdksQuizBannerAd = v3AdsWaterfall.getWaterfall().getSdks();
                nIndexQuizBannerAd = 0;
                startAdForWaterfall_quiz_banner();
            }

            @Override
            public void onFailure(@NonNull ErrorType errorType, @Nullable PerkResponse<V3AdsWaterfall> errorResponse) {

                try {
                    PerkUtils.showErrorMessageToast(errorType, ((errorResponse != null) ? errorResponse.getMessage() : ""));
                } catch (Exception ex) {
                }
            }
        });

    }


    /**
     * Walks the banner waterfall on the UI thread. Only "flurry" entries are requested; others are
     * skipped, and when the list runs out nothing more happens and the banner container keeps
     * whatever it showed.
     */
    private void startAdForWaterfall_quiz_banner() {

        QuestionsActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (nIndexQuizBannerAd < mSdksQuizBannerAd.size()) {

                    String sdk_name = mSdksQuizBannerAd.get(nIndexQuizBannerAd).getName();
                    String strSlotID = mSdksQuizBannerAd.get(nIndexQuizBannerAd).getUnitId();
                    nIndexQuizBannerAd = nIndexQuizBannerAd + 1;
                    if (sdk_name.equalsIgnoreCase("flurry")) {
                        requestFlurryAd(strSlotID);
                    } else {
                        startAdForWaterfall_quiz_banner();
                    }
                }

            }
        });
    }


    /**
     * The latest native ad request, replaced on each banner request and set to null if that
     * request fails.
     */
    FlurryAdNative mFlurryAdNative = null;

    /**
     * Requests a Flurry native ad for the given unit id. With a null or empty id the request is
     * skipped and the next waterfall entry is tried at once.
     */
    private void requestFlurryAd(String strSlotID) {


        boolean isFlurryAdRequestSent = false;

        if ((strSlotID != null) && (strSlotID.length() >= 1)) {

            Map<String, Object> myMap = new HashMap<>();
            myMap.put("is_primary", false);
            myMap.put("placement_ID", "quiz_banner");
            PerkUtils.trackPerkEvent("inventory", myMap);

            mFlurryAdNative = new FlurryAdNative(QuestionsActivity.this, strSlotID);
            mFlurryAdNative.setListener(new FlurryAdNativeListener() {
                @Override
                public void onFetched(FlurryAdNative adNative) {
                    Log.w("flurry", "onFetched");
                    // A fetched ad is shown in the container immediately, then a fill event is
                    // logged.
                    parseAssets(adNative);


                    Map<String, Object> myMap = new HashMap<>();
                    myMap.put("is_primary", false);
                    myMap.put("filled", true);
                    myMap.put("network", "flurry");
                    myMap.put("placement_ID", "quiz_banner");
                    PerkUtils.trackPerkEvent("fill", myMap);
                }

                @Override
                public void onShowFullscreen(FlurryAdNative adNative) {
                    Log.w("flurry", "onShowFullscreen");
                }

                @Override
                public void onCloseFullscreen(FlurryAdNative adNative) {
                    Log.w("flurry", "onCloseFullscreen");
                }

                @Override
                public void onAppExit(FlurryAdNative adNative) {
                    Log.w("flurry", "onAppExit");
                }

                @Override
                public void onClicked(FlurryAdNative adNative) {
                    Log.w("flurry", "onClicked");
                }

                @Override
                public void onImpressionLogged(FlurryAdNative flurryAdNative) {
                    Log.w("flurry", "onImpressionLogged");
                }

                @Override
                public void onExpanded(FlurryAdNative flurryAdNative) {
                    Log.w("flurry", "onExpanded");
                }

                @Override
                public void onCollapsed(FlurryAdNative flurryAdNative) {
                    Log.w("flurry", "onCollapsed");
                }

                // On error a not-filled event is logged, but the banner waterfall does not move on
                // to another entry.
                @Override
                public void onError(FlurryAdNative adNative, FlurryAdErrorType adErrorType,
                                    int errorCode) {
                    mFlurryAdNative = null;
                    Log.w("flurry", "onError->" + adErrorType + " code: " + errorCode);

                    Map<String, Object> myMap = new HashMap<>();
                    myMap.put("is_primary", false);
                    myMap.put("filled", false);
                    myMap.put("placement_ID", "quiz_banner");
                    PerkUtils.trackPerkEvent("fill", myMap);
                }
            });


            mFlurryAdNative.fetchAd();
            isFlurryAdRequestSent = true;
        }


        if (isFlurryAdRequestSent == false) {
            startAdForWaterfall_quiz_banner();
        }
    }

    /**
     * Fills the banner container from the ad's named assets. Each view is set only when its asset
     * exists, so a missing asset leaves the view as it was from the layout or an earlier ad.
     */
    public void parseAssets(final FlurryAdNative adNative) {
        RelativeLayout layoutAd = (RelativeLayout) findViewById(R.id.adContainerLayout);
        layoutAd.setVisibility(View.VISIBLE);

        // Registers the whole container as the view Flurry uses for impression and click tracking.
        adNative.setTrackingView(layoutAd);

        ImageView imgViewMainImage = (ImageView) findViewById(R.id.mainImage);

        ImageView imgViewSponsoredImage = (ImageView) findViewById(R.id.sponsoredImage);

        TextView txtViewSponsoredTxt = (TextView) findViewById(R.id.sponsoredPublisher);

        TextView txtViewMainad_Headline = (TextView) findViewById(R.id.newsTitle);

        TextView txtViewMainad_Source = (TextView) findViewById(R.id.newsSummary);

        Button btnCTA = (Button) findViewById(R.id.adCallToAction);

        if (adNative.getAsset("secOrigImg") != null) {
            Picasso.with(getApplicationContext()).load(adNative.getAsset("secOrigImg").getValue()).into(imgViewMainImage);
        }

        if (adNative.getAsset("headline") != null) {
            txtViewMainad_Headline.setText(adNative.getAsset("headline").getValue());
        }

        if (adNative.getAsset("source") != null) {
            txtViewMainad_Source.setText("by " + adNative.getAsset("source").getValue());
        }

        if (adNative.getAsset("callToAction") != null) {
            btnCTA.setText(adNative.getAsset("callToAction").getValue());
        }

        if (adNative.getAsset("sponsoredByLabel") != null) {
            txtViewSponsoredTxt.setText(adNative.getAsset("sponsoredByLabel").getValue());
        }

        if (adNative.getAsset("secHqBrandingLogo") != null) {
            Picasso.with(getApplicationContext())
                    .load(adNative.getAsset("secHqBrandingLogo")
                            .getValue())
                    .fit()
                    .centerInside()
                    .into(imgViewSponsoredImage);
        }


        // The call-to-action button is shown only when it has text; INVISIBLE keeps its space in
        // the layout.
        if (btnCTA != null && btnCTA.getText().length() > 0) {
            btnCTA.setVisibility(View.VISIBLE);
        } else {
            if (btnCTA != null)
                btnCTA.setVisibility(View.INVISIBLE);
        }

    }
}
