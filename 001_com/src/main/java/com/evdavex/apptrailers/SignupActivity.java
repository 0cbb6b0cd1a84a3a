/*
 * Runs a sign-up screen where the user enters an e-mail, a password, a gender and a birth date, or
 * signs in through Facebook login instead. Touch, text and picker events restyle the fields and
 * call checkForEnabledButton, which enables the create-account button only once every field holds
 * a usable value. The static nested date dialog therefore writes its choice back through static
 * view fields. Submitting validates the fields again, calls
 * AuthAPIRequestController.registerWithEmail, loads the user info and shows a confirmation dialog
 * before opening MainActivity. A receiver for the APPTRAILERS.ACTION_FINISH broadcast closes the
 * screen; it is registered in onCreate and removed in onDestroy.
 */
package com.evdavex.apptrailers;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.evdavex.apptrailers.Utils.AppConstants;
import com.evdavex.apptrailers.Utils.PerkUtils;
import com.evdavex.apptrailers.Utils.PerkUtils.GetUserInfoCallback;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphRequest.GraphJSONObjectCallback;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;
import com.jalsafen.request.auth.AuthAPIRequestController;
import com.jalsafen.request.auth.AuthenticatedSession;
import com.jalsafen.request.model.Gender;
import com.jalsafen.webview.PerkPageType;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import static java.util.Calendar.DATE;
import static java.util.Calendar.MONTH;
import static java.util.Calendar.YEAR;

/**
 * Keeps part of the form state in static fields, so those values outlive a single instance within
 * the process; onCreate resets them.
 */
public class SignupActivity extends AppCompatActivity {

	private TextView mFemale, mMale, mAlreadyPerkAccountTxt;
	private CallbackManager callbackManager;
	private LinearLayout mDateWrapper, mEmailWrapper, mPasswordWrapper;
	private RelativeLayout mUsernameParentWrapper, mPasswordParentWrapper;
	private ImageButton mFacebookWrapper, ib_back_signup;
	/**
	 * Static so that the static SelectDateFragment and the static checkForEnabledButton can reach
	 * these views; each onCreate reassigns them to the current layout's views.
	 */
	static TextView mDay, mMonth, mYear;
	private static final String TAG = "TAG";
	private static EditText mUsername, mPassword;
	private static TextView mSignupBtn;
	private ImageView mUsernameCheckImg, mPasswordCheckImg, mMailImg, mPasswordImg;
	/**
	 * -1 means no gender has been chosen. The click listeners set it to MALE (1) or FEMALE (2),
	 * and isGenderSelected and checkForEnabledButton test it only against -1.
	 */
	private static int mSelectedGender = -1;
	private final int MALE = 1, FEMALE = 2;
	/**
	 * Stays null until the date picker returns a date, so the today's date preset into the day,
	 * month and year fields does not count as a chosen birth date. Once set, it holds the
	 * dd-MMM-yyyy text.
	 */
	private static String mDOB;
	/**
	 * Created and registered by registerFinishReceiver; set back to null once unregistered, so a
	 * repeated unregister does nothing.
	 */
	private FinishReceiver finishReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Window window = SignupActivity.this.getWindow();

		// The full-screen flags are set before the content view is inflated.
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Inflates through data binding, but the views are then looked up by id rather than
		// through the binding object.
		DataBindingUtil.setContentView(this, R.layout.activity_signup);
		callbackManager = CallbackManager.Factory.create();

		mMale = (TextView) findViewById(R.id.signup_male);
		mFemale = (TextView) findViewById(R.id.signup_female);
		mDateWrapper = (LinearLayout) findViewById(R.id.signup_date_wrapper);
		mDay = (TextView) findViewById(R.id.signup_day);
		mMonth = (TextView) findViewById(R.id.signup_month);
		mYear = (TextView) findViewById(R.id.signup_year);
		mAlreadyPerkAccountTxt = (TextView) findViewById(R.id.signup_bottom_perk_acc_txt);
		mUsername = (EditText) findViewById(R.id.signup_username);
		mPassword = (EditText) findViewById(R.id.signup_password);
		mSignupBtn = (TextView) findViewById(R.id.signup_create_account);
		// Starts disabled; only checkForEnabledButton turns it on.
		mSignupBtn.setEnabled(false);
		mUsernameCheckImg = (ImageView) findViewById(R.id.signup_username_check);
		mPasswordCheckImg = (ImageView) findViewById(R.id.signup_password_check);
		mEmailWrapper = (LinearLayout) findViewById(R.id.username_wrapper);
		mPasswordWrapper = (LinearLayout) findViewById(R.id.password_wrapper);
		mUsernameParentWrapper = (RelativeLayout) findViewById(R.id.username_parent_wrapper);
		mPasswordParentWrapper = (RelativeLayout) findViewById(R.id.password_parent_wrapper);
		mMailImg = (ImageView) findViewById(R.id.signup_mail_img);
		mPasswordImg = (ImageView) findViewById(R.id.signup_pass_img);
		mFacebookWrapper = (ImageButton) findViewById(R.id.ib_fb_signup_wrapper);
		ib_back_signup = (ImageButton) findViewById(R.id.ib_back_signup);

