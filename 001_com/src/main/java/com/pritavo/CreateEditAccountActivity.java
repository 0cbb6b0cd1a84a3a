/*
 * Runs the screen that creates a new account or edits the signed-in one, with username, email and
 * password fields. The password is checked locally as it is typed. The username and email are
 * checked against the server by blocking HTTP calls on background threads, either when a field
 * loses focus or when Submit is tapped. Those threads and the main thread share the Good and
 * Checked flags. Threads post to the two Handlers to show or hide the spinner and to recolour
 * fields. Submit creates or edits the account depending on EvdaVexUser.getState(); on success the
 * account is saved to preferences and to EvdaVexUser, and the screen finishes.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evdavex.apptrailers.EvdaVexAPI;
import com.evdavex.apptrailers.EvdaVexSDK;
import com.evdavex.apptrailers.EvdaVexUser;
import com.evdavex.apptrailers.R;
import com.evdavex.apptrailers.Util;
import com.lanrarex.HttpHelper;
import com.lanrarex.URLUTF8Encoder;

public class CreateEditAccountActivity extends Activity {
	
	/**
	 * usernameGood is true once the username has passed a server check, or when it equals the
	 * account's own name. Submit reads this flag and skips the network call when it is set.
	 */
	boolean usernameGood;
	boolean emailGood;
	boolean passwordGood;
	/**
	 * usernameChecked is true after the server has answered for the current text. It is cleared on
	 * every edit and on a length failure. When it is true and usernameGood is false, Submit
	 * rejects the name without asking the server again.
	 */
	boolean usernameChecked;
	boolean emailChecked;
	
	Button btnSubmit;
	EditText passwordEdit;
	EditText emailEdit;
	EditText usernameEdit;
	AlertDialog usernameLengthDialog;
	AlertDialog usernameUnavailableDialog;
	AlertDialog emailExistsLoginDialog;
	ImageView header;
	int dkRed;
	int dkGreen;
	ProgressDialog loadingDialog;
	/**
	 * Created while the activity is constructed, so it handles messages on the main thread.
	 * Message 1 shows a spinner that can be cancelled, and 0 dismisses it. Worker threads send
	 * these because dialogs must be handled on the main thread.
	 */
	Handler loadingDialogHandler = new Handler() {
		public void handleMessage(Message m) {
			super.handleMessage(m);
			if (m.what == 0) loadingDialog.dismiss();
			if (m.what == 1) loadingDialog = ProgressDialog.show(CreateEditAccountActivity.this, "Loading...", "Please wait", true, true);
		}
	};
	/**
	 * Message codes come in pairs per field: 0/1 username, 2/3 email, 4/5 password. The even code
	 * sets green and the odd code sets red.
	 */
	Handler editTextColorHandler = new Handler() {
		public void handleMessage(Message m) {
			super.handleMessage(m);
			switch(m.what) {
			case 0:
				usernameEdit.setTextColor(dkGreen);
				break;
			case 1:
				usernameEdit.setTextColor(dkRed);
				break;
			case 2:
				emailEdit.setTextColor(dkGreen);
				break;
			case 3:
				emailEdit.setTextColor(dkRed);
				break;
			case 4:
				passwordEdit.setTextColor(dkGreen);
				break;
			case 5:
				passwordEdit.setTextColor(dkRed);
				break;
			}
		}
	};

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.create_edit_account);
        dkRed = Color.rgb(170, 0, 0);
        dkGreen = Color.rgb(0, 170, 0);
        
        // The header image sits inside the included header layout; onResume sets its picture.
        header = (ImageView) findViewById(R.id.header).findViewById(R.id.messageHeader);
        
        setUpDialogs();
        
        usernameEdit = (EditText) findViewById(R.id.createEditAccount_usernameEdit);
        passwordEdit = (EditText) findViewById(R.id.createEditAccount_passwordEdit);
        emailEdit = (EditText) findViewById(R.id.createEditAccount_emailEdit);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        
        // This is the same preferences file that saveAccountInfo writes. It is used below to
        // prefill the username.
        SharedPreferences settings = getSharedPreferences("EVDAVEX_PREFS", MODE_PRIVATE);
        
        final View v = findViewById(R.id.header);
        ((TextView)v.findViewById(R.id.header_level)).setText("Level " + EvdaVexUser.getLevel() + "  ");
        ((TextView)v.findViewById(R.id.header_points)).setText(EvdaVexUser.getPoints() + "  ");
        ((ProgressBar)v.findViewById(R.id.header_progressBar)).setProgress(EvdaVexUser.getLevelProgress());
        
        usernameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// Only losing focus triggers a check. The account's own name, compared ignoring
				// case, is accepted without a network call. Otherwise the spinner is shown and the
				// check runs with show=true, so the check itself dismisses the spinner.
				if (!hasFocus) {
					if (EvdaVexUser.getUsername().equalsIgnoreCase(usernameEdit.getText().toString())) {
						usernameEdit.setTextColor(dkGreen);
						usernameGood = true;
					}
					else {
						loadingDialogHandler.sendEmptyMessage(1);
						new Thread(new Runnable() {
							public void run() {
								// HTTP must not run on the main thread, so the check runs here.
								checkUsernameAvailability(true);
							}
						}).start();
					}
				}
			}
        });
        
        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// As with the username, the signed-in account's current email is accepted
					// locally.
					if (emailEdit.getText().toString().equalsIgnoreCase(EvdaVexUser.getEmail())) {
						emailEdit.setTextColor(dkGreen);
						emailGood = true;
					}
					else {
						loadingDialogHandler.sendEmptyMessage(1);
						new Thread(new Runnable() {
							public void run() {
								checkEmailAvailability(true);
							}
						}).start();
					}
				}
			}
        });
        
        usernameEdit.addTextChangedListener(new TextWatcher() {
			// an edited name is checked again
			public void afterTextChanged(Editable s) {
				// Clearing both flags makes Submit query the server again for the edited name.
				usernameGood = false;
				usernameChecked = false;
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });
        
        passwordEdit.addTextChangedListener(new TextWatcher() {
			
			public void afterTextChanged(Editable s) {}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) { }

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The password must be at least 6 characters: "abcde" (5) turns it red and sets
				// passwordGood false, while "abcdef" turns it green and sets it true. Because this
				// runs on every change, the setText in state 1 below already evaluates the stored
				// password.
				if (s.length() < 6) {
					passwordGood = false;
					passwordEdit.setTextColor(dkRed);
				}
				else {
					passwordGood = true;
					passwordEdit.setTextColor(dkGreen);
				}
			}
        });
        
        // In state 1 all three fields are filled from the account. In any state other than 1 or 2,
        // only the username saved in preferences is filled in. State 2 leaves the fields empty.
        if (EvdaVexUser.getState() == 1) {
        	usernameEdit.setText(EvdaVexUser.getUsername());
        	passwordEdit.setText(EvdaVexUser.getPassword());
	    	emailEdit.setText(EvdaVexUser.getEmail());
	    	// Focusing the username means that leaving it later fires the focus listener and its
	    	// check.
	    	usernameEdit.requestFocus();
	    	usernameEdit.setSelected(true);
        }
        else if (EvdaVexUser.getState() != 2) {
        	usernameEdit.setText(settings.getString("USERNAME", ""));
        	usernameEdit.requestFocus();
        	usernameEdit.setSelected(true);
        }
        
        getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Only states 0 and 1 do anything; in any other state a tap is ignored.
				switch(EvdaVexUser.getState()) {
				case 0: //NOT LOGGED IN - NEW ACCOUNT
					// The spinner is shown before the worker starts, and every exit path from the
					// worker sends 0 to hide it.
					loadingDialogHandler.sendEmptyMessage(1);
					new Thread(new Runnable() {
						public void run() {
							// Checks run in the order password, username, email. The first failure
							// shows a toast and stops, so later fields are not checked.
							if (!passwordGood) {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(getApplicationContext(), "Password is not valid", Toast.LENGTH_LONG).show();
									}
								});
								loadingDialogHandler.sendEmptyMessage(0);
								return;
							}
							if (!usernameGood) {
								// A name already checked and still not good is rejected at once.
								// An unchecked name is checked here with show=false, which leaves
								// hiding the spinner to this thread.
								if (usernameChecked) {
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(getApplicationContext(), "Username is not valid", Toast.LENGTH_LONG).show();
										}
									});
									loadingDialogHandler.sendEmptyMessage(0);
									return;
								} 
								else {
									if (!checkUsernameAvailability(false)) {
										runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(getApplicationContext(), "Username is not valid", Toast.LENGTH_LONG).show();
											}
										});
										loadingDialogHandler.sendEmptyMessage(0);
										return;
									}
									usernameGood = true;
								}
							}
							if (!emailGood) {
								if (emailChecked) {
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(getApplicationContext(), "Email is not valid", Toast.LENGTH_LONG).show();
										}
									});
									loadingDialogHandler.sendEmptyMessage(0);
									return;
								} 
								else {
									if (!checkEmailAvailability(false)) {
										runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(getApplicationContext(), "Email is not valid", Toast.LENGTH_LONG).show();
											}
										});
										loadingDialogHandler.sendEmptyMessage(0);
										return;
									}
									emailGood = true;
								}
							}
							// Every false flag has already returned, so reaching this line means
							// all three are true.
							if (passwordGood && usernameGood && emailGood) {
								createAccount();
							}
							loadingDialogHandler.sendEmptyMessage(0);
						}
					}).start();
					break;
				case 1: //LOGGED IN - EDIT ACCOUNT
					loadingDialogHandler.sendEmptyMessage(1);
					new Thread(new Runnable() {
						public void run() {
							if (!passwordGood) {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(getApplicationContext(), "Password is not valid", Toast.LENGTH_LONG).show();
									}
								});
								loadingDialogHandler.sendEmptyMessage(0);
								return;
							}
							// the account's own name, as when the field is left
							if (EvdaVexUser.getUsername().equalsIgnoreCase(usernameEdit.getText().toString())) {
								usernameGood = true;
							}
							// Same username and email steps as for a new account, after the
							// own-name shortcut above.
							if (!usernameGood) {
								if (usernameChecked) {
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(getApplicationContext(), "Username is not valid", Toast.LENGTH_LONG).show();
										}
									});
									loadingDialogHandler.sendEmptyMessage(0);
									return;
								} 
								else {
									if (!checkUsernameAvailability(false)) {
										runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(getApplicationContext(), "Username is not valid", Toast.LENGTH_LONG).show();
											}
										});
										loadingDialogHandler.sendEmptyMessage(0);
										return;
									}
									usernameGood = true;
								}
							}
							if (!emailGood) {
								if (emailChecked) {
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(getApplicationContext(), "Email is not valid", Toast.LENGTH_LONG).show();
										}
									});
									loadingDialogHandler.sendEmptyMessage(0);
									return;
								} 
								else {
									if (!checkEmailAvailability(false)) {
										runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(getApplicationContext(), "Email is not valid", Toast.LENGTH_LONG).show();
											}
										});
										loadingDialogHandler.sendEmptyMessage(0);
										return;
									}
									emailGood = true;
								}
							}
							if (passwordGood && usernameGood && emailGood) {
								// editAccount sends the original email and password from
								// EvdaVexUser with the new values.
								editAccount();
							}
							loadingDialogHandler.sendEmptyMessage(0);
						}
					}).start();
					break;
				}
			}
		});
    }
    @Override
    public void onResume() {
    	super.onResume();
    	// The header picture is set again on each resume.
    	header.setImageResource(R.drawable.header_edit_account2x);
    }
    
    /**
     * Builds the three dialogs once, from onCreate, so that worker threads can later show them
     * through runOnUiThread. The 5 to 15 character limit in the first message matches the test in
     * checkUsernameAvailability.
     */
    public void setUpDialogs() {
    	usernameLengthDialog = new AlertDialog.Builder(this).create();
    	usernameLengthDialog.setTitle("Username Length Error");
    	usernameLengthDialog.setMessage("Your username must be between 5 and 15 characters long.");
    	usernameLengthDialog.setIcon(null);
    	usernameLengthDialog.setCancelable(true);
    	usernameLengthDialog.setButton("OK", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			usernameLengthDialog.dismiss();
    		}
    	});
    	
    	usernameUnavailableDialog = new AlertDialog.Builder(this).create();
    	usernameUnavailableDialog.setTitle("Username Unavailable");
    	usernameUnavailableDialog.setMessage("That username is no longer available, please choose a different username.");
    	usernameUnavailableDialog.setIcon(null);
    	usernameUnavailableDialog.setCancelable(true);
    	usernameUnavailableDialog.setButton("OK", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			usernameUnavailableDialog.dismiss();
    		}
    	});
    	
    	emailExistsLoginDialog = new AlertDialog.Builder(this).create();
    	emailExistsLoginDialog.setTitle("Email Already Exists!");
    	emailExistsLoginDialog.setMessage("That email already exists in our system, would you like to try to login?");
    	emailExistsLoginDialog.setIcon(null);
    	emailExistsLoginDialog.setCancelable(true);
    	emailExistsLoginDialog.setButton("No", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			emailExistsLoginDialog.dismiss();
    		}
    	});
    	// Yes sends the user to LoginActivity and closes this screen. Click callbacks already run
    	// on the main thread, so runOnUiThread runs the block immediately.
    	emailExistsLoginDialog.setButton2("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				runOnUiThread(new Runnable() {
					public void run() {
						Intent i = new Intent();
						i.setClass(CreateEditAccountActivity.this, LoginActivity.class);
						startActivity(i);
						finish();
					}
				});
			}
		});
    }
    
    public void onPause() {
    	super.onPause();
    	// loadingDialog stays null until the first show, so it is checked before being dismissed
    	// when the screen pauses.
    	if (loadingDialog != null) {
    		if (loadingDialog.isShowing()) {
    			loadingDialog.dismiss();
    		}
    	}
    }
    
    /**
     * Runs on a worker thread and blocks on a GET with the URL-encoded name. It returns true only
     * when the reply ends in '1' and the name is 5 to 15 characters long. A network error shows
     * the error dialog and returns false without touching the flags. The length test runs only
     * after the server has replied; for example "abcd" (4) shows the length dialog, clears both
     * flags and turns the field red. The show argument decides whether this method dismisses the
     * spinner on the error, available and unavailable paths.
     */
    private boolean checkUsernameAvailability(boolean show) {
    	String returnStr = HttpHelper.httpGet("https://m.rewards-host.example/xml/user_name_avail.php?user_name=" + URLUTF8Encoder.encode(usernameEdit.getText().toString()));
    	if (returnStr.equalsIgnoreCase(HttpHelper.NET_ERROR)) {
    		if (show) loadingDialogHandler.sendEmptyMessage(0);
    		runOnUiThread(new Runnable() {
    			public void run() {
    				HttpHelper.getNetErrorDialog(CreateEditAccountActivity.this).show();
    			}
    		});
    		return(false);
    	} 
    	else {
    		// Set before the length test, which clears it again, so a name of the wrong length is
    		// never treated as settled.
    		usernameChecked = true;
    		if (usernameEdit.getText().toString().length() < 5 || usernameEdit.getText().toString().length() > 15) {
    			loadingDialogHandler.sendEmptyMessage(0);
    			runOnUiThread(new Runnable() {
    				public void run() {
    					usernameLengthDialog.show();
    				}
    			});
    			usernameGood = false;
    			usernameChecked = false;
    			editTextColorHandler.sendEmptyMessage(1);
    			return(false);
    		}
    		// Only the last character of the reply matters: a reply ending in '1' means available,
    		// and anything else means taken.
    		if (returnStr.charAt(returnStr.length()-1) == '1') {
    			if (show) loadingDialogHandler.sendEmptyMessage(0);
    			runOnUiThread(new Runnable() {
    				public void run() {
    					Toast.makeText(getApplicationContext(), "Username Available", 2000).show();
    				}
    			});
    			editTextColorHandler.sendEmptyMessage(0);
    			usernameGood = true;
    			return(true);
    		} 
    		else {
    			// All view changes for a taken name are made in one main-thread block: the dialog,
    			// the red colour, and focus moved back to the username.
    			runOnUiThread(new Runnable() {
    				public void run() {
    					if (show) loadingDialogHandler.sendEmptyMessage(0);
    					usernameUnavailableDialog.show();
    					usernameEdit.setTextColor(dkRed);
    					usernameEdit.requestFocus();
    					emailEdit.clearFocus();
    					passwordEdit.clearFocus();
    				}
    			});
    			usernameGood = false;
    			return(false);
    		}
    	}
    }
    
    private boolean checkEmailAvailability(boolean show) {
    	// Text shorter than 5 characters, for example "a@b." (4), returns false with no dialog or
    	// toast and without setting emailChecked.
    	if (emailEdit.getText().toString().length() < 5) {
    		if (show) loadingDialogHandler.sendEmptyMessage(0);
    		return(false);
    	}
    	// A signed-in user's current email, compared ignoring case, is accepted without a network
    	// call and marked as checked and good.
    	if (EvdaVexUser.isLoggedIn() && EvdaVexUser.getEmail().equalsIgnoreCase(emailEdit.getText().toString())) {
    		emailChecked = true;
    		emailGood = true;
    		if (show) loadingDialogHandler.sendEmptyMessage(0);
    		return(true);
    	}
    	
    	String returnStr = HttpHelper.httpGet("https://m.rewards-host.example/xml/email_avail.php?email=" + URLUTF8Encoder.encode(emailEdit.getText().toString()));
    	if (returnStr.equalsIgnoreCase(HttpHelper.NET_ERROR)) {
    		if (show) loadingDialogHandler.sendEmptyMessage(0);
    		runOnUiThread(new Runnable() {
    			public void run() {
    				HttpHelper.getNetErrorDialog(CreateEditAccountActivity.this).show();
    			}
    		});
    		return(false);
    	}
    	else {
    		// As with the username, only the last character of the reply decides; any other ending
    		// turns the field red and offers a login.
    		if (returnStr.charAt(returnStr.length()-1) == '1') {
    			if (show) loadingDialogHandler.sendEmptyMessage(0);
    			runOnUiThread(new Runnable() {
    				public void run() {
    					Toast.makeText(getApplicationContext(), "Email is Valid.", 2000).show();
    				}
    			});
    			editTextColorHandler.sendEmptyMessage(2);
    			emailGood = true;
    			return(true);
    		}
    		else {
    			if (show) loadingDialogHandler.sendEmptyMessage(0);
    			editTextColorHandler.sendEmptyMessage(3);
    			runOnUiThread(new Runnable() {
    				public void run() {
    					emailExistsLoginDialog.show();
    				}
    			});
    			return(false);
    		}
    	}
    }
    
    /**
     * Called on the Submit worker thread. Spaces are removed from each field, and each value is
     * URL-encoded into a form body with the device UUID. If postData throws, returnStr stays "",
     * which has length 0 and falls through to the "Net Error" toast.
     */
    private void createAccount() {
    	String uname = Util.removeSpaces(usernameEdit.getText().toString());
		String email = Util.removeSpaces(emailEdit.getText().toString());
		String password = Util.removeSpaces(passwordEdit.getText().toString());
    	String content = "uuid=" + EvdaVexSDK.getUUID(this) 
    		+ "&user_name=" + URLUTF8Encoder.encode(uname) 
    		+ "&email=" + URLUTF8Encoder.encode(email) 
    		+ "&password=" + URLUTF8Encoder.encode(password);
    	String returnStr = "";
    	try {
			returnStr = HttpHelper.postData("https://m.rewards-host.example/xml/create_account.php", content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The reply is tested in order: the network-error sentinel, the username-length error, any
		// reply of 6 or more characters as success, and any shorter reply as failure.
		if (returnStr.equalsIgnoreCase(HttpHelper.NET_ERROR)) {
			loadingDialogHandler.sendEmptyMessage(0);
			runOnUiThread(new Runnable() {
				public void run() {
					HttpHelper.getNetErrorDialog(CreateEditAccountActivity.this).show();
				}
			});
		} 
		else if (returnStr.equalsIgnoreCase("error_usernamelength")) {
			// Clearing usernameChecked makes the next Submit ask the server about the name again.
			usernameChecked = false;
			loadingDialogHandler.sendEmptyMessage(0);
			editTextColorHandler.sendEmptyMessage(1);
			runOnUiThread(new Runnable() {
				public void run() {
					usernameLengthDialog.show();
				}
			});
		}
		else if (returnStr.length() >= 6) {
			// On success the account is saved and logged in, and the screen is closed. finish is
			// only posted to the main thread, so the lines after it still run on this thread.
			saveAccountInfo();
			EvdaVexUser.login();
			runOnUiThread(new Runnable() {
				public void run() {
					finish();
				}
			});
			EvdaVexAPI.forceGetPoints(this);
			loadingDialogHandler.sendEmptyMessage(0);
			return;
		} 
		else {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), "Net Error! Try again!", Toast.LENGTH_LONG).show();
				}
			});
			loadingDialogHandler.sendEmptyMessage(0);
		}
	}
    
    /**
     * Works like createAccount, but adds email_orig and password_orig from EvdaVexUser. The body
     * is built before saveAccountInfo replaces those values, so the originals are sent.
     */
    private void editAccount() {
    	String uname = Util.removeSpaces(usernameEdit.getText().toString());
		String email = Util.removeSpaces(emailEdit.getText().toString());
		String password = Util.removeSpaces(passwordEdit.getText().toString());
	    String content = "&uuid=" + EvdaVexSDK.getUUID(this)
	   		+ "&user_name=" + URLUTF8Encoder.encode(uname)
	   		+ "&email=" + URLUTF8Encoder.encode(email)
	   		+ "&password=" + URLUTF8Encoder.encode(password)
	   		+ "&email_orig=" + URLUTF8Encoder.encode(EvdaVexUser.getEmail())
	   		+ "&password_orig=" + URLUTF8Encoder.encode(EvdaVexUser.getPassword());
		String returnStr = "";
	   	try {
    		returnStr = HttpHelper.postData("https://m.rewards-host.example/xml/edit_account.php", content);
		} 
	   	catch (Exception e) {
			e.printStackTrace();
		}
		if (returnStr.equalsIgnoreCase(HttpHelper.NET_ERROR)) {
			loadingDialogHandler.sendEmptyMessage(0);
			runOnUiThread(new Runnable() {
				public void run() {
					HttpHelper.getNetErrorDialog(CreateEditAccountActivity.this).show();
				}
			});
		}
		else if (returnStr.equalsIgnoreCase("error_usernamelength")) {
			usernameChecked = false;
			loadingDialogHandler.sendEmptyMessage(0);
			editTextColorHandler.sendEmptyMessage(1);
			runOnUiThread(new Runnable() {
				public void run() {
					usernameLengthDialog.show();
				}
			});
		} 
		else if (returnStr.length() >= 6) {
			// Unlike createAccount, the spinner is dismissed before saving.
			loadingDialogHandler.sendEmptyMessage(0);
			saveAccountInfo();
			EvdaVexUser.login();
			runOnUiThread(new Runnable() {
				public void run() {
					finish();
				}
			});
		} 
		else {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), "Net Error! Try again!", Toast.LENGTH_LONG).show();
				}
			});
			loadingDialogHandler.sendEmptyMessage(0);
		}
    }
    
    /**
     * Stores the same space-stripped values that were sent to the server. commit writes
     * synchronously before returning. EvdaVexUser then gets the new username, email and password
     * and is marked logged in.
     */
    private void saveAccountInfo() {
    	SharedPreferences settings = this.getSharedPreferences("EVDAVEX_PREFS", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Stored as sent to the server: without spaces.
		editor.putString("USERNAME", Util.removeSpaces(usernameEdit.getText().toString()));
		editor.putString("PASSWORD", Util.removeSpaces(passwordEdit.getText().toString()));
		editor.putString("EMAIL", Util.removeSpaces(emailEdit.getText().toString()));
		editor.commit();
		EvdaVexUser.setUsername(Util.removeSpaces(usernameEdit.getText().toString()));
		EvdaVexUser.setEmail(Util.removeSpaces(emailEdit.getText().toString()));
		EvdaVexUser.setPassword(Util.removeSpaces(passwordEdit.getText().toString()));
		EvdaVexUser.login();
    }
}
