/*
 * Drives the account sign-in screen. When the email field loses focus, the address is checked
 * against the server. The login button posts the email, password and device uuid, and the last
 * character of the reply picks the outcome: log in, switch to a new-password form, or show the
 * wrong-platform or wrong-password dialog. Network calls run on new background threads, and UI
 * changes go back to the main thread through runOnUiThread or two Handlers created with the
 * activity. loadingDialogHandler owns the progress dialog, which message 1 shows before each
 * request and message 0 dismisses afterwards, while the emailGood flag gates the login button.
 */
package com.pritavo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evdavex.apptrailers.EvdaVexSDK;
import com.evdavex.apptrailers.EvdaVexUser;
import com.evdavex.apptrailers.R;
import com.lanrarex.HttpHelper;
import com.lanrarex.URLUTF8Encoder;

public class LoginActivity extends Activity {
    EditText passwordEdit;
    EditText newPasswordEdit1;
    EditText newPasswordEdit2;
    Button btnSubmitPassword;
    Button btnSubmitLogin;
    EditText emailEdit;
    ProgressDialog loadingDialog;
    AlertDialog wrongPlatformDialog;

    /**
     * True once the current email is known to exist, either because it was filled in from a stored
     * email in onCreate or because checkEmailExistsAsAccount got a reply ending in '1'; the login
     * button posts only while it is true.
     */
    boolean emailGood;

    AlertDialog passwordResetDialog;
    AlertDialog resetPasswordSentDialog;
    AlertDialog enterNewPasswordDialog;
    AlertDialog emailDoesNotExistDialog;
    ImageView header;
    /**
     * Dark red and dark green are assigned in onCreate; the email text turns green when the
     * address is known and red when the server does not find it.
     */
    int dkRed ;
    int dkGreen ;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        dkRed = Color.rgb(170, 0, 0);
        dkGreen = Color.rgb(0, 170, 0);
            setContentView(R.layout.login);


        // The header image sits inside the included header layout, and onResume swaps its drawable
        // each time the screen comes back.
        header = (ImageView) findViewById(R.id.header).findViewById(
                R.id.messageHeader);

        // The screen starts on the login form; the password-reset form is shown only after a login
        // reply ending in '2'.
        findViewById(R.id.login_loginLayout).setVisibility(View.VISIBLE);
         findViewById(R.id.login_passwordResetLayout).setVisibility(View.GONE);
        passwordEdit = (EditText) findViewById(R.id.login_passwordEdit);
        newPasswordEdit1 = (EditText) findViewById(R.id.login_newPasswordEdit1);
        newPasswordEdit2 = (EditText) findViewById(R.id.login_newPasswordEdit2);
        emailEdit = (EditText) findViewById(R.id.login_emailEdit);

        btnSubmitLogin = (Button) findViewById(R.id.btn_submitLogin);
        btnSubmitPassword = (Button) findViewById(R.id.btn_submitPassword);

        // This local header View shadows the ImageView field and is used only to fill the level,
        // points and progress bar of the header.
        View header = findViewById(R.id.header);
        ((TextView) header.findViewById(R.id.header_level)).setText("Level "
                + EvdaVexUser.getLevel() + "  ");
        ((TextView) header.findViewById(R.id.header_points))
                .setText(EvdaVexUser.getPoints() + "  ");

        ProgressBar prog = (ProgressBar) header.findViewById(R.id.header_progressBar);
        prog.setProgress(EvdaVexUser.getLevelProgress());

        setUpDialogs();