		// Neither option looks selected until the user taps one, matching mSelectedGender being
		// -1; nor is a birth date picked.
		mSelectedGender = -1;
		mDOB = null;
		setGenderDefault();
		setClickListeners();
		// Prefills the three date fields with today's date. Formatting as MMM-dd-yyyy and
		// splitting on hyphens gives, for example, Mar, 07 and the four-digit year in dt[0], dt[1]
		// and dt[2]. showDateFragment and isAgeGreaterThan13 parse these texts back, so they must
		// keep this shape.
		Calendar c = Calendar.getInstance();
		SimpleDateFormat dateformat = new SimpleDateFormat("MMM-dd-yyyy", Locale.ENGLISH);
		String date = dateformat.format(c.getTime());
		Log.d(TAG, "onCreate: " + date);
		String[] dt = date.split("-");
		mMonth.setText("" + dt[0]);
		mDay.setText("" + dt[1]);
		mYear.setText("" + dt[2]);

		// setClickListeners has already registered the username TextWatcher, so this setText fires
		// it at once, updating the check icon and the button state.
		mUsername.setText(PerkUtils.getDefaultEmail(this.getApplicationContext()));

		TextView signupBottomText = (TextView) findViewById(R.id.signup_terms);
		String text = getResources().getString(R.string.signup_bottom_text);
		SpannableString ss = new SpannableString(text);
		// The string resource must contain this exact phrase. If indexOf returns -1, the setSpan
		// calls below get a negative start and throw.
		int indexOfTC = text.indexOf("Terms & Conditions.");
		// Tapping the phrase opens the same page as the signup_tc view does, by setting the static
		// page type before starting WebViewPerkActivity.
		ClickableSpan wordSpan = new ClickableSpan() {

			@Override
			public void onClick(View view) {
				WebViewPerkActivity.sPageType = PerkPageType.PRIVACY;
				startActivity(new Intent(getApplicationContext(), WebViewPerkActivity.class));
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// Removes the default link underline from the clickable phrase; the bold span and
				// the link colour set below mark it instead.
				ds.setUnderlineText(false);
			}
		};

