/*
 * Lets the user pick Facebook or email for either signing up or logging in, with mMode deciding
 * the texts, button art and where the email button leads. The footer text flips between the two
 * modes by re-running initUI. The Facebook path runs in this order: loginWithFacebook starts the
 * SDK login, onActivityResult hands the result to callbackManager, and onSuccess calls
 * getFBUserData. getFBUserData fetches the email field and then authenticates with the access
 * token. After a successful session and user-info fetch it broadcasts APPTRAILERS.ACTION_FINISH,
 * which FinishReceiver here and in other screens uses to close themselves.
 */
package com.evdavex.apptrailers;

import android.app.Activity;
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
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evdavex.apptrailers.Utils.AppConstants;
import com.evdavex.apptrailers.Utils.PerkUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;
import com.jalsafen.request.auth.AuthAPIRequestController;
import com.jalsafen.request.auth.AuthenticatedSession;
import com.jalsafen.webview.PerkPageType;

import java.util.Arrays;

import org.json.JSONObject;

public class LoginChooserActivity extends AppCompatActivity {

    /**
     * Created in onCreate and fed only from onActivityResult; the FacebookCallback registered in
     * loginWithFacebook fires only when results reach it through this manager.
     */
    private CallbackManager callbackManager;
    private TextView mWelcomeTxt, mLoginSignupTxt, login_bottom_terms_txt;
    private TextView mFooterText, mFooterPerkAccTxt;

    private ImageButton ib_fb_wrapper, ib_email_wrapper;

    private FinishReceiver finishReceiver;
    /**
     * Every branch tests only for MODE_SIGNUP, so an extra value other than 1 (for example 3, or
     * the field default 0) behaves as login mode.
     */
    private final int MODE_SIGNUP = 1;
    private final int MODE_LOGIN = 2;

    /**
     * Rewritten by initUI on every toggle, so the email button and footer always act on the mode
     * currently shown.
     */
    private int mMode;
    /**
     * Set from the login result before the Graph request runs; the auth callback reads it later,
     * so it must be assigned first.
     */
    private String FB_accessToken = "";
    /**
     * Filled from the Graph response; if the response has no email, it keeps its previous value,
     * which starts as "".
     */
    private String FB_emailID = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DataBindingUtil.setContentView(this, R.layout.activity_login_chooser);

		mWelcomeTxt = (TextView) findViewById(R.id.login_welcome_text);
		mLoginSignupTxt = (TextView) findViewById(R.id.login_signup_txt_2);
		login_bottom_terms_txt = (TextView) findViewById(R.id.login_bottom_terms_txt);
		mFooterPerkAccTxt = (TextView)findViewById(R.id.login_bottom_perk_acc_txt);
		mFooterText = (TextView) findViewById(R.id.login_signup_tv);

		ib_fb_wrapper = (ImageButton) findViewById(R.id.ib_fb_wrapper);
		ib_email_wrapper = (ImageButton) findViewById(R.id.ib_email_wrapper);

		callbackManager = CallbackManager.Factory.create();

		Intent intent = getIntent();

		// With no intent, initUI is not called, so the layout keeps its XML texts and mMode stays
		// 0, which acts as login.
		if (intent != null) {
			// 1 - signup mode, 2 - login mode
			mMode = intent.getIntExtra("login mode", MODE_LOGIN);

			initUI(mMode);

		}