        // A stored, non-empty email is accepted as existing without a server check, so login is
        // enabled at once.
        if (EvdaVexUser.getEmail() != null
                && !EvdaVexUser.getEmail().equalsIgnoreCase("")) {
            emailEdit.setText(EvdaVexUser.getEmail());
            emailEdit.setTextColor(dkGreen);
            emailGood = true;
        }
        // Leaving the email field runs the existence check off the main thread. Message 1 is
        // queued before the thread starts, so the handler shows the dialog before the check's
        // message 0 dismisses it.
        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean isFocused) {
                if (!isFocused) {
                    loadingDialogHandler.sendEmptyMessage(1);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            checkEmailExistsAsAccount();
                        }
                    }).start();
                }
            }
        });

        // Asks for the soft keyboard to be visible when the window opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        btnSubmitLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Credentials are posted only for a known email; otherwise the email-missing
                // dialog and a toast are shown instead.
                if (emailGood) {
                    loadingDialogHandler.sendEmptyMessage(1);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            postAccountInfo();
                        }
                    }).start();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            emailDoesNotExistDialog.show();
                        }
                    });
                    Toast.makeText(getApplicationContext(),
                            "That email address is not in our system.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnSubmitPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new password must match its confirmation and be at least 6 characters long
                // before it is sent. For example, 'abc12' typed twice matches but fails the length
                // check, so it only raises a toast.
                if (newPasswordEdit1.getText().toString()
                        .equals(newPasswordEdit2.getText().toString())) {
                    if (newPasswordEdit1.getText().toString().length() >= 6) {
                        loadingDialogHandler.sendEmptyMessage(1);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                submitNewPassword();
                            }
                        }).start();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(),
                                        "The password you entered is not long enough!", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "The passwords you entered do not match!", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The header drawable is set on every resume, not only on creation.
        header.setImageResource(R.drawable.header_account_login2x);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A progress dialog still showing when the activity leaves the foreground is closed here.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Builds the five alert dialogs once, before any listener can show them. The Create buttons
     * open the account-creation activity and then finish this screen, and the Reset button
     * requests a temporary password by email.
     */
    public void setUpDialogs() {
        emailDoesNotExistDialog = new AlertDialog.Builder(this).create();
        emailDoesNotExistDialog.setTitle("Email Does Not Exist");
        emailDoesNotExistDialog
                .setMessage("That email does not exist in our system.\n\nWould you like to try again or create a new account?");
        emailDoesNotExistDialog.setIcon(null);
        // setButton and setButton2 are the older AlertDialog calls for the positive and negative
        // buttons.
        emailDoesNotExistDialog.setButton("Try Again",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        emailDoesNotExistDialog.dismiss();
                    }
                });
        emailDoesNotExistDialog.setButton2("Create",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent();
                        i.setClass(LoginActivity.this,
                                CreateEditAccountActivity.class);
                        // Account creation is launched first, then finish() removes the login
                        // screen, so going back from that activity does not return here.
                        LoginActivity.this.startActivityForResult(i, 0);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                finish();
                            }
                        });

                    }
                });

        resetPasswordSentDialog = new AlertDialog.Builder(this).create();
        resetPasswordSentDialog.setTitle("Password Reset");
        resetPasswordSentDialog
                .setMessage("Your temporary password has been emailed to the email listed.");
        resetPasswordSentDialog.setIcon(null);
        resetPasswordSentDialog.setButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetPasswordSentDialog.dismiss();

                    }
                });

        enterNewPasswordDialog = new AlertDialog.Builder(this).create();
        enterNewPasswordDialog.setTitle("Enter New Password");
        enterNewPasswordDialog
                .setMessage("Your password was recently reset, please enter a new password.");
        enterNewPasswordDialog.setIcon(null);
        enterNewPasswordDialog.setButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        enterNewPasswordDialog.dismiss();
                    }
                });

        wrongPlatformDialog = new AlertDialog.Builder(this).create();
        wrongPlatformDialog.setTitle("Wrong Platform");
        wrongPlatformDialog
                .setMessage("That email is currently being used for a non-Android account, "
                        + "please create an account for Android, or enter your "
                        + "Android login information if you have it.\n\n"
                        + "We are working on a way for you to consolidate accounts"
                        + " in the future.");
        wrongPlatformDialog.setIcon(null);
        wrongPlatformDialog.setButton("Try Again",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        wrongPlatformDialog.dismiss();

                    }
                });
        wrongPlatformDialog.setButton2("Create",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent i = new Intent();
                        i.setClass(LoginActivity.this,
                                CreateEditAccountActivity.class);
                        LoginActivity.this.startActivityForResult(i, 0);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                wrongPlatformDialog.dismiss();
                                finish();
                            }
                        });
                    }
                });

        passwordResetDialog = new AlertDialog.Builder(this).create();
        passwordResetDialog.setTitle("Incorrect Password");
        passwordResetDialog
                .setMessage("The password you entered does not match the password we have,"
                        + " would you like to try again or reset your password?");
        passwordResetDialog.setIcon(null);
        passwordResetDialog.setButton("Try Again",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        passwordResetDialog.dismiss();

                    }
                });
        passwordResetDialog.setButton2("Reset",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        passwordResetDialog.dismiss();
                        // The request leaves the main thread.
                        new Thread(new Runnable() {
                        @Override
                        public void run() {
                        // The server is asked to email a temporary password for the address
                        // currently in the email field. A reply ending in '1' means it was sent,
                        // and any other non-error reply only hints that the email may be wrong.
                        String returnStr = HttpHelper
                                .httpGet("https://m.service.example/xmlns/reset_password.php?email="
                                        + URLUTF8Encoder.encode(emailEdit.getText().toString()));

                        // A reply equal to HttpHelper.NET_ERROR is treated as a failed request and
                        // shows the shared network-error dialog.
                        if (returnStr
                                .equalsIgnoreCase(HttpHelper.NET_ERROR)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    HttpHelper.getNetErrorDialog(LoginActivity.this).show();
                                }
                            });
                        } else if (returnStr
                                .charAt(returnStr.length() - 1) == '1') {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    resetPasswordSentDialog.show();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(LoginActivity.this,
                                            "Your email may be incorrect",
                                            Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        }
                        }).start();

                    }
                });

    }

    /**
     * Called on a background thread from the login button. Posts uuid, email and password as a
     * form body and branches on the reply, returning true for replies ending in '1', '2' or '3'
     * and false otherwise. Every branch hands UI work back to the main thread.
     */
    public boolean postAccountInfo() {
        String target = "https://m.service.example/xml/account_login.php";

        // Email and password are URL-encoded so characters such as '&' or '=' in them cannot split
        // the form fields.
        String content = "uuid="
                + EvdaVexSDK.getUUID(LoginActivity.this)
                + "&email="
                + URLUTF8Encoder.encode(emailEdit.getText().toString())
                + "&password="
                + URLUTF8Encoder.encode(passwordEdit.getText().toString());

        String returnStr = "";
        // If postData throws, the stack trace is printed and returnStr stays empty, which the
        // first branch below reports as a network error.
        try {
            returnStr = HttpHelper.postData(target, content);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 1 = Password Good, Logged In
        // 2 = Password good must reset password
        // 3 = password good, in DB as non android account
        // 0 = Password Bad

        if (returnStr.length() == 0 || returnStr == null
                || returnStr.equalsIgnoreCase("")) {
            // An empty reply closes the progress dialog and shows the network-error dialog.
            loadingDialogHandler.sendEmptyMessage(0);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HttpHelper.getNetErrorDialog(LoginActivity.this).show();
                }
            });
            return false;
        } else if (returnStr.equalsIgnoreCase(HttpHelper.NET_ERROR)) {
            loadingDialogHandler.sendEmptyMessage(0);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HttpHelper.getNetErrorDialog(LoginActivity.this).show();
                }
            });
            return false;
        } else if (returnStr.charAt(returnStr.length() - 1) == '1') {
            loadingDialogHandler.sendEmptyMessage(0);
            // On success the typed email and password are stored on the user object, which is then
            // marked logged in and saved before the screen closes.
            EvdaVexUser.setPassword(passwordEdit.getText().toString());
            EvdaVexUser.setEmail(emailEdit.getText().toString());
            EvdaVexUser.login();
            EvdaVexUser.saveAccountInfo(this);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "Logged In",
                            Toast.LENGTH_LONG).show();
                    finish();
                }
            });
            return true;
        } else if (returnStr.charAt(returnStr.length() - 1) == '2') {
            loadingDialogHandler.sendEmptyMessage(0);
            // The new password is posted for this e-mail.
            EvdaVexUser.setEmail(emailEdit.getText().toString());

            // Swaps the login form for the new-password form. The old password stays in
            // passwordEdit because submitNewPassword sends it as password_orig.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.login_loginLayout).setVisibility(
                            View.GONE);
                    findViewById(R.id.login_passwordResetLayout)
                            .setVisibility(View.VISIBLE);

                    enterNewPasswordDialog.show();
                }
            });
            return true;
        } else if (returnStr.charAt(returnStr.length() - 1) == '3') {
            loadingDialogHandler.sendEmptyMessage(0);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    wrongPlatformDialog.show();
                }
            });
            return true;
        } else if (returnStr.equalsIgnoreCase("0")) {
            loadingDialogHandler.sendEmptyMessage(0);
            loadingDialogHandler.sendEmptyMessage(2);
            return false;
        } else {
            // Any other reply only raises a generic network-error toast.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(),
                            "Net Error! Try again!", Toast.LENGTH_LONG).show();
                }
            });
            return false;
        }
    }

    /**
     * Called on a background thread when the email field loses focus, and sends a GET with the
     * trimmed email. A reply ending in '1' marks the email good and turns the text green. Any
     * other non-error reply marks it bad, turns it red, shows the does-not-exist dialog and
     * returns focus to the email field.
     */
    private boolean checkEmailExistsAsAccount() {

        String returnStr = HttpHelper
                .httpGet("https://m.service.example/xml/email_exists.php?email="
                        + URLUTF8Encoder.encode(emailEdit.getText().toString().trim()));

        if (returnStr.equalsIgnoreCase(HttpHelper.NET_ERROR)) {
            loadingDialogHandler.sendEmptyMessage(0);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HttpHelper.getNetErrorDialog(LoginActivity.this).show();

                }
            });
            return false;

        } else if (returnStr.charAt(returnStr.length() - 1) == '1') {
            loadingDialogHandler.sendEmptyMessage(0);

            emailGood = true;
            // The color change goes through emailEditColorHandler because views may only be
            // changed on the main thread.
            emailEditColorHandler.sendEmptyMessage(1);
            return true;
        } else {
            loadingDialogHandler.sendEmptyMessage(0);
            emailGood = false;
            emailEditColorHandler.sendEmptyMessage(0);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(),
                            "Email does not exist in our system",
                            Toast.LENGTH_LONG).show();
                    emailDoesNotExistDialog.show();
                    // Putting focus back on the email field means the next time it loses focus the
                    // check runs again.
                    passwordEdit.clearFocus();
                    emailEdit.requestFocus();

                }
            });
            return false;
        }
    }

    /**
     * Main-thread handler for the email text color: what 0 sets dark red, what 1 sets dark green,
     * and other codes change nothing.
     */
    Handler emailEditColorHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            super.handleMessage(m);
            if (m.what == 0) {
                emailEdit.setTextColor(dkRed);
            }
            if (m.what == 1) {
                emailEdit.setTextColor(dkGreen);
            }
        }
    };

    /**
     * Called on a background thread from the password form's submit button. Posts the new password
     * together with the stored email, sent as both email and email_orig, and the old password from
     * passwordEdit. A reply shorter than 6 characters or starting with 'error' counts as failure;
     * any other non-error reply saves the new password, logs in and closes the screen.
     */
    public void submitNewPassword() {
        String content = "&uuid=" + EvdaVexSDK.getUUID(this) + "&user_name="
                + EvdaVexUser.getUsername() + "&email="
                + URLUTF8Encoder.encode(EvdaVexUser.getEmail()) + "&password="
                + URLUTF8Encoder.encode(newPasswordEdit1.getText().toString())
                + "&email_orig="
                + URLUTF8Encoder.encode(EvdaVexUser.getEmail())
                + "&password_orig="
                + URLUTF8Encoder.encode(passwordEdit.getText().toString());

        String returnStr = "";
        try {
            returnStr = HttpHelper.postData(
                    "https://m.service.example/xml/edit_account.php", content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadingDialogHandler.sendEmptyMessage(0);
        if (returnStr.equalsIgnoreCase(HttpHelper.NET_ERROR)) {
            loadingDialogHandler.sendEmptyMessage(0);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    HttpHelper.getNetErrorDialog(LoginActivity.this).show();

                }
            });

        } else if (returnStr.length() < 6 || returnStr.startsWith("error")) {
            // For example, a reply of '1' or 'error: x' lands here and only raises a toast.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(),
                            "Net Error! Try again!", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            // The new password is saved before login() so that the stored account info already
            // carries it.
            saveAccountInfo();
            EvdaVexUser.login();

            loadingDialogHandler.sendEmptyMessage(0);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(),
                            "Your new password has been approved!",
                            Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        }
    }

    /**
     * Writes the new password under PASSWORD in the private EVDAVEX_PREFS file, then sets it on
     * the user object and saves it there too. Since commit() writes synchronously, this runs on
     * the background thread of submitNewPassword.
     */
    private void saveAccountInfo() {
        SharedPreferences settings = getSharedPreferences(
                "EVDAVEX_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("PASSWORD",
                newPasswordEdit1.getText().toString());
        editor.commit();

        EvdaVexUser.setPassword(newPasswordEdit1.getText().toString());
        EvdaVexUser.saveAccountInfo(this);
    }

    /**
     * Main-thread handler shared by every request. Message 1 creates a cancelable, indeterminate
     * progress dialog and keeps it in loadingDialog, message 0 dismisses the dialog held there,
     * and message 2 shows the incorrect-password dialog. Messages are handled in the order sent,
     * so the 1 sent before a request is handled before that request's 0.
     */
    Handler loadingDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            super.handleMessage(m);
            if (m.what == 0) {
                loadingDialog.dismiss();
            }
            if (m.what == 1) {
                loadingDialog = ProgressDialog.show(LoginActivity.this,
                        "Loading...", "Please wait", true, true);
            }
            if (m.what == 2) {
                passwordResetDialog.show();
            }
        }
    };
}