		ss.setSpan(wordSpan, indexOfTC, indexOfTC + "Terms & Conditions.".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

		ss.setSpan(boldSpan, indexOfTC, indexOfTC + "Terms & Conditions.".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		signupBottomText.setText(ss);
		// LinkMovementMethod is what lets the ClickableSpan receive taps; the transparent
		// highlight hides the press flash.
		signupBottomText.setMovementMethod(LinkMovementMethod.getInstance());
		signupBottomText.setLinkTextColor(Color.parseColor("#51a8ee"));
		signupBottomText.setHighlightColor(Color.TRANSPARENT);

		// Registered here and unregistered in onDestroy, so a finish broadcast from another
		// screen, or from this screen after success, closes it.
		registerFinishReceiver();
	}

	/**
	 * Each of these three helpers sets the text colour and background of both segments together,
	 * so the pair always shows one consistent state.
	 */
	private void setMaleBackground() {
		mMale.setTextColor(getResources().getColor(R.color.gender_selected_white));
		mFemale.setTextColor(getResources().getColor(R.color.gender_unselected_grey));
		mMale.setBackgroundDrawable(getResources().getDrawable(R.drawable.segmented_selected_left));
		mFemale.setBackgroundDrawable(getResources().getDrawable(R.drawable.segmented_right));
	}

	private void setFemaleBackground() {
		mFemale.setTextColor(getResources().getColor(R.color.gender_selected_white));
		mMale.setTextColor(getResources().getColor(R.color.gender_unselected_grey));
		mFemale.setBackgroundDrawable(getResources().getDrawable(R.drawable.segmented_selected_right));
		mMale.setBackgroundDrawable(getResources().getDrawable(R.drawable.segmented_left));
	}

	private void setGenderDefault() {
		mFemale.setTextColor(getResources().getColor(R.color.gender_unselected_grey));
		mMale.setTextColor(getResources().getColor(R.color.gender_unselected_grey));
		mFemale.setBackgroundDrawable(getResources().getDrawable(R.drawable.segmented_right));
		mMale.setBackgroundDrawable(getResources().getDrawable(R.drawable.segmented_left));

	}

	/**
	 * Reopens the picker at the date currently shown. The day and year texts are parsed as
	 * integers, and the month name goes through PerkUtils.getMonth; Integer.parseInt throws if a
	 * field ever holds non-numeric text.
	 */
	private void showDateFragment() {
		Bundle bundle = new Bundle();
		bundle.putInt("day", Integer.parseInt(mDay.getText().toString()));
		bundle.putInt("month", PerkUtils.getMonth(mMonth.getText().toString()));
		bundle.putInt("year", Integer.parseInt(mYear.getText().toString()));

		SelectDateFragment date = new SelectDateFragment();
		date.setArguments(bundle);
		// SelectDateFragment writes the chosen date straight into the static fields rather than
		// returning it to this activity.
		date.show(getSupportFragmentManager(), "DatePicker");
	}

	private void setClickListeners() {
		ib_back_signup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Closes this screen with a fade transition, returning to whichever activity
				// started it.
				finish();
				overridePendingTransition(R.anim.fade_in_login, R.anim.fade_out_walk);

			}
		});
		TextView tc = (TextView) findViewById(R.id.signup_tc);
		TextView rewards = (TextView) findViewById(R.id.signup_perk_rewards);
		TextView whatis = (TextView) findViewById(R.id.signup_about_perk);

		tc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				WebViewPerkActivity.sPageType = PerkPageType.PRIVACY;
				startActivity(new Intent(getApplicationContext(), WebViewPerkActivity.class));
			}
		});

		rewards.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intentWebRewards = new Intent(getApplicationContext(), WebviewActivity.class);
				intentWebRewards.putExtra("url", "http://acme.example/rewards/mobile");
				intentWebRewards.putExtra("title", "Acme Rewards");
				startActivity(intentWebRewards);
			}
		});

		whatis.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intentAboutPerk = new Intent(getApplicationContext(), WebviewActivity.class);
				intentAboutPerk.putExtra("url", "https://acme.example/about");
				intentAboutPerk.putExtra("title", "About Acme");
				startActivity(intentAboutPerk);
			}
		});

		mAlreadyPerkAccountTxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Sets the shared AppConstants flag before finishing, where the activity
				// underneath can read it.
				AppConstants.loignMode = true;
				SignupActivity.this.finish();
				overridePendingTransition(R.anim.fade_in_login, R.anim.fade_out_walk);
			}
		});

		mMale.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mSelectedGender = MALE;
				setMaleBackground();
				checkForEnabledButton();
			}
		});

		mFemale.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mSelectedGender = FEMALE;
				setFemaleBackground();
				checkForEnabledButton();
			}
		});

		mDateWrapper.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				showDateFragment();

			}
		});

		// Returns false so the EditText still handles the touch normally. The listener only
		// resets, to the normal grey look, any red error styling left by a failed submit.
		mUsername.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mEmailWrapper.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_grey_btn));
				mUsernameCheckImg.setVisibility(View.INVISIBLE);
				if (mUsername.getText().toString().length() > 0) {
					mUsernameCheckImg.setVisibility(View.VISIBLE);
					// A valid address keeps its check mark, which a tap leaves alone.
					if (!PerkUtils.isEmailValid(mUsername.getText().toString().trim())) {
						mUsernameCheckImg.setImageResource(R.drawable.erase);
					}
				}
				mUsernameCheckImg.setColorFilter(Color.parseColor("#6a7180"));
				mUsername.setTextColor(Color.parseColor("#6a7180"));
				mUsername
						.setHintTextColor(getResources().getColor(R.color.login_hint_text_color));
				mMailImg.setColorFilter(Color.parseColor("#6a7180"));
				return false;
			}
		});

		// Works like the e-mail touch reset, except that a non-empty password always shows the
		// erase icon.
		mPassword.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mPasswordWrapper.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_grey_btn));
				mPasswordCheckImg.setVisibility(View.INVISIBLE);
				if (mPassword.getText().toString().length() > 0) {
					mPasswordCheckImg.setVisibility(View.VISIBLE);
					mPasswordCheckImg.setImageResource(R.drawable.erase);
				}
				mPasswordCheckImg.setColorFilter(Color.parseColor("#6a7180"));
				mPassword.setTextColor(Color.parseColor("#6a7180"));
				mPassword
						.setHintTextColor(getResources().getColor(R.color.login_hint_text_color));
				mPasswordImg.setColorFilter(Color.parseColor("#6a7180"));
				return false;
			}
		});

		// The keyboard Done action submits directly, regardless of whether the create-account
		// button is enabled. This is one reason onSignupLoginBtnClick validates everything again.
		mPassword.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					onSignupLoginBtnClick();
					return true;
				}
				return false;
			}
		});


		// Clears the e-mail only when the icon shows the erase image, that is, when text is
		// present but invalid. A tap on the green check of a valid address does nothing.
		mUsernameCheckImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (mUsername.getText().toString().trim().length() > 0 &&
						!PerkUtils.isEmailValid(mUsername.getText().toString().trim())) {
					clearUsername();
				}
			}
		});

		// Whenever this icon is visible it shows the erase image, so a tap always clears the
		// field.
		mPasswordCheckImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				clearPassword();
			}
		});

		mSignupBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onSignupLoginBtnClick();
			}
		});

		mFacebookWrapper.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Checks the network before starting Facebook login, so the SDK's login flow is
				// not opened offline.
				if (PerkUtils.isNetworkAvailable(SignupActivity.this.getApplicationContext())) {
					loginWithFacebook();
				}
				else {
					Toast.makeText(SignupActivity.this.getApplicationContext(), "You don't have active data connection.", Toast.LENGTH_SHORT).show();
				}

			}
		});


		mUsername.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String textUsername = s.toString();

				mEmailWrapper.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_grey_btn));
				mUsernameCheckImg.setColorFilter(Color.parseColor("#6a7180"));
				mUsername.setTextColor(Color.parseColor("#6a7180"));
				mUsername
						.setHintTextColor(getResources().getColor(R.color.login_hint_text_color));
				mMailImg.setColorFilter(Color.parseColor("#6a7180"));

				// The trimmed text decides the icon: empty or whitespace-only text hides it, a
				// valid address gets the green check, and anything else gets the erase image. For
				// example, "   " hides the icon.
				if (textUsername.trim().length() > 0) {
					if (mUsernameCheckImg.getVisibility() == View.INVISIBLE) {
						mUsernameCheckImg.setVisibility(View.VISIBLE);
					}
					if (PerkUtils.isEmailValid(textUsername.trim())) {
						mUsernameCheckImg.setColorFilter(Color.parseColor("#69d06e"));
						mUsernameCheckImg.setImageResource(R.drawable.correction);

					}
					else {
						mUsernameCheckImg.setImageResource(R.drawable.erase);
					}
				}
				else {
					mUsernameCheckImg.setVisibility(View.INVISIBLE);
				}
				// Every change re-evaluates the button state.
				checkForEnabledButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Because of the trim, a password made only of spaces counts as empty here, and
				// also in the length check on submit.
				String textPassword = s.toString().trim();

				mPasswordWrapper.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_grey_btn));
				mPasswordCheckImg.setColorFilter(Color.parseColor("#6a7180"));
				mPassword.setTextColor(Color.parseColor("#6a7180"));
				mPassword
						.setHintTextColor(getResources().getColor(R.color.login_hint_text_color));
				mPasswordImg.setColorFilter(Color.parseColor("#6a7180"));
				if (textPassword.length() > 0) {
					if (mPasswordCheckImg.getVisibility() == View.INVISIBLE) {
						mPasswordCheckImg.setVisibility(View.VISIBLE);
					}
					mPasswordCheckImg.setImageResource(R.drawable.erase);

				}
				else {
					mPasswordCheckImg.setVisibility(View.INVISIBLE);
				}
				// Every change re-evaluates the button state; length is checked on submit.
				checkForEnabledButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	// State is intentionally not saved.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * The checks run in order with short-circuiting, so a later check runs only if the earlier
	 * ones pass. On failure, the else branch reruns each check to decide which toasts to show,
	 * which also replays the field shake animations.
	 */
	private void onSignupLoginBtnClick() {
		if (PerkUtils.isNetworkAvailable(this)) {
			if (isUsernameAndPasswordProper()
					&& isGenderSelected()
					&& isDOBSelected()
					&& isAgeGreaterThan13()) {
				final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mUsername.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(mPassword.getWindowToken(), 0);
				// mSelectedGender is 1 or 2 here because isGenderSelected passed, so any value
				// other than MALE maps to FEMALE.
				Gender gender = mSelectedGender == MALE ? Gender.MALE : Gender.FEMALE;
				// Builds a year-month-day string, adding 1 to getMonth's result for the month.
				// SimpleDateFormat's lenient parse of yyyy-MM-dd accepts single-digit parts, so
				// "<year>-3-7" parses as March 7 of that year.
				String strdob = mYear.getText().toString() + "-" + (PerkUtils.getMonth(mMonth.getText().toString()) + 1) + "-" + mDay.getText().toString();
				Date dobDate = null;
				DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);


				try {
					// If parsing fails, the stack trace is printed and dobDate stays null, which
					// is then passed to registerWithEmail as it is.
					dobDate = formatter.parse(strdob);
					System.out.println(dobDate);
				}
				catch (ParseException e) {
					e.printStackTrace();
				}

				System.out.println(strdob);
				// Repeats the network check made at the top of this method, immediately before the
				// request.
				if (PerkUtils.isNetworkAvailable(getApplicationContext())) {

					// The loading indicator shown here is hidden as the first step of both
					// onSuccess and onFailure.
					PerkUtils.startLoading(this, false);

					AuthAPIRequestController.INSTANCE.registerWithEmail(this,
							mUsername.getText().toString(),
							mPassword.getText().toString(),
							// The screen name is the e-mail's local part, not the password.
							mUsername.getText().toString().trim().split("@")[0],
							gender,
							dobDate,
							new OnRequestFinishedListener<AuthenticatedSession>() {
								@Override
								public void onSuccess(@NonNull AuthenticatedSession object, @Nullable String messageToDisplayIfAny) {
									PerkUtils.hideLoading();
									// The confirmation dialog appears only after
									// PerkUtils.GetUserInfo calls back, not as soon as
									// registration succeeds.
									PerkUtils.GetUserInfo(new GetUserInfoCallback() {

													@Override
													public void onGetUserInfo() {
														// The Holo theme wrapper styles the dialog. The
														// dialog cannot be cancelled or dismissed by an
														// outside touch, so OK is the only way forward.
														Context context = new ContextThemeWrapper(SignupActivity.this, android.R.style.Theme_Holo);
														final AlertDialog alertRedeem = new AlertDialog.Builder(context).create();
														alertRedeem.setCanceledOnTouchOutside(false);
														alertRedeem.setCancelable(false);
														alertRedeem.setTitle("Thanks for Signing Up!");
														alertRedeem.setMessage("Don't forget to confirm your email to unlock your points.");
														alertRedeem.setButton("OK", new DialogInterface.OnClickListener() {

															@Override
															public void onClick(DialogInterface dialog, int which) {
																PerkUtils.getSharedPreferencesEditor().putBoolean("walkthrough", true);
																PerkUtils.getSharedPreferencesEditor().commit();
																// The broadcast reaches every receiver registered
																// for this action, this activity's FinishReceiver
																// included. MainActivity is started with
																// FLAG_ACTIVITY_CLEAR_TOP, which removes any
																// activities above an existing MainActivity instance
																// in the task.
																sendBroadcast(new Intent("APPTRAILERS.ACTION_FINISH"));
																Intent main = new Intent(SignupActivity.this, MainActivity.class);
																main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
																startActivity(main);
																overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
																// sendBroadcast delivers asynchronously on the main
																// thread, which is busy in this onClick, so the
																// receiver's finish cannot run before this one.
																// Calling finish on an already finishing activity
																// has no further effect.
																SignupActivity.this.finish();
																overridePendingTransition(R.anim.fade_in_login, R.anim.fade_out_walk);
																alertRedeem.dismiss();
																PerkUtils.checkUserDobAndGenderInfo();
															}
														});
														alertRedeem.show();
													}
												}
									);
								}

								@Override
								public void onFailure(@NonNull ErrorType errorType, @Nullable PerkResponse<AuthenticatedSession> lastResponse) {
									PerkUtils.hideLoading();
									// A missing response yields an empty message. Any exception
									// thrown while showing the toast is swallowed.
									try {
										String message = lastResponse != null ? lastResponse.getMessage() : "";
										PerkUtils.showErrorMessageToast(errorType, message);
									}
									catch (Exception e) {

									}
								}
							}
					);
				}
				else {
					Toast.makeText(getApplicationContext(), "You don't have an active data connection.", Toast.LENGTH_SHORT).show();
				}
			}
			else {
				Log.d(TAG, "onSignupLoginBtnClick: fields empty");
				// Each failed check adds its own toast, so several can queue one after another.
				// The e-mail/password case only logs, because its feedback is the red styling and
				// the shake applied by the check itself.
				if (!isUsernameAndPasswordProper()) {
					Log.d(TAG, "onSignupLoginBtnClick: invalid username");
				}
				if (!isGenderSelected()) {
					showToast("Select your Gender");
					Log.d(TAG, "onSignupLoginBtnClick: gender unset");
				}
				if (!isDOBSelected()) {
					Log.d(TAG, "onSignupLoginBtnClick: invalid DOB");
					showToast("Enter Date of Birth");
				}
				// When no date was chosen, this check still runs on the fields' preset today's
				// date, giving an age of 0, so the age toast follows the birth-date toast.
				if (!isAgeGreaterThan13()) {
					Log.d(TAG, "onSignupLoginBtnClick: age less");
					showToast("You should be at least 13 years old");
				}
			}
		}
		else {
			showToast("No Internet Connection");
		}
	}

	/**
	 * Skips the toast once the activity is finishing, for example after the finish broadcast.
	 */
	private void showToast(String message) {
		if (!isFinishing()) {
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Hides the keyboard first, then evaluates both fields without short-circuiting, so each
	 * invalid field gets its own red styling and shake.
	 */
	private boolean isUsernameAndPasswordProper() {
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mUsername.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mPassword.getWindowToken(), 0);

		boolean isUsernameProper = false, isPasswordProper = false;
		String username = mUsername.getText().toString().trim();

		String password = mPassword.getText().toString().trim();
		// An empty field counts as invalid and gets the red text, hint, icon and frame. The red
		// erase image is set only when there is text, since the icon is hidden for an empty field.
		if (username.length() <= 0 || !PerkUtils.isEmailValid(username)) {
			if (username.length() > 0) {
				mUsernameCheckImg.setImageResource(R.drawable.erase_red);
				mUsernameCheckImg.setColorFilter(Color.parseColor("#ed1a1a"));

			}
			mUsername.setTextColor(Color.parseColor("#ed1a1a"));
			mUsername.setHintTextColor(Color.parseColor("#ed1a1a"));
			mMailImg.setColorFilter(Color.parseColor("#ed1a1a"));
			mEmailWrapper.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_red_btn));
			// The two views shake with slightly different offsets over 500 ms. Both end at
			// translation 0, so the layout returns to rest.
			ObjectAnimator.ofFloat(mUsernameParentWrapper, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).
					setDuration(500)
					.
							start();
			ObjectAnimator.ofFloat(mEmailWrapper, "translationX", 0, 24, -24, 24, -24, 14, -14, 5, -5, 0).
					setDuration(500)
					.start();

			isUsernameProper = false;
		}
		else {

			isUsernameProper = true;
		}
		// Requires at least six characters after trimming: a length of 5 fails and 6 passes. This
		// is stricter than checkForEnabledButton, which accepts any non-empty password.
		if (password.length() <= 5) {
			if (password.length() > 0) {
				mPasswordCheckImg.setImageResource(R.drawable.erase_red);
				mPasswordCheckImg.setColorFilter(Color.parseColor("#ed1a1a"));
			}
			mPassword.setTextColor(Color.parseColor("#ed1a1a"));
			mPassword.setHintTextColor(Color.parseColor("#ed1a1a"));
			mPasswordImg.setColorFilter(Color.parseColor("#ed1a1a"));
			mPasswordWrapper.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_red_btn));
			ObjectAnimator.ofFloat(mPasswordParentWrapper, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).
					setDuration(500)
					.
							start();
			ObjectAnimator.ofFloat(mPasswordWrapper, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).
					setDuration(500)
					.
							start();
			isPasswordProper = false;
		}
		else {
			isPasswordProper = true;
		}

		return (isUsernameProper && isPasswordProper) ? true : false;

	}

	private boolean isGenderSelected() {
		return mSelectedGender != -1 ? true : false;
	}

	private boolean isDOBSelected() {
		return mDOB != null ? true : false;
	}

	private void clearPassword() {
		mPasswordCheckImg.setVisibility(View.INVISIBLE);
		mPassword.setText("");
	}

	private void clearUsername() {
		mUsernameCheckImg.setVisibility(View.INVISIBLE);
		mUsername.setText("");
	}

	/**
	 * Builds both the birth date and today with the deprecated Date(year, month, day) constructor,
	 * from texts of the same format. The year offset that constructor applies is therefore the
	 * same for both and cancels out in getDiffYears.
	 */
	private boolean isAgeGreaterThan13() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat dateformat = new SimpleDateFormat("MMM-dd-yyyy", Locale.ENGLISH);

		String date = dateformat.format(c.getTime());
		String[] dt = date.split("-");

		Date dob = new Date(Integer.valueOf(mYear.getText().toString()), PerkUtils.getMonth(mMonth.getText().toString()), Integer.valueOf(mDay.getText().toString()));
		Date currentDate = new Date(Integer.valueOf(dt[2]), PerkUtils.getMonth(dt[0]), Integer.valueOf(dt[1]));

		int age = getDiffYears(dob, currentDate);
		// age > 12 means a user whose 13th birthday is today passes, because getDiffYears does not
		// decrement when the month and day match.
		return age > 12 ? true : false;
	}

	/**
	 * Counts whole years between the two dates, subtracting one when last falls before first's
	 * anniversary. Example: first at month 5 day 20 and last at month 5 day 10, with years 13
	 * apart, gives a diff of 13; the months match and 20 > 10, so the result is 12.
	 */
	public static int getDiffYears(Date first, Date last) {
		Calendar a = getCalendar(first);
		Calendar b = getCalendar(last);
		int diff = b.get(YEAR) - a.get(YEAR);
		if (a.get(MONTH) > b.get(MONTH) ||
				(a.get(MONTH) == b.get(MONTH) && a.get(DATE) > b.get(DATE))) {
			diff--;
		}
		return diff;
	}

	/**
	 * Uses a Locale.US calendar for the YEAR, MONTH and DATE reads in getDiffYears; the given
	 * instant is set unchanged.
	 */
	public static Calendar getCalendar(Date date) {
		Calendar cal = Calendar.getInstance(Locale.US);
		cal.setTime(date);
		return cal;
	}

	/**
	 * Login results reach this code through onActivityResult, which hands them to callbackManager.
	 * The callback registered last then calls getFBUserData on success; cancel and error do
	 * nothing.
	 */
	public void loginWithFacebook() {
		final LoginManager loginManager = LoginManager.getInstance();
		loginManager.registerCallback(callbackManager, null);
		loginManager.logInWithReadPermissions(SignupActivity.this, Arrays.asList("email", "public_profile"));
		loginManager.registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						getFBUserData(loginResult);
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onError(FacebookException exception) {
					}

				});
	}



	/**
	 * Both start empty. getFBUserData fills the token before the Graph request and the e-mail
	 * inside its callback.
	 */
	private String FB_accessToken = "", FB_emailID = "";

	/**
	 * Asks the Graph API "me" request for the email field only, then authenticates with the
	 * Facebook access token and a timestamp from PerkUtils.getJsonTimestamp. The loading indicator
	 * started here is hidden in both outcomes of that authentication.
	 */
	private void getFBUserData(LoginResult loginResult) {
		PerkUtils.startLoading(this, false);
		FB_accessToken = loginResult.getAccessToken().getToken();
		GraphRequest graphRequest = GraphRequest.newMeRequest(
				loginResult.getAccessToken(), new GraphJSONObjectCallback() {

					@Override
					public void onCompleted(JSONObject object,
											GraphResponse response) {

						try {
							// A missing email field or a null object only prints a stack trace,
							// and authentication goes ahead with the token.
							FB_emailID = object.getString("email");
						}
						catch (Exception e) {
							e.printStackTrace();
						}

						AuthAPIRequestController.INSTANCE.authenticateWithFacebook(SignupActivity.this, FB_accessToken, PerkUtils.getJsonTimestamp(), new OnRequestFinishedListener<AuthenticatedSession>() {
									@Override
									public void onSuccess(@NonNull AuthenticatedSession object, @Nullable String messageToDisplayIfAny) {
										PerkUtils.hideLoading();
										PerkUtils.GetUserInfo(new GetUserInfoCallback() {

											@Override
											public void onGetUserInfo() {
												// Sends the same finish broadcast as the e-mail
												// sign-up path, but starts no MainActivity here.
												sendBroadcast(new Intent("APPTRAILERS.ACTION_FINISH"));
												finish();
												PerkUtils.checkUserDobAndGenderInfo();
											}
										});
									}

									@Override
									public void onFailure(@NonNull ErrorType errorType, @Nullable PerkResponse<AuthenticatedSession> lastResponse) {
										PerkUtils.hideLoading();
										try {
											String message = lastResponse != null ? lastResponse.getMessage() : "";
											PerkUtils.showErrorMessageToast(errorType, message);
										}
										catch (Exception e) {

										}
									}
								}


						);
					}
				});
		Bundle parameters = new Bundle();
		parameters.putString("fields", "email");
		graphRequest.setParameters(parameters);
		graphRequest.executeAsync();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK results are passed on to the Facebook callback manager.
		if (resultCode == RESULT_OK) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}


	/**
	 * A static nested class, so it holds no reference to an outer activity instance. It therefore
	 * reaches the screen through the activity's static fields and the static
	 * checkForEnabledButton.
	 */
	public static class SelectDateFragment extends android.support.v4.app.DialogFragment
			implements
			android.app.DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Calendar c = Calendar.getInstance();
			int year, month, day;

			// The arguments come from showDateFragment; without them, the picker opens on today's
			// date.
			if (getArguments() != null) {
				year = getArguments().getInt("year");
				month = getArguments().getInt("month");
				day = getArguments().getInt("day");
			}
			else {
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
			}

			DatePickerDialog dpd = new DatePickerDialog(getActivity(), this, year, month, day);
			// Latest selectable date: 13 years ago today
			Calendar c2 = Calendar.getInstance();
			c2.add(Calendar.YEAR, -13);
			long maxDate = c2.getTimeInMillis();

			// Set as the upper bound, so the picker cannot select anyone younger than 13.
			dpd.getDatePicker().setMaxDate(maxDate);

			return dpd;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
			// DatePickerDialog reports a zero-based month, so 1 is added to fit the MM field of
			// the dd/MM/yyyy parse below.
			populateSetDate(year, monthOfYear + 1, dayOfMonth);
		}

		/**
		 * Round-trips through Date to rewrite the numbers as dd-MMM-yyyy. Day 7 and month 3 become
		 * "07-Mar-" plus the year, which splits into the day, month-name and year shapes that
		 * onCreate also writes.
		 */
		public void populateSetDate(int year, int month, int day) {
			DateFormat readFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
			DateFormat writeFormat1 = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);

			Date date = null;
			String dateToWrite = day + "/" + month + "/" + year;
			try {
				date = readFormat.parse(dateToWrite);
			}
			catch (ParseException pe) {
				pe.printStackTrace();
				date = null;
			}

			String finalDate1 = writeFormat1.format(date);

			Log.d(TAG, "" + finalDate1);

			String[] dt = finalDate1.split("-");
			mMonth.setText("" + dt[1]);
			mDay.setText("" + dt[0]);
			mYear.setText("" + dt[2]);

			// White text and a grey frame mark the date fields as chosen by the user.
			mMonth.setTextColor(getResources().getColor(R.color.white));
			mDay.setTextColor(getResources().getColor(R.color.white));
			mYear.setTextColor(getResources().getColor(R.color.white));


			mMonth.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_grey));
			mDay.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_grey));
			mYear.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_grey));

			// Setting mDOB is what marks the birth date as chosen for isDOBSelected and
			// checkForEnabledButton.
			mDOB = finalDate1;
			checkForEnabledButton();

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterFinishReceiver();
	}

	/**
	 * Unregisters any earlier receiver first, so repeated calls never leave two registered.
	 * Failures are ignored.
	 */
	private void registerFinishReceiver() {
		try {
			unregisterFinishReceiver();

			finishReceiver = new FinishReceiver();
			registerReceiver(finishReceiver, new IntentFilter("APPTRAILERS.ACTION_FINISH"));
		}
		catch (Exception e) {

		}
	}

	private void unregisterFinishReceiver() {
		try {
			if (finishReceiver != null) {
				unregisterReceiver(finishReceiver);
				finishReceiver = null;
			}
		}
		catch (Exception e) {

		}
	}

	private final class FinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The IntentFilter already limits deliveries to this action; the check repeats that
			// condition before finishing.
			if (intent.getAction().equals("APPTRAILERS.ACTION_FINISH")) {
				SignupActivity.this.finish();
			}
		}
	}

	/**
	 * Static so the date fragment can call it, which is why it reads resources through
	 * PerkUtils.getAppContext. It enables the button when the trimmed e-mail is non-empty and
	 * valid, the password is non-empty, a gender is chosen and mDOB is set; otherwise it disables
	 * the button.
	 */
	private static void checkForEnabledButton() {

		String usernameString = mUsername.getText().toString().trim();
		String passwordString = mPassword.getText().toString().trim();
		if ((usernameString.length() > 0 && PerkUtils.isEmailValid(usernameString) && passwordString.length() > 0
				&& mSelectedGender != -1 && mDOB != null)) {
			mSignupBtn.setBackgroundDrawable(PerkUtils.getAppContext().getResources().getDrawable(R.drawable.rounded_signup_btn_active));
			mSignupBtn.setEnabled(true);
		}
		else {
			mSignupBtn.setBackgroundDrawable(PerkUtils.getAppContext().getResources().getDrawable(R.drawable.rounded_signup_btn));
			mSignupBtn.setEnabled(false);
		}

	}

}
