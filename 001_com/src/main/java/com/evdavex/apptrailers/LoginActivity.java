/*
 * Runs the email-and-password sign-in screen. Touch and text listeners keep each field's icons and
 * tints in a neutral or valid state while the user types. A login tap or the keyboard's Done key
 * runs a validation pass that tints bad fields with the error colour and shakes them. Only when
 * both fields pass does it send the authentication request. A successful login fetches user info,
 * then broadcasts a finish action that closes every activity listening for it, this one included
 * through its own registered receiver.
 */
package com.evdavex.apptrailers;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdavex.apptrailers.Utils.PerkUtils;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;
import com.jalsafen.request.auth.AuthAPIRequestController;
import com.jalsafen.request.auth.AuthenticatedSession;
import com.jalsafen.webview.PerkPageType;

public class LoginActivity extends AppCompatActivity {
    private EditText mUsername, mPassword;
    private ImageButton ib_back_login;
    private ImageButton ib_login;
    private ImageView mUsernameCheckImg, mPasswordCheckImg;
    private TextView mLoginForgotPasswordTxt;
    private LinearLayout mEmailWrapper, mPasswordWrapper;
    private RelativeLayout mUsernameParentWrapper, mPasswordParentWrapper;
    private ImageView mMailImg, mPasswordImg;
    /**
     * Holds the receiver only while it is registered; it is null before registration and after
     * unregistering, which lets unregistering run more than once.
     */
    private FinishReceiver finishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The binding object is not kept; the views below are looked up by id instead.
        DataBindingUtil.setContentView(LoginActivity.this, R.layout.activity_login);

        // Keeps the keyboard closed when the screen opens, so the prefilled email is visible
        // without input focus popping it up.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        mUsername = (EditText) findViewById(R.id.login_username);
        mPassword = (EditText) findViewById(R.id.login_password);
        ib_login = (ImageButton) findViewById(R.id.ib_login);
        ib_back_login = (ImageButton) findViewById(R.id.ib_back_login);
        mUsernameCheckImg = (ImageView) findViewById(R.id.login_username_check);
        mPasswordCheckImg = (ImageView) findViewById(R.id.login_password_check);
        mLoginForgotPasswordTxt = (TextView) findViewById(R.id.login_forgot_tv);
        mEmailWrapper = (LinearLayout) findViewById(R.id.username_wrapper);
        mPasswordWrapper = (LinearLayout) findViewById(R.id.password_wrapper);
        mUsernameParentWrapper = (RelativeLayout) findViewById(R.id.username_parent_wrapper);
        mPasswordParentWrapper = (RelativeLayout) findViewById(R.id.password_parent_wrapper);
        mMailImg = (ImageView) findViewById(R.id.login_mail_img);
        mPasswordImg = (ImageView) findViewById(R.id.login_pass_img);

        // Listeners must be attached before the setText below, so the username text watcher runs
        // on the prefilled address and shows its check or erase icon straight away.
        setClickListeners();

        mUsername.setError(null);
        mPassword.setError(null);

        // Prefills the address from PerkUtils; with an empty default, the watcher leaves the check
        // icon hidden.
        mUsername.setText(PerkUtils.getDefaultEmail(getApplicationContext()));

        mMailImg.setColorFilter(Color.parseColor("#6a7180"));
        mPasswordImg.setColorFilter(Color.parseColor("#6a7180"));