		ib_fb_wrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Facebook login needs the network, so without a connection only a toast is shown
				// and no login is started.
				if(PerkUtils.isNetworkAvailable(getApplicationContext())) {
                    loginWithFacebook();
                }else {
                    Toast.makeText(getApplicationContext(), "You don't have an active data connection.", Toast.LENGTH_SHORT).show();
                }
			}
		});


		ib_email_wrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The email button opens either the signup or the login screen, chosen by the
				// current mode, with the same fade transition.
				if (mMode == MODE_SIGNUP) {
					Intent intent = new Intent(getApplicationContext(), SignupActivity.class);
					startActivity(intent);
					overridePendingTransition (R.anim.fade_in_login, R.anim.fade_out_walk);
				} else {
					Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
					overridePendingTransition (R.anim.fade_in_login, R.anim.fade_out_walk);
				}
			}
		});
		
		mFooterText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling calls initUI, which also stores the new mode, so later clicks follow
				// the switched layout.
				if (mMode == MODE_SIGNUP)
					initUI(MODE_LOGIN);
				else
					initUI(MODE_SIGNUP);
			}
		});


		// Registered last, so a finish broadcast from the Facebook flow or another screen closes
		// this chooser.
		registerFinishReceiver();
	}

	
	/**
	 * Applies one mode to the whole screen. The terms text is re-spanned on every call, but
	 * getText().toString() drops the old spans, so repeated toggles rebuild the links instead of
	 * stacking them.
	 */
	private void initUI(int mode) {
		mMode = mode;
		
		// ClickableSpan taps are delivered only when the TextView uses LinkMovementMethod.
		login_bottom_terms_txt.setMovementMethod(LinkMovementMethod.getInstance());
        login_bottom_terms_txt.setText(
        		addClickablePart(login_bottom_terms_txt.getText().toString()),
                TextView.BufferType.SPANNABLE);
        login_bottom_terms_txt.setLinkTextColor(Color.WHITE);
        login_bottom_terms_txt.setHighlightColor(Color.WHITE); 

        if (mode == MODE_SIGNUP) {
            mWelcomeTxt.setText("Welcome to");
            mLoginSignupTxt.setText(getResources().getString(R.string.start_earning_perk_points_signup));
            mFooterPerkAccTxt.setText("Already have a Perk Account?");
            mFooterText.setText("Log in");
    		
    		ib_fb_wrapper.setBackgroundResource(R.drawable.fb_signup);
			ib_email_wrapper.setBackgroundResource(R.drawable.signup_email);
			
	        login_bottom_terms_txt.setVisibility(View.VISIBLE);
        } else {
        	mWelcomeTxt.setText("Welcome back to");
            mLoginSignupTxt.setText(getResources().getString(R.string.start_earning_perk_points));
            mFooterPerkAccTxt.setText("New to Perk?");
            mFooterText.setText("Create an Account");
    		
    		ib_fb_wrapper.setBackgroundResource(R.drawable.login_fb);
			ib_email_wrapper.setBackgroundResource(R.drawable.login_email);
	        
	        // INVISIBLE rather than GONE keeps the terms line's space, so the rest of the layout
	        // does not shift between modes.
	        login_bottom_terms_txt.setVisibility(View.INVISIBLE);
        }
	}

	/**
	 * Asks for the email and public_profile read permissions. The result comes back later through
	 * onActivityResult, so the callback registered after the login call is still in place when the
	 * result arrives. Cancel and error are ignored, and no loading indicator is shown at that
	 * stage.
	 */
	public void loginWithFacebook() {
		LoginManager loginManager = LoginManager.getInstance();
		loginManager.registerCallback(callbackManager,
                null);
		loginManager.logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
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
					public void onError(FacebookException error) {

					}
				});
	}

	/**
	 * Shows the loading indicator and stores the token, then runs an async Graph "me" request. Its
	 * completion handler starts the backend authentication. Both auth outcomes hide the loader, so
	 * the indicator stays only while the requests are pending.
	 */
	private void getFBUserData(LoginResult loginResult){
		PerkUtils.startLoading(this, false);
		FB_accessToken = loginResult.getAccessToken().getToken();
		GraphRequest request = GraphRequest.newMeRequest(
				loginResult.getAccessToken(),
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(
							JSONObject object,
							GraphResponse response) {
						// If the response object is null or has no email, the exception is caught
						// and printed, and authentication still proceeds because it needs only the
						// token.
						try {
							FB_emailID = object.getString("email");
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Authenticates with the stored token and a timestamp from PerkUtils; the
						// email read above is not passed to this call.
						AuthAPIRequestController.INSTANCE.authenticateWithFacebook(LoginChooserActivity.this, FB_accessToken,
								PerkUtils.getJsonTimestamp(), new OnRequestFinishedListener<AuthenticatedSession>() {
									@Override
									public void onSuccess(@NonNull AuthenticatedSession data, @Nullable String message) {
										PerkUtils.hideLoading();

                                        PerkUtils.GetUserInfo(new PerkUtils.GetUserInfoCallback() {
                                            @Override
                                            public void onGetUserInfo() {
                                                // The broadcast goes out before finish so every
                                                // registered screen closes, including this one
                                                // through its own FinishReceiver. The DOB/gender
                                                // check below still runs because finish does not
                                                // return early.
                                                sendBroadcast(new Intent("APPTRAILERS.ACTION_FINISH"));
                                                finish();

                                                PerkUtils.checkUserDobAndGenderInfo();
                                            }
                                        });


									}

									@Override
									public void onFailure(@NonNull ErrorType error, @Nullable PerkResponse<AuthenticatedSession> response) {
										PerkUtils.hideLoading();

										try {
											// The response may be null, so an empty message is
											// used instead; any exception thrown while showing the
											// toast is swallowed.
											PerkUtils.showErrorMessageToast(error, response != null ? response.getMessage() : "");
										} catch (Exception e) { }
									}
								});
					}
				});
		// Limits the Graph response to the email field; parameters must be set before executeAsync
		// sends the request.
		Bundle parameters = new Bundle();
		parameters.putString("fields", "email");
		request.setParameters(parameters);
		request.executeAsync();
	}



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are passed to callbackManager, which routes them to the
        // FacebookCallback from loginWithFacebook.
        if (resultCode == Activity.RESULT_OK)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // One-shot flag: it is cleared before switching to login mode, so only the first resume
        // after it is set changes the screen.
        if (AppConstants.loignMode) {
        	AppConstants.loignMode = false;
        	initUI(MODE_LOGIN);
        }
    }

    /**
     * Links each "Terms" in the text through the next '.' inclusive, and each such "Terms" needs a
     * later '.'. Example: in "Agree to our Terms of Use." the span starts at "Terms", end is the
     * '.' index plus 1, so it covers "Terms of Use.", and the search resumes at end.
     */
    private SpannableStringBuilder addClickablePart(String str) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        
        int idx1 = str.indexOf("Terms");
        int end = -1;
        while (idx1 != -1) {
        	end = str.indexOf(".", idx1) + 1;

           	String smaterial = str.substring(idx1, end); 
            
            final ClickableSpan clickableSpan1 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
		        	// Every linked part opens the same page; the page type is set as a static
		        	// before WebViewPerkActivity starts.
		        	WebViewPerkActivity.sPageType = PerkPageType.PRIVACY;
                	Intent intent = new Intent(getApplicationContext(), WebViewPerkActivity.class);
                	startActivity(intent);
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // The link is drawn without an underline and with a 1px white shadow, matching
                    // the white link and highlight colours set in initUI.
                    ds.setUnderlineText(false);
                    ds.setShadowLayer(1, 1, 1, Color.WHITE);
                }
            };

            ssb.setSpan(clickableSpan1, idx1, end, 0);
            // go to next index for search string
            idx1 = str.indexOf("Terms", end);
        }
        
        return ssb;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unregisterFinishReceiver();
    }

    /**
     * Unregisters first so a repeated call leaves at most one receiver; failures are swallowed.
     */
    private void registerFinishReceiver() {
        try {
            unregisterFinishReceiver();
            finishReceiver = new FinishReceiver();
            registerReceiver(finishReceiver, new IntentFilter("APPTRAILERS.ACTION_FINISH"));
        } catch (Exception e) { }
    }

    /**
     * The null check and reset make repeated calls harmless; exceptions from unregisterReceiver
     * are ignored.
     */
    private void unregisterFinishReceiver() {
        try {
            if (finishReceiver != null) {
                unregisterReceiver(finishReceiver);
                finishReceiver = null;
            }
        } catch (Exception e) { }
    }

    /**
     * super is not called, so nothing is written to the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Closes this activity when the shared finish action arrives, whichever screen sent it.
     */
    private final class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("APPTRAILERS.ACTION_FINISH")) {
                finish();
            }
        }
    }
}