        registerFinishReceiver();
    }

    private void setClickListeners() {
        ib_back_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // The custom transition is set right after finish so the fade replaces the default
                // exit animation.
                overridePendingTransition(R.anim.fade_in_login,R.anim.fade_out_walk);
            }
        });

        this.mUsername.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touching the field clears any error styling left by a failed validation,
                // restoring the normal background and neutral tints.
                mEmailWrapper.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_login_et_bg));
                mUsernameCheckImg.setVisibility(View.INVISIBLE);
                if(mUsername.getText().toString().length()>0){
                    mUsernameCheckImg.setVisibility(View.VISIBLE);
                    // A valid address keeps its check mark, which a tap leaves alone.
                    if(!PerkUtils.isEmailValid(mUsername.getText().toString().trim()))
                        mUsernameCheckImg.setImageResource(R.drawable.erase);
                }
                // This neutral tint also replaces the valid-address tint on the check mark, so
                // after a tap a valid address shows its check in the neutral colour.
                mUsernameCheckImg.setColorFilter(Color.parseColor("#6a7180"));
                mUsername.setTextColor(Color.parseColor("#6a7180"));
                mUsername.setHintTextColor(LoginActivity.this.getResources().getColor(R.color.login_hint_text_color));
                mMailImg.setColorFilter(Color.parseColor("#6a7180"));
                // Returning false lets the EditText still handle the touch, so focus and cursor
                // placement work as usual.
                return false;
            }
        });

        this.mPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Same reset as for the username, but any non-empty password shows the erase icon,
                // since passwords have no valid-state mark.
                mPasswordWrapper.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_login_et_bg));
                mPasswordCheckImg.setVisibility(View.INVISIBLE);
                if(mPassword.getText().toString().length()>0){
                    mPasswordCheckImg.setVisibility(View.VISIBLE);
                    mPasswordCheckImg.setImageResource(R.drawable.erase);
                }
                mPasswordCheckImg.setColorFilter(Color.parseColor("#6a7180"));
                mPassword.setTextColor(Color.parseColor("#6a7180"));
                mPassword.setHintTextColor(LoginActivity.this.getResources().getColor(R.color.login_hint_text_color));
                mPasswordImg.setColorFilter(Color.parseColor("#6a7180"));
                return false;
            }
        });

        this.mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the Done action submits; other IME actions return false so the system
                // handles them.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    onLoginBtnClick();
                    handled = true;
                }
                return handled;
            }
        });

        this.mUsernameCheckImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon acts as a clear button only while it shows the erase image, meaning
                // non-blank and not a valid address; tapping the check mark of a valid address
                // does nothing.
                if(mUsername.getText().toString().trim().length() > 0 && !PerkUtils.isEmailValid(mUsername.getText().toString().trim()))
                    clearUsername();
            }
        });

        mPasswordCheckImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearPassword();
            }
        });

        mLoginForgotPasswordTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("TAG", "onClick: forgot password");
                // The page type is handed over through a static field set before the activity
                // starts, not through an Intent extra.
                WebViewPerkActivity.sPageType = PerkPageType.FORGOT_PASSWORD;
                Intent intent = new Intent(getApplicationContext(), WebViewPerkActivity.class);
                startActivity(intent);
            }
        });

        ib_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLoginBtnClick();
            }
        });

        this.mUsername.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // The raw text is kept, but the checks below use its trimmed form, so a field of
                // only spaces counts as empty and hides the icon.
                String content = charSequence.toString();

                // Each keystroke clears any error styling from a failed validation before deciding
                // which icon to show.
                mEmailWrapper.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_login_et_bg));
                mUsernameCheckImg.setColorFilter(Color.parseColor("#6a7180"));
                mUsername.setTextColor(Color.parseColor("#6a7180"));
                mUsername.setHintTextColor(LoginActivity.this.getResources().getColor(R.color.login_hint_text_color));
                mMailImg.setColorFilter(Color.parseColor("#6a7180"));

                if (content.trim().length() > 0) {
                    if (mUsernameCheckImg.getVisibility() == View.INVISIBLE)
                        mUsernameCheckImg.setVisibility(View.VISIBLE);

                    // A valid address gets the correction icon with its own tint, set after the
                    // neutral tint above so it wins; otherwise the erase icon keeps the neutral
                    // tint.
                    if (PerkUtils.isEmailValid(content.trim())) {
                        mUsernameCheckImg.setColorFilter(Color.parseColor("#69d06e"));
                        mUsernameCheckImg.setImageResource(R.drawable.correction);
                    } else {
                        mUsernameCheckImg.setImageResource(R.drawable.erase);
                    }
                } else {
                    mUsernameCheckImg.setVisibility(View.INVISIBLE);
                }
            }
        });

        this.mPassword.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // The password is trimmed here, matching the length rule used in validation.
                String content = charSequence.toString().trim();

                mPasswordWrapper.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_login_et_bg));
                mPasswordCheckImg.setColorFilter(Color.parseColor("#6a7180"));
                mPassword.setTextColor(Color.parseColor("#6a7180"));
                mPassword.setHintTextColor(LoginActivity.this.getResources().getColor(R.color.login_hint_text_color));
                mPasswordImg.setColorFilter(Color.parseColor("#6a7180"));

                if (content.length() > 0) {
                    if (mPasswordCheckImg.getVisibility() == View.INVISIBLE)
                        mPasswordCheckImg.setVisibility(View.VISIBLE);

                    mPasswordCheckImg.setImageResource(R.drawable.erase);
                } else {
                    mPasswordCheckImg.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private boolean isUsernameAndPasswordProper() {
        // Both fields are checked on their own, without stopping early, so one pass can flag the
        // username and the password together.
        boolean valid, userValid = false, passValid = false;

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard for either field's window so the error styling and shake are not
        // covered.
        imm.hideSoftInputFromWindow(mUsername.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mPassword.getWindowToken(), 0);

        String u = mUsername.getText().toString().trim();
        String p = mPassword.getText().toString().trim();

        if (u.length() > 0 && PerkUtils.isEmailValid(u)) {
            userValid = true;
        } else {
            mUsernameCheckImg.setImageResource(R.drawable.erase_red);
            mUsernameCheckImg.setColorFilter(Color.parseColor("#ed1a1a"));
            mUsername.setTextColor(Color.parseColor("#ed1a1a"));
            mUsername.setHintTextColor(Color.parseColor("#ed1a1a"));
            mMailImg.setColorFilter(Color.parseColor("#ed1a1a"));
            mEmailWrapper.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_red_btn));
            // The keyframes swing left and right with shrinking amplitude, 25 down to 6, over 500
            // ms and end at 0, so the view settles back in place.
            ObjectAnimator.ofFloat(mUsernameParentWrapper, "translationX", new float[]{0.0f, 25.0f, -25.0f, 25.0f, -25.0f, 15.0f, -15.0f, 6.0f, -6.0f, 0.0f}).setDuration(500).start();
            ObjectAnimator.ofFloat(mEmailWrapper, "translationX", new float[]{0.0f, 24.0f, -24.0f, 24.0f, -24.0f, 14.0f, -14.0f, 5.0f, -5.0f, 0.0f}).setDuration(500).start();
        }
        // A password needs at least six characters after trimming: "abc12" has length 5 and fails,
        // "abc123" has length 6 and passes.
        if (p.length() > 5) {
            passValid = true;
        } else {
            // The red erase icon is only set for a non-empty password; for an empty one the icon
            // stays hidden and only the text, hint, lock icon and background turn red.
            if (p.length() > 0) {
                mPasswordCheckImg.setImageResource(R.drawable.erase_red);
                mPasswordCheckImg.setColorFilter(Color.parseColor("#ed1a1a"));
            }
            mPassword.setTextColor(Color.parseColor("#ed1a1a"));
            mPassword.setHintTextColor(Color.parseColor("#ed1a1a"));
            mPasswordImg.setColorFilter(Color.parseColor("#ed1a1a"));
            mPasswordWrapper.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_red_btn));

            ObjectAnimator.ofFloat(mPasswordParentWrapper, "translationX", new float[]{0.0f, 25.0f, -25.0f, 25.0f, -25.0f, 15.0f, -15.0f, 6.0f, -6.0f, 0.0f}).setDuration(500).start();
            ObjectAnimator.ofFloat(mPasswordWrapper, "translationX", new float[]{0.0f, 25.0f, -25.0f, 25.0f, -25.0f, 15.0f, -15.0f, 6.0f, -6.0f, 0.0f}).setDuration(500).start();
        }

        // Both flags must be true; either failing makes the whole check fail, and its error
        // styling has already been applied above.
        if (userValid && passValid) {
            valid = true;
        } else {
            valid = false;
        }
        return valid;
    }

    private void clearPassword() {
        mPasswordCheckImg.setVisibility(View.INVISIBLE);
        // Clearing the text also fires the password watcher, which keeps the icon hidden for the
        // now empty content.
        mPassword.setText("");
    }

    private void clearUsername() {
        mUsernameCheckImg.setVisibility(View.INVISIBLE);
        // The username watcher runs on the empty text and hides the icon again, so both steps
        // agree.
        mUsername.setText("");
    }

    private void callLoginWithEmail() {
        // Without a network, only a toast is shown and no loading indicator is started, so none is
        // left to hide.
        if (PerkUtils.isNetworkAvailable(getApplicationContext())) {
            PerkUtils.startLoading(this, false);

            // The listener's callbacks each call hideLoading, pairing it with the startLoading
            // call above on both success and failure.
            AuthAPIRequestController.INSTANCE.authenticateWithEmail(this, this.mUsername.getText().toString(), this.mPassword.getText().toString(), new OnRequestFinishedListener<AuthenticatedSession>() {
                public void onSuccess(@NonNull AuthenticatedSession session, @Nullable String message) {
                    PerkUtils.hideLoading();
                    // Stores a true walkthrough flag through the PerkUtils editor and then calls
                    // commit.
                    PerkUtils.getSharedPreferencesEditor().putBoolean("walkthrough", true);
                    PerkUtils.getSharedPreferencesEditor().commit();

                    PerkUtils.GetUserInfo(new PerkUtils.GetUserInfoCallback() {
                        @Override
                        public void onGetUserInfo() {
                            // The broadcast is sent before finish, while this activity's own
                            // receiver is still registered, so every screen listening for this
                            // action closes together.
                            sendBroadcast(new Intent("APPTRAILERS.ACTION_FINISH"));
                            finish();
                            // The date-of-birth and gender check runs only after the user info
                            // callback, once this screen has started finishing.
                            PerkUtils.checkUserDobAndGenderInfo();
                        }
                    });
                }

                public void onFailure(@NonNull ErrorType errorType, @Nullable PerkResponse<AuthenticatedSession> perkResponse) {
                    PerkUtils.hideLoading();
                    try {
                        // A null response falls back to an empty message, so the toast relies on
                        // the error type alone.
                        PerkUtils.showErrorMessageToast(errorType, perkResponse != null ? perkResponse.getMessage() : "");
                    } catch (NullPointerException e) {
                        // Any NullPointerException from building the error toast falls back to a
                        // generic short toast instead of crashing the callback.
                        Toast.makeText(LoginActivity.this.getApplicationContext(), "Error!", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "You don't have an active data connection.", Toast.LENGTH_SHORT).show();
        }
    }

    private void onLoginBtnClick() {
        // Validation styles and shakes invalid fields itself, so a failed check needs no further
        // handling here.
        if (isUsernameAndPasswordProper()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mUsername.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(mPassword.getWindowToken(), 0);
            callLoginWithEmail();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here keeps the activity from leaking its receiver once destroyed.
        unregisterFinishReceiver();
    }

    private void registerFinishReceiver() {
        // Any earlier receiver is unregistered first, so calling this twice leaves one
        // registration, not two.
        try {
            unregisterFinishReceiver();
            this.finishReceiver = new FinishReceiver();
            registerReceiver(this.finishReceiver, new IntentFilter("APPTRAILERS.ACTION_FINISH"));
        } catch (Exception e) {
        }
    }

    private void unregisterFinishReceiver() {
        // The null check and the reset to null make repeat calls no-ops; the catch swallows the
        // error raised when the receiver was never registered.
        try {
            if (this.finishReceiver != null) {
                unregisterReceiver(this.finishReceiver);
                this.finishReceiver = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Closes this screen when any component broadcasts the finish action, including this activity
     * itself after a successful login.
     */
    private final class FinishReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            // The filter already limits delivery to this action; the check guards against other
            // intents reaching the receiver.
            if (intent.getAction().equals("APPTRAILERS.ACTION_FINISH")) {
                finish();
            }
        }
    }
}
