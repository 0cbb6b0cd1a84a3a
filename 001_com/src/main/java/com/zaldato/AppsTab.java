/*
 * Shows a paged list of reward items (videos, install offers and special items for registration,
 * invites and bonus codes) fetched as XML, plus a detail screen. The two screens sit in one
 * ViewSwitcher, and currentScreen tracks which one is up: 0 for the list, 1 for the detail.
 * Tapping a row fills the detail views and chooses a bottom layout by the item's name or type,
 * then slides the detail in. The back key slides it out again. getView triggers the next page when
 * the last row is drawn; a worker thread waits for parsing, and returnRes appends the new items on
 * the UI thread. Ad fetch callbacks recompute the shared video-availability flag in ExtVideoHelper
 * and refresh the points bubbles when it changes. selectedAppInfo is static and shared with the
 * video flow, so resetAppsView and the get-app button read whichever item was tapped last.
 */
package com.zaldato;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.Xml.XmlHandler_Apps;
import com.animations.SlideAnimation;
import com.evdavex.apptrailers.EvdaVexAPI;
import com.evdavex.apptrailers.EvdaVexSDK;
import com.evdavex.apptrailers.EvdaVexUser;
import com.evdavex.apptrailers.AppTrailers;
import com.evdavex.apptrailers.ExtVideoHelper;
import com.evdavex.apptrailers.Global;
import com.evdavex.apptrailers.R;
import com.evdavex.apptrailers.VideoActivity;
import com.brightroll.androidsdk.Ad;
import com.brightroll.androidsdk.AdDelegate;
import com.pritavo.CreateEditAccountActivity;
import com.pritavo.CustomAdapter;
import com.pritavo.CustomListActivity;
import com.pritavo.PullToRefreshListView;
import com.pritavo.TwitterDialog;
import com.lanrarex.EmailHelper;
import com.lanrarex.FacebookHelper;
import com.lanrarex.HttpHelper;
import com.lanrarex.TwitterHelper;
import com.solnonia.AppInfo;
import com.drasara.AppViewHolder;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Also serves as the ad delegate. adFetched and adFetchFailed update ExtVideoHelper's availability
 * flags, and getAdContext supplies this activity as the context.
 */
public class AppsTab extends CustomListActivity implements AdDelegate {
	
	/**
	 * Loading dialogs are built fresh for each request rather than kept, so loadingDialog is
	 * reassigned every time a bonus code is sent.
	 */
	private ProgressDialog progressDialog = null;
	private ViewSwitcher viewSwitcher;
	public static AppInfo selectedAppInfo;
	/**
	 * All of these are created once in setUpDialogs. getView and the item-click listener then show
	 * them or change their messages, so setUpDialogs must run before the adapter draws any row.
	 */
	private AlertDialog appPendingDialog, freeToMarketDialog, paidToMarketDialog, pendingReasonDialog, newDealDialog, firstTimeOpenDialog;
	private ProgressDialog loadingDialog;
	/**
	 * Makes sure the deal dialog pops up at most once per activity instance, even though getView
	 * runs again for every deal row it binds.
	 */
	private boolean dealDialogShown = false;
	private Runnable loadMoreInfoRunnable;
	
	/**
	 * Created while the activity is being constructed, so this Handler is bound to the main
	 * thread's looper. Ad callbacks can post a points string here from any thread and have it
	 * written into the detail screen's bubble safely on the UI thread.
	 */
	public Handler pointBubbleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String pointsString = (String)msg.obj;
			TextView tv = ((TextView)viewSwitcher.findViewById(R.id.appView_appPointsIcon));
			tv.setText(pointsString);
			// The list rows use the same availability rule, so they are redrawn as well, keeping
			// list bubbles and detail bubble in step.
			infoAdapter.notifyDataSetChanged();
		}
	}; 
	
	public Handler tremorHandler = new Handler();
	
	/**
	 * When the ad fetch fails and this is non-null, that item is taken out of the adapter.
	 */
	AppInfo brightRollAppInfo = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order below matters. The layout must be set before findViewById, the dialogs must
		// exist before the adapter can bind rows, and prepareAndRefresh runs last, once the list,
		// adapter and scroll listener are in place.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.apps_tab);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Publishes this activity through a static so ExtVideoHelper can reach the tab from
		// outside.
		ExtVideoHelper.appsTabHandle = this;
		viewSwitcher = (ViewSwitcher) findViewById(R.id.android_viewswitcher);
		
		setUpDialogs();
		
		// These two inherited request fragments are built into the list request. For example, on
		// SDK level 30, postUrl becomes
		// "&device_version=30&show_bonus=1&platform=android&client_type=native_android_video".
		// Once the bonus code is accepted or declined, it is swapped for the shorter
		// "&show_bonus=0&platform=android".
		baseUrl = "apptest";
		postUrl = "&device_version=" + Build.VERSION.SDK_INT + "&show_bonus=1&platform=android&client_type=native_android_video";
		
		// A blank AppInfo stands in as the loading placeholder row. getView spots it by identity,
		// and later code appends or removes this exact instance.
		setLoadingItemInfo(new AppInfo());
		setXmlHandler(new XmlHandler_Apps());
		setListView((PullToRefreshListView) findViewById(android.R.id.list));
		infoList = new ArrayList<>();
		// infoList starts out empty. returnRes later replaces it with the parser's list and copies
		// new entries into the adapter, so the adapter holds its own list of items.
		infoAdapter = new AppInfoAdapter(this, R.layout.redeem_tab_list_row, (ArrayList)infoList);
		setListAdapter(infoAdapter);
		// ExtVideoHelper is handed the same adapter, which lets video-helper code outside this
		// class reach the list the tab displays.
		ExtVideoHelper.setAdapter(infoAdapter);
		
		init();
		
		listView.addOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				// scrollState is false only while the list is idle and true during any scroll or
				// fling. Code that reads this inherited flag can use it to tell whether the user
				// is scrolling.
				if(state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					int first = listView.getFirstVisiblePosition();
					for(int i = 0; i < listView.getChildCount(); ++i) {
						View v = listView.getChildAt(i + 1);
						if(v != null) {
							AppViewHolder tag = (AppViewHolder) v.getTag();
							if(infoAdapter.getItem(first + i) == loadingItemInfo) {}
						}
					}
					scrollState = false;	
				}
				else
					scrollState = true;
			}
		  });
		
		prepareAndRefresh();
	}
	
	public void setUpDialogs() {
		// The first-open dialog is shown only from onResume, and only the first time the stored
		// flag is missing.
		firstTimeOpenDialog = new AlertDialog.Builder(this).create();
		firstTimeOpenDialog.setTitle("The Videos Tab!");
		firstTimeOpenDialog.setMessage("Here you will find a list of all the cool and awesome trailers and videos you can watch to earn points!");
		firstTimeOpenDialog.setIcon(null);
		firstTimeOpenDialog.setButton("OK", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	firstTimeOpenDialog.dismiss();
		    }
		});
		
		appPendingDialog = new AlertDialog.Builder(this).create();
		appPendingDialog.setTitle("Points Pending!");
		appPendingDialog.setIcon(null);
		// "Learn Why!" closes the pending dialog and opens the refund explanation. The paid
		// dialog's "Why 15 Minutes?" button leads to the same explanation. The pending dialog's
		// message is filled in later by getView.
		appPendingDialog.setButton("Learn Why!", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	appPendingDialog.dismiss();
		    	pendingReasonDialog.show();
		    } 
		});
		
		// setButton, setButton2 and setButton3 are the old AlertDialog calls for the positive,
		// negative and neutral button slots.
		appPendingDialog.setButton2("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				appPendingDialog.dismiss();
			}
		});
	
		freeToMarketDialog = new AlertDialog.Builder(this).create();
		freeToMarketDialog.setTitle("Get App!");
		freeToMarketDialog.setIcon(null);
		freeToMarketDialog.setButton("Back", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	freeToMarketDialog.dismiss();
		    	} 
		});

		paidToMarketDialog = new AlertDialog.Builder(this).create();
		paidToMarketDialog.setTitle("Get App!");
		paidToMarketDialog.setIcon(null);
		paidToMarketDialog.setButton("Back", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	paidToMarketDialog.dismiss();
		    	} 
		});
		paidToMarketDialog.setButton3("Why 15 Minutes?", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				paidToMarketDialog.dismiss();
				pendingReasonDialog.show();
			}
		});
		
		pendingReasonDialog = new AlertDialog.Builder(this).create();
		pendingReasonDialog.setTitle("App Refunds");
		pendingReasonDialog.setIcon(null);
		pendingReasonDialog.setMessage("The Android Marketplace allows for refunding of paid applications up to 15 minutes from the time of purchase.\n\n"
			+ "Due to this refund policy, we require all paid apps to be used when purchased, and used again at least 15 minutes after purchase to receive points.");
		pendingReasonDialog.setButton("OK", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	pendingReasonDialog.dismiss();
		    	} 
		});
		
		// This message is a placeholder. getView overwrites it with the deal item's own name just
		// before the dialog is shown.
		newDealDialog = new AlertDialog.Builder(this).create();
		newDealDialog.setTitle("Your New Deal!");
		newDealDialog.setIcon(null);
		newDealDialog.setMessage("EvdaVex Deals - Instructions\n1. Tap on 'The Moron Test' Deal and Buy the App." +
				"\n2. Open 'The Moron Test' on your Device.\n3. Return to EvdaVex to Redeem the Full Cost of the Moron Test in Cash or Gift Codes!");
		newDealDialog.setButton("OK", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	newDealDialog.dismiss();
		    	} 
		});
	}
	
	@Override
	public void onResume() { 
		super.onResume();
		// Tells the tab host which header drawable to show while this tab is in front; the
		// drawable id travels as the message's what code.
		MainTabWidget.messageHeaderHandler.sendEmptyMessage(R.drawable.header_apps2x);
		SharedPreferences settings = getSharedPreferences("EVDAVEX_PREFS", MODE_PRIVATE);
		
		// The flag is saved with commit() before the dialog is shown. Because of that, the dialog
		// appears on the first resume ever and never again, even if the user leaves without
		// tapping OK.
		if(!settings.getBoolean("APPS_TAB_ALREADY_OPENED", false)) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("APPS_TAB_ALREADY_OPENED", true);
			editor.commit();
			//show first time appstab dialog
			firstTimeOpenDialog.show();
		}
	}
	
	@Override
	public void onStart() { super.onStart(); }
	@Override
	public void onRestart() { super.onRestart(); }
	@Override
	public void onStop() { super.onStop(); }
	
	@Override
	protected void getItemInfo() {
		super.getItemInfo();
		runOnUiThread(returnRes);
	}
	
	private Runnable returnRes = new Runnable() {
        public void run() {
        	
        	// Takes the parser's whole accumulated list. Only entries from infoListLastPos onward
        	// count as new.
        	infoList = xmlHandler.infoList;
        	
        	// Video helpers are set up and prefetched only once, and only after at least one video
        	// source priority is known. Later pages skip this because didInit is already set.
        	if(ExtVideoHelper.videoPriority.size() > 0 && !ExtVideoHelper.didInit)
        	{
        		EvdaVexAPI.logD(AppTrailers.LOGTAG, "setting video stuff");
        		ExtVideoHelper.init(AppsTab.this);
	        	ExtVideoHelper.prefetchAll();
        	}
        	
        	// A null or empty list leaves the adapter alone, so the placeholder row stays wherever
        	// it is.
        	if(infoList == null || infoList.size() <= 0) {
        	} else {
        		infoAdapter.notifyDataSetChanged();
	        	// Appends only the new tail. For example, with infoListLastPos at 20 and 35 parsed
	        	// entries, items 20 through 34 are added, the loading row is removed, and
	        	// infoListLastPos becomes 35 for the next page.
	        	for(int i = infoListLastPos; i < infoList.size(); ++i)
	        		infoAdapter.add((AppInfo)infoList.get(i));
	        	infoAdapter.remove(loadingItemInfo);
	        	infoListLastPos = infoList.size();
	        	infoAdapter.notifyDataSetChanged();
        	}
        }
    };
	
	/**
	 * Binds AppInfo items to list rows, and supplies the click listener that fills the detail
	 * screen for the tapped row.
	 */
	private class AppInfoAdapter extends CustomAdapter {

		public AppInfoAdapter(Activity a, int textViewResourceId, ArrayList<AppInfo> infoList) {
			super(a, textViewResourceId, infoList);
		}
		
		@Override
		public void setOnItemClickListener() {
			super.setOnItemClickListener();
			// One listener instance is shared by every clickable row. It finds its item from the
			// clicked view's position in the list.
			onItemClickListener = new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					final ViewSwitcher mainViewSwitcher = (ViewSwitcher) findViewById(R.id.android_viewswitcher);
					mainViewSwitcher.setOutAnimation(SlideAnimation.outToLeftAnimation());
					mainViewSwitcher.setInAnimation(SlideAnimation.inFromRightAnimation());
					// Subtracts one from the list position to get the items index, so list
					// position 3 maps to items index 2. This assumes one row sits ahead of the
					// items.
					final AppInfo ai = (AppInfo)items.get(listView.getPositionForView(v) - 1);
					TextView tv = ((TextView)mainViewSwitcher.findViewById(R.id.appView_appPointsIcon));
					tv.setBackgroundResource(R.drawable.blue_ball2x);
					tv.setTextAppearance(AppsTab.this, R.style.boldyellowfont);
					final ImageView iv = ((ImageView)mainViewSwitcher.findViewById(R.id.appView_appIcon));
					// Tags the icon view with the URL being fetched, just as getView does for row
					// icons, so the image cache can tie the loaded bitmap to this request.
					iv.setTag(ai.getThumbnailUrl());
					
					Global.imageCache.fetchImage(ai.getThumbnailUrl(), activity, iv, (ProgressBar)mainViewSwitcher.findViewById(R.id.appView_appProgressBar));
					
					TextView tv1 = ((TextView)mainViewSwitcher.findViewById(R.id.appView_appInfoPrice));
					tv1.setText(ai.getPrice());
					TextView tv2 = ((TextView)mainViewSwitcher.findViewById(R.id.appView_appName));
					tv2.setText(ai.getName());
					TextView tv3 = ((TextView)mainViewSwitcher.findViewById(R.id.appView_appDesc));
					tv3.setText(ai.getDescription());
					TextView tv4 = ((TextView)mainViewSwitcher.findViewById(R.id.appView_appPointsIcon));
					tv4.setText(ai.getPoints());
					
					TextView tv5 = ((TextView)mainViewSwitcher.findViewById(R.id.appView_appPoints));
					tv5.setText("Points");
					
					ImageView iv2 = ((ImageView)mainViewSwitcher.findViewById(R.id.appView_btnGetApp));
					
					TextView complete = ((TextView)mainViewSwitcher.findViewById(R.id.appView_engagementCompleted));
					complete.setVisibility(View.GONE);
					
					// The branches run in this order, and the first match wins. A registration
					// item opens the account screen and returns without switching views. Names
					// containing "invite" or "enter bonus code" get their special layouts. Items
					// of type install or br_video become the selected item for the video detail.
					// Any other item gets only the common fields filled in above.
					if(ai.getName().contains("Register Email") || ai.getName().equalsIgnoreCase("register email")) {
						Intent i = new Intent();
						i.setClass(AppsTab.this, CreateEditAccountActivity.class);
						startActivity(i);
						return;
					} else if(ai.getName().toLowerCase().contains("invite")) {
						// The invite and bonus layouts use the small scroll view and hide three of
						// the four bottom bars. resetAppsView reverses this for video items,
						// because the detail views are reused from one tap to the next.
						findViewById(R.id.appView_largeScrollView).setVisibility(View.GONE);
						findViewById(R.id.appView_smallScrollView).setVisibility(View.VISIBLE);
						
						TextView tv7 = ((TextView)mainViewSwitcher.findViewById(R.id.appView_appDesc1));
						tv7.setText(ai.getDescription());
						
						TextView t = ((TextView)mainViewSwitcher.findViewById(R.id.appView_appHeader));
						t.setText("Earn points when your friends join!");
						
						mainViewSwitcher.findViewById(R.id.appView_bottomLayoutRegular).setVisibility(View.GONE);
						mainViewSwitcher.findViewById(R.id.appView_bottomLayoutInvite).setVisibility(View.VISIBLE);
						mainViewSwitcher.findViewById(R.id.appView_bottomLayoutBonus).setVisibility(View.GONE);
						mainViewSwitcher.findViewById(R.id.appView_bottomLayoutEngagement).setVisibility(View.GONE);
						
						//set button listeners
						View btn = mainViewSwitcher.findViewById(R.id.appView_btnEmailInvite);
						// Each tap on the invite screen replaces the button listeners, so they
						// always act on the current activity.
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								EmailHelper.sendEmailInvite(activity);
							}
						});
						btn = mainViewSwitcher.findViewById(R.id.appView_btnSmsInvite);
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								final Intent sendIntent = new Intent(Intent.ACTION_VIEW);
								sendIntent.setData(Uri.parse("sms:"));
								// The SMS body includes the user's username as the bonus code a
								// friend should enter. The "sms:" URI opens the messaging app with
								// no recipient filled in.
								sendIntent.putExtra("sms_body", "Check out AppTrailers and get instant Gift Card codes! " +
										"Get the app here http://links.example/app and use my bonus code '" + EvdaVexUser.getUsername() + "' for extra points.");
								startActivity(sendIntent); 
							}
						});
						btn = mainViewSwitcher.findViewById(R.id.appView_btnFacebookInvite);
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
				                Bundle params = new Bundle();
				                // The actions JSON is a single object holding a name and a link.
				                // If building it throws, the stack trace is printed and the wall
				                // post still goes out without an actions entry.
				                try {
									params.putString("actions", new JSONStringer().object().key("name").value("Download AppTrailers").key("link").value("http://links.example/app").endObject().toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
				                params.putString("name", "Check out AppTrailers on the Android Market and get points towards gift card codes watching videos! " +
				                		"Use my bonus code '" + EvdaVexUser.getUsername() + "' for extra points when you signup. http://links.example/promo");
				                params.putString("link", "http://links.example/app");
				                params.putString("picture", "http://links.example/promo");
				                params.putString("caption", " ");
				                params.putString("description", "Check out AppTrailers on the Android Market and get points towards gift card codes by watching videos! " +
				                		"Use my bonus code '" + EvdaVexUser.getUsername() + "' for extra points when you signup. http://links.example/promo");
				                params.putString("display", "touch");
				                FacebookHelper.postToWall(activity, params);
							}
						});
						btn = mainViewSwitcher.findViewById(R.id.appView_btnTwitterInvite);
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(final View view) {
								// The dialog and its spinner appear at once. The network work runs
								// on a separate thread, and the Handler below, created on the UI
								// thread during the click, hands the result back to the dialog.
								final TwitterDialog td = new TwitterDialog(activity, "");
								td.show();
								td.mSpinner.show();
								final Handler twitterHandler = new Handler() {
									@Override
									public void handleMessage(Message msg) {
										// Clears the dialog's shared static message and finish
										// handler before acting. what 1 loads a freshly obtained
										// authentication URL; what 2 posts an update using the URL
										// already stored.
										TwitterDialog.message = null;
										TwitterDialog.twitterFinishHandler = null;
										if(msg.what == 1)
											td.loadUrl((String)msg.obj);
										else if(msg.what == 2)
											td.postUpdate((String)msg.obj);
									}
								};
								Thread t = new Thread(new Runnable() {
									@Override
									public void run() {
										Message msg = Message.obtain();
										// A stored non-empty GOTO_URL skips authentication.
										// Otherwise TwitterHelper.authenticate runs on this
										// thread, and its result is stored in the shared static,
										// so later taps take the what 2 path.
										if(TwitterHelper.GOTO_URL != null && !TwitterHelper.GOTO_URL.equals(""))
											msg.what = 2;
										else {
											msg.what = 1;
											TwitterHelper.GOTO_URL = TwitterHelper.authenticate(activity);
										}
										msg.obj = TwitterHelper.GOTO_URL;
										twitterHandler.sendMessage(msg);
									}
								});
								t.start();
							}
						});
					} else if(ai.getName().toLowerCase().contains("enter bonus code")) {
						TextView t = ((TextView)mainViewSwitcher.findViewById(R.id.appView_appHeader));
						t.setText("Get points for your bonus code");
						
						findViewById(R.id.appView_largeScrollView).setVisibility(View.GONE);
						findViewById(R.id.appView_smallScrollView).setVisibility(View.VISIBLE);
						
						TextView tv7 = ((TextView)mainViewSwitcher.findViewById(R.id.appView_appDesc1));
						tv7.setText(ai.getDescription());
						
						//make bonus visible
						mainViewSwitcher.findViewById(R.id.appView_bottomLayoutBonus).setVisibility(View.VISIBLE);
						mainViewSwitcher.findViewById(R.id.appView_bottomLayoutRegular).setVisibility(View.GONE);
						mainViewSwitcher.findViewById(R.id.appView_bottomLayoutInvite).setVisibility(View.GONE);
						mainViewSwitcher.findViewById(R.id.appView_bottomLayoutEngagement).setVisibility(View.GONE);
						
						ImageButton ib = (ImageButton)mainViewSwitcher.findViewById(R.id.appView_btnSubmitBonusCode);
						ib.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The progress dialog is posted to the UI thread, while the
								// network request runs on a new thread. The worker later posts the
								// dismissal back the same way.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										loadingDialog = ProgressDialog.show(AppsTab.this, "Sending Bonus Code!", "Please Wait...", true, true);
									}
								});
								
								new Thread(new Runnable() {
									@Override
									public void run() {
										EditText et = (EditText)mainViewSwitcher.findViewById(R.id.appView_bonusText);
										// The typed code is lowercased, spaces are removed, and
										// the result is URI-encoded before it goes into the query.
										// For example, "Ab C" is sent as "abc".
										String returnStr = HttpHelper.httpGet("https://m.rewards.example/xmlns/claim_bonus_code.php?uuid=" + EvdaVexSDK.getUUID(AppsTab.this) + "&bonus_code=" + Uri.encode(et.getText().toString().toLowerCase().replace(" ", "")));
										
										runOnUiThread(new Runnable(){
											@Override
											public void run() {
												loadingDialog.dismiss();
											}
										});
										
										// The server's reply is matched without regard to case
										// against known tokens. A reply matching none of them
										// shows nothing, and the user stays on the bonus screen.
										if(returnStr.equalsIgnoreCase("bonus_code_good")) {
											//remember that the user already sent the bonus code
											SharedPreferences settings = getSharedPreferences("EVDAVEX_PREFS", MODE_PRIVATE);
											SharedPreferences.Editor editor = settings.edit();
											// HAS_BONUS_CODE is set to false once a code is
											// accepted, so the bonus offer is no longer requested.
											// The later list requests use the shorter postUrl,
											// which asks for show_bonus=0.
											editor.putBoolean("HAS_BONUS_CODE", false);
											editor.commit();
											postUrl = "&show_bonus=0&platform=android";
									        	
											// Asks the SDK to fetch the point balance again, so
											// the accepted bonus shows up.
											EvdaVexAPI.forceGetPoints(AppsTab.this);
											
											runOnUiThread(new Runnable(){
												@Override
												public void run() {
													Toast.makeText(getApplicationContext(), "Bonus Code Accepted!", Toast.LENGTH_LONG).show();
													// Going back and refreshing run together on the UI
													// thread, so the list is reloaded with the new
													// postUrl.
													mainViewSwitcher.showPrevious();
													prepareAndRefresh();
												}
											});
											currentScreen = 0;
										} else if(returnStr.equalsIgnoreCase("bonus_code_mismatch")) {
											runOnUiThread(new Runnable(){
												@Override
												public void run() {
													Toast.makeText(getApplicationContext(), "That bonus code does not exist!", Toast.LENGTH_LONG).show();
												}
											});
										} else if(returnStr.equalsIgnoreCase("code_claimed_before")) {
											runOnUiThread(new Runnable(){
												@Override
												public void run() {
													Toast.makeText(getApplicationContext(), "You have already claimed a bonus code!", Toast.LENGTH_LONG).show();
													// A code that was already claimed also closes the
													// bonus screen. A mismatch, a generic error or the
													// user's own code leave the screen open so another
													// code can be typed.
													mainViewSwitcher.showPrevious();
												}
											});
										} else if(returnStr.equalsIgnoreCase("error")) {
											runOnUiThread(new Runnable(){
												@Override
												public void run() {
													Toast.makeText(getApplicationContext(), "Sorry...something went wrong there try again...", Toast.LENGTH_LONG).show();
												}
											});
										} else if(returnStr.equalsIgnoreCase(HttpHelper.NET_ERROR)) {
											runOnUiThread(new Runnable(){
												@Override
												public void run() {
													// The network-failure token gets the shared error
													// dialog rather than a toast.
													HttpHelper.getNetErrorDialog(AppsTab.this).show();
												}
											});
										} else if(returnStr.equalsIgnoreCase("bonus_code_owner")) {
											runOnUiThread(new Runnable(){
												@Override
												public void run() {
													Toast.makeText(getApplicationContext(), "That is your bonus code!", Toast.LENGTH_LONG).show();
												}
											});
										}
									}
								}).start();
							}
						});
						
						ImageButton ib2 = (ImageButton)mainViewSwitcher.findViewById(R.id.appView_btnNoBonusCode);
						
						// Declining has the same effect as an accepted code: the flag and postUrl
						// are changed the same way and the list is refreshed, but nothing is sent
						// to the server.
						ib2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								//stop offering the bonus code
								SharedPreferences settings = getSharedPreferences("EVDAVEX_PREFS", MODE_PRIVATE);
								SharedPreferences.Editor editor = settings.edit();
								editor.putBoolean("HAS_BONUS_CODE", false);
								editor.commit();
								postUrl = "&show_bonus=0&platform=android";
								
								mainViewSwitcher.showPrevious();
								prepareAndRefresh();
								currentScreen = 0;
							}
						});
						
					} else if(ai.getType().equalsIgnoreCase("install") || ai.getType().equalsIgnoreCase("br_video")) {
						// Stores the tapped item in the static field before resetAppsView, which
						// reads it throughout, and before the get-app button's listener, which
						// reads it when tapped.
						selectedAppInfo = ai;
						resetAppsView();
					}
					
					// Every branch except the registration one ends here, sliding the detail in
					// and marking screen 1 so the back key knows to return to the list.
					mainViewSwitcher.showNext();
					currentScreen = 1;
				}
			};
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	        View v = convertView;
	        final AppInfo appInfo = (AppInfo)items.get(position);
	        AppViewHolder holder;
	        // A new row is inflated and its views cached in an AppViewHolder stored as the tag.
	        // The name view is set to scroll sideways but not to take clicks, so taps reach the
	        // row.
	        if (v == null) {
	            LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        v = vi.inflate(R.layout.apps_tab_list_row, null);
		        holder = new AppViewHolder();
	            holder.appName = (TextView)v.findViewById(R.id.appsListRow_appName);
		        holder.appName.setMovementMethod(ScrollingMovementMethod.getInstance());
		        holder.appName.setHorizontallyScrolling(true);
		        holder.appName.setClickable(false);
		        holder.appName.setLongClickable(false);
		        holder.appDesc = (TextView)v.findViewById(R.id.appsListRow_appDesc);
		        holder.appPrice = (TextView)v.findViewById(R.id.appsListRow_appPrice);
		        holder.appPoints = ((TextView)v.findViewById(R.id.appsListRow_appPoints));
		        holder.appPointsIcon = ((TextView)v.findViewById(R.id.appsListRow_appPointsIcon));
		        holder.appIcon = (ImageView)v.findViewById(R.id.appsListRow_appIcon);
		        holder.appPB = (ProgressBar)v.findViewById(R.id.appsListRow_appProgressBar);
		        holder.status = (TextView)v.findViewById(R.id.appsListRow_status);
		        v.setTag(holder);
	        }
	        else {
	            holder = (AppViewHolder) v.getTag();
	            // Only a recycled row has its content and loading sections switched here, based on
	            // isLoadingInfo. A freshly inflated row keeps the layout's default visibility.
	            if(appInfo.isLoadingInfo()) { 
	            	(v.findViewById(R.id.appsListRow_content)).setVisibility(View.GONE);
	            	(v.findViewById(R.id.loadingItem)).setVisibility(View.VISIBLE);
	            } else {
	            	(v.findViewById(R.id.appsListRow_content)).setVisibility(View.VISIBLE);
	            	(v.findViewById(R.id.loadingItem)).setVisibility(View.GONE);
	            }
	        }
	       	
	       	holder.status.setText("");
	        
	        // The placeholder row shows only its name, "LOADING" once paging has begun, and is
	        // made unclickable. All other child views are hidden, and the else branch brings them
	        // back when the row is reused.
	        if(appInfo == loadingItemInfo) {
	        	holder.appDesc.setVisibility(View.GONE);
		        holder.appPrice.setVisibility(View.GONE);
		        holder.appIcon.setVisibility(View.GONE);
		        holder.appPointsIcon.setVisibility(View.GONE);
		        holder.appPB.setVisibility(View.GONE);
		        holder.appPoints.setVisibility(View.GONE);
		        holder.appName.setText(appInfo.getName());
		        holder.appName.setSelected(true);
		        holder.appName.setHorizontalFadingEdgeEnabled(false);
		        v.setClickable(false);
	        }	
	        else {
	        	if(holder.appDesc.getVisibility() == View.GONE) {
	        		holder.appDesc.setVisibility(View.VISIBLE);
			        holder.appPrice.setVisibility(View.VISIBLE);
			        holder.appIcon.setVisibility(View.VISIBLE);
			        holder.appPointsIcon.setVisibility(View.VISIBLE);
			        holder.appPB.setVisibility(View.VISIBLE);
			        holder.appPoints.setVisibility(View.VISIBLE);
	        	}
	        	
	        	v.setClickable(true);
	        	v.setOnClickListener(onItemClickListener);
	        	
	        	v.setBackgroundResource(R.drawable.grayblackgradient);
	       	  
		        holder.appName.setText(appInfo.getName());
		        
		        // getPendingTime must hold an integer string. Integer.parseInt throws on anything
		        // else, including an empty string.
		        int pendingTime = Integer.parseInt(appInfo.getPendingTime());
		        
		        // Pending "yes" with minutes left, say 12, gives a yellow border and a PENDING
		        // label telling the user to come back in 12 minutes. Pending "yes" with 0 or fewer
		        // minutes gives a green READY row. The shared pending dialog ends up with the
		        // message of the last such row bound.
		        if(appInfo.getPending().equalsIgnoreCase("yes") && pendingTime > 0) {
				        appPendingDialog.setMessage("Please use this app again in " + pendingTime + " minutes to redeem your EvdaVex points!");
			        	v.setBackgroundResource(R.drawable.grayblackgradient_yellowborder);
			        	holder.appDesc.setText(Html.fromHtml("Please use this app again in " + pendingTime + " minutes to redeem your EvdaVex points!"));
				        holder.appDesc.setTextColor(Color.argb(255, 255, 215, 0));
				        	
        	        	holder.status.setText(Html.fromHtml("<b>PENDING</b>"));
		        		holder.status.setTextColor(Color.argb(255, 255, 215, 0));
                		holder.status.setVisibility(View.VISIBLE);
	
		        } else if(appInfo.getPending().equalsIgnoreCase("yes")) {
			        v.setBackgroundResource(R.drawable.grayblackgradient_greenborder);
		        	holder.appDesc.setText(Html.fromHtml("Use this app again to redeem your EvdaVex points!"));
		        	holder.appDesc.setTextColor(Color.GREEN);
		        		
        	        holder.status.setText(Html.fromHtml("<b>READY</b>"));
		        	holder.status.setTextColor(Color.GREEN);
                	holder.status.setVisibility(View.VISIBLE);
		        } else {
		        	// A deal row gets a green border on every bind. The status label and the
		        	// instructions dialog are set only on the first bind, through dealDialogShown,
		        	// and use that item's name.
		        	if(appInfo.getIsDeal().equalsIgnoreCase("1")) {
		        		v.setBackgroundResource(R.drawable.grayblackgradient_greenborder);
			        	final AppViewHolder holder1 = holder;
		        		runOnUiThread(new Runnable(){
							@Override
							public void run() {
								if(!dealDialogShown) {
									dealDialogShown = true;
									String s = "EvdaVex Deals - Instructions\n1. Tap on '" + appInfo.getName() + "' Deal and Buy the App." +
											"\n2. Open '" + appInfo.getName() + "' on your Device.\n3. Return to EvdaVex to Redeem the Full Cost of '" +
											appInfo.getName() + "' in Cash or Gift Codes!";
									newDealDialog.setMessage(s);
									holder1.status.setText(Html.fromHtml("<b>!--! YOUR DEAL !--!</b>"));
									holder1.status.setTextColor(Color.GREEN);
		                			holder1.status.setVisibility(View.VISIBLE);
		                			newDealDialog.show();
								}
							}
		        		});
		        	}
	        		
		        	holder.appDesc.setTextColor(Color.WHITE);
			        // Items worth exactly "100" points show a fixed two-step text of purchase and
			        // redeem instead of their own description.
			        holder.appDesc.setText(appInfo.getPoints().equalsIgnoreCase("100") ? "1. Purchase Moron Test\n2. Return and redeem cash!" : appInfo.getDescription());
			        
			        // Engagement items show their engagement name in place of the app name, and
			        // carry a daily achievement label.
			        if(appInfo.getType().equalsIgnoreCase("engagement")) {
			        	holder.appName.setText(appInfo.getEngagementName());
			        	holder.status.setText(Html.fromHtml("<b>!--! DAILY ACHIEVEMENT !--!</b>"));
						holder.status.setTextColor(Color.GREEN);
                		holder.status.setVisibility(View.VISIBLE);
			        }
		        }
		        
		        holder.appPrice.setText(appInfo.getPrice());
		        		        
		        holder.appPointsIcon.setBackgroundResource(R.drawable.blue_ball2x);
				holder.appPointsIcon.setTextAppearance(AppsTab.this, R.style.boldyellowfont);
				holder.appPointsIcon.setShadowLayer(0, 0, 0, Color.WHITE);
		        
				// The points bubble follows the same rules as resetAppsView. A sponsored install
				// shows gold if it is not yet installed or watched, and gray otherwise. An install
				// or br_video item shows "0" while no external video is available. Any other item
				// shows a plus sign before its points, so "50" becomes "+50".
				if(appInfo.getType().equalsIgnoreCase("install") && appInfo.getSponsored().equalsIgnoreCase("1")) {
					holder.appPointsIcon.setTextAppearance(AppsTab.this, R.style.boldblackfont);
					
					if(!appInfo.getInstalled().equalsIgnoreCase("yes") && !ExtVideoHelper.hasWatched(appInfo.getName())) {
						holder.appPointsIcon.setShadowLayer(2, -2, 2, Color.WHITE);
						holder.appPointsIcon.setText("+" + appInfo.getPoints());
						holder.appPointsIcon.setBackgroundResource(R.drawable.gold_ball_large2x);
					} else {
						holder.appPointsIcon.setText("+" + appInfo.getPoints());
						holder.appPointsIcon.setBackgroundResource(R.drawable.gray_ball2x);
						holder.appPointsIcon.setTextAppearance(AppsTab.this, R.style.boldwhitefont);
					}
				} else if((appInfo.getType().equalsIgnoreCase("install") || appInfo.getType().equalsIgnoreCase("br_video")) && !ExtVideoHelper.videoAvailable)
					holder.appPointsIcon.setText("0");
				else
			        holder.appPointsIcon.setText("+" + appInfo.getPoints());
				
		        holder.appName.setSelected(true);
		        holder.appName.setHorizontalFadingEdgeEnabled(false);
		        		        
		        
	    		// The icon stays hidden and the progress bar shows until the image cache delivers
	    		// the bitmap for the URL tagged on the view.
	    		holder.appIcon.setVisibility(View.GONE);
	    		holder.appPB.setVisibility(View.VISIBLE);
		        	
		        if (holder.appIcon != null) {
		        	holder.appIcon.setMaxHeight(android.R.attr.textAppearanceLargeInverse);
		        	holder.appIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		        	holder.appIcon.setTag(appInfo.getThumbnailUrl());
		        	//fetch appicon
		    		Global.imageCache.fetchImage(appInfo.getThumbnailUrl(), activity, holder.appIcon, holder.appPB);
		        }
	        }
	        
	        // Paging is triggered when the last real item is bound and loadMore is true. loadMore
	        // is cleared at once so the next page is requested only once. For example, with 20
	        // items, binding position 19 appends the loading row and requests start=20.
	        if(position == infoList.size() - 1 && loadMore) {
	        	loadMore = false;
				xmlHandler.currentPage++;
				((AppInfo)loadingItemInfo).setName("LOADING");
		        infoAdapter.add(loadingItemInfo);
		    	infoAdapter.notifyDataSetChanged();
		    	xmlHandler.parseFromUrl("https://m.rewards.example/xmlns/app_list.php?uuid=" + EvdaVexSDK.getUUID(AppsTab.this) + "&start=" + (position + 1) +
		    			"&platform=android&src=org&client_type=native_android_video");
		    	
		    	// The worker polls doneParsing every 100 ms. If any items were parsed, getItemInfo
		    	// posts returnRes and loadMore is re-armed. If a page comes back empty, only the
		    	// loading row is removed and loadMore stays false, which stops further paging.
		    	loadMoreInfoRunnable = new Runnable() {
		    		@Override
		        	public void run() {
		    			while(!xmlHandler.doneParsing) {
		    				try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
		    			}
		    			if(xmlHandler.numItemsParsed > 0) {
		    				getItemInfo();
		    				loadMore = true;
		    			} else {
		    				runOnUiThread(new Runnable(){
								@Override
								public void run() {
									infoAdapter.remove(loadingItemInfo);
								}
							});
		    			}
		        	}
		    	};
		    	(new Thread(null, loadMoreInfoRunnable, "loadMoreApps")).start(); 
	    	}
	        
	        return v;
	    }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back on the detail screen slides the list back in and consumes the key, and it refreshes
	    // the list first if the inherited wasStopped flag was set. Back on the list screen sets
	    // AppTrailers.doFinish and lets the base class handle the key.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0 && currentScreen == 1) {
        	viewSwitcher.setOutAnimation(SlideAnimation.outToRightAnimation());
        	viewSwitcher.setInAnimation(SlideAnimation.inFromLeftAnimation());
        	viewSwitcher.showPrevious();
        	if(wasStopped) {
				wasStopped = false;
				prepareAndRefresh();
			}
        	currentScreen = 0;
	        return true;
	    } else if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0 && currentScreen == 0) {
	    	AppTrailers.doFinish = true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result goes to the Facebook helper first, so its login flow can finish no
		// matter which screen returned.
		FacebookHelper.getFacebook().authorizeCallback(requestCode, resultCode, data);
		// Request code 1 is reported as a completed video from the TREMOR source. The other two
		// source ids are passed through as they are.
		if (requestCode == 1) {
			ExtVideoHelper.onComplete(ExtVideoHelper.TREMOR);
			EvdaVexAPI.logD(AppTrailers.LOGTAG, "TREMOR VIDEO COMPLETED");
		} else if (requestCode == ExtVideoHelper.BRIGHTROLL || requestCode == ExtVideoHelper.YUME) {
			// BrightRoll's and YuMe's ad screens are started for a result with their provider id.
			ExtVideoHelper.onComplete(requestCode);
		}
	}
	
	/**
	 * Resets the shared detail screen for a video or install item. This undoes layout changes left
	 * by invite or bonus items, then wires the get-app and offer buttons. selectedAppInfo must be
	 * set before this is called.
	 */
	public void resetAppsView() {
		ViewSwitcher mainViewSwitcher = viewSwitcher;
		
		findViewById(R.id.appView_largeScrollView).setVisibility(View.VISIBLE);
		findViewById(R.id.appView_smallScrollView).setVisibility(View.GONE);
		
		((TextView)mainViewSwitcher.findViewById(R.id.appView_appHeader)).setText("Watch Videos and Earn Points!");
		
		mainViewSwitcher.findViewById(R.id.appView_bottomLayoutRegular).setVisibility(View.VISIBLE);
		mainViewSwitcher.findViewById(R.id.appView_bottomLayoutInvite).setVisibility(View.GONE);
		mainViewSwitcher.findViewById(R.id.appView_bottomLayoutBonus).setVisibility(View.GONE);
		mainViewSwitcher.findViewById(R.id.appView_bottomLayoutEngagement).setVisibility(View.GONE);
		
		TextView points = ((TextView)mainViewSwitcher.findViewById(R.id.appView_appPointsIcon));
		// This first value depends only on video availability. It is overwritten below by the
		// rules for sponsored and non-sponsored items, but it ends up the same for items that are
		// not sponsored installs.
		points.setText(ExtVideoHelper.videoAvailable ? "+" + selectedAppInfo.getPoints() : "0");
		
		ImageButton ib = ((ImageButton)mainViewSwitcher.findViewById(R.id.appView_btnGetOffer));
		ib.setVisibility(View.GONE);
		
		ImageButton btn = ((ImageButton)mainViewSwitcher.findViewById(R.id.appView_btnGetApp));
		btn.setBackgroundResource(R.drawable.btn_watch_video);
		
		points.setBackgroundResource(R.drawable.blue_ball2x);
		points.setTextAppearance(this, R.style.boldyellowfont);
		points.setShadowLayer(0, 0, 0, Color.WHITE);
		
		if(selectedAppInfo.getType().equalsIgnoreCase("install") && selectedAppInfo.getSponsored().equalsIgnoreCase("1")) {
			points.setTextAppearance(this, R.style.boldblackfont);
			
			if(!selectedAppInfo.getInstalled().equalsIgnoreCase("yes") && !ExtVideoHelper.hasWatched(selectedAppInfo.getName())) {
				points.setText("+" + selectedAppInfo.getPoints());
				points.setShadowLayer(2, -2, 2, Color.WHITE);
				points.setBackgroundResource(R.drawable.gold_ball_large2x);
			} else {
				points.setText("+" + selectedAppInfo.getPoints());
				points.setBackgroundResource(R.drawable.gray_ball2x);
				// An installed or watched sponsored install also changes the main button's image
				// to the installed style, while the button still stays clickable.
				btn.setBackgroundResource(R.drawable.app_installed_button2x);
				points.setTextAppearance(this, R.style.boldwhitefont);
			}
		} else {
			ib = ((ImageButton)mainViewSwitcher.findViewById(R.id.appView_btnGetOffer));
			ib.setVisibility(View.GONE);
			
			if((selectedAppInfo.getType().equalsIgnoreCase("install") || selectedAppInfo.getType().equalsIgnoreCase("br_video")) && !ExtVideoHelper.videoAvailable) {
				points.setText("0");
			} else
				points.setText("+" + selectedAppInfo.getPoints());
		}
		
		btn = (ImageButton)mainViewSwitcher.findViewById(R.id.appView_btnGetApp);
		
		btn.setOnClickListener(new View.OnClickListener(){
			final String type = selectedAppInfo.getType();
			@Override
			public void onClick(View v) {
				// Non-sponsored items play an external ad whenever one is available. Otherwise
				// VideoActivity is started with its URLs passed through static fields. scrub is
				// cleared only for a sponsored install not yet installed or watched, and set in
				// every other case.
				ExtVideoHelper.appInfo = selectedAppInfo;
				
				if(ExtVideoHelper.videoAvailable && selectedAppInfo.getSponsored().equalsIgnoreCase("0"))
				{
					ExtVideoHelper.showAd();
				} else {
					VideoActivity.scrub = true;
				
					if(selectedAppInfo.getType().equalsIgnoreCase("install") && selectedAppInfo.getSponsored().equalsIgnoreCase("1") && selectedAppInfo.getInstalled().equalsIgnoreCase("no") && !ExtVideoHelper.hasWatched(selectedAppInfo.getName()))
						VideoActivity.scrub = false;
					
					Intent iGotoClick = new Intent(Intent.ACTION_VIEW);
					iGotoClick.setData(Uri.parse(selectedAppInfo.getClickUrl()));
					
					Intent i = new Intent();
					i.setClass(AppsTab.this, VideoActivity.class);
					VideoActivity.appsTabHandler = AppsTab.this;
					VideoActivity.url = selectedAppInfo.getVideoUrl();
					VideoActivity.progressUrl = selectedAppInfo.getVideoProgressUrl();
					VideoActivity.onFinishUrl = selectedAppInfo.getVideoDoneUrl();
					
					startActivity(i);
					Global.activitySwitch = true;
				}
			}
		});
		
		// Being watched is read here as being installed. The offer button appears for every
		// sponsored item, and for a non-sponsored item only if it has been watched and its click
		// URL is not "na". In every other case it stays hidden.
		boolean installed = ExtVideoHelper.hasWatched(selectedAppInfo.getName());
		boolean naUrl = selectedAppInfo.getClickUrl().equalsIgnoreCase("na");
		EvdaVexAPI.logD(AppTrailers.LOGTAG, "installed: " + installed + " clickurl: " + naUrl);
		ib = ((ImageButton)mainViewSwitcher.findViewById(R.id.appView_btnGetOffer));
		
		if(selectedAppInfo.getSponsored().equalsIgnoreCase("1")) {
			EvdaVexAPI.logD(AppTrailers.LOGTAG, "visible reset");
			ib.setVisibility(View.VISIBLE);
			ib.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent iGotoClick = new Intent(Intent.ACTION_VIEW);
					iGotoClick.setData(Uri.parse(selectedAppInfo.getClickUrl()));
					startActivity(iGotoClick);
					Global.activitySwitch = true;
				}
			});
		} else if(installed && !naUrl) {
			ib.setVisibility(View.VISIBLE);
			ib.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent iGotoClick = new Intent(Intent.ACTION_VIEW);
					iGotoClick.setData(Uri.parse(selectedAppInfo.getClickUrl()));
					startActivity(iGotoClick);
					Global.activitySwitch = true;
				}
			});
		} else {
			ib.setVisibility(View.GONE);
		}
	}

	@Override
	public void adFetched(Ad ad) {
		// The overall flag is the OR of three sources. For example, if the other source already
		// has a video, a successful fetch leaves videoAvailable true, and no bubbles are
		// refreshed.
		boolean vidWasAvailable = ExtVideoHelper.videoAvailable;
		ExtVideoHelper.brVideoReady = true;
		ExtVideoHelper.brVideoAvailable = true;
		EvdaVexAPI.logD(AppTrailers.LOGTAG, "BRIGHTROLL VIDEO IS READDDDY");
		ExtVideoHelper.videoAvailable = ExtVideoHelper.brVideoAvailable | ExtVideoHelper.yumeVideoAvailable | ExtVideoHelper.mibeZaAvailable;
		
		if(ExtVideoHelper.videoAvailable != vidWasAvailable) {
			if(selectedAppInfo != null) {
				Message m = new Message();
				m.obj = ExtVideoHelper.videoAvailable ? "+" + selectedAppInfo.getPoints() : "0";
				// The new bubble text goes through pointBubbleHandler, because this callback might
				// not run on the UI thread.
				pointBubbleHandler.sendMessage(m);
			}
			if(infoAdapter != null)
				infoAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void adFetchFailed(Ad ad) {
		EvdaVexAPI.logD(AppTrailers.LOGTAG, "BRIGHTROLL VIDEO IS NOT READDDDY");
		boolean vidWasAvailable = ExtVideoHelper.videoAvailable;
		ExtVideoHelper.brVideoReady = false;
		ExtVideoHelper.brVideoAvailable = false;
		
		// A failed fetch also takes this source's own list item out of the adapter, if one was
		// recorded. This happens before the combined flag is worked out again.
		if(brightRollAppInfo != null)
			infoAdapter.remove(brightRollAppInfo);
		
		ExtVideoHelper.videoAvailable = ExtVideoHelper.brVideoAvailable | ExtVideoHelper.yumeVideoAvailable | ExtVideoHelper.mibeZaAvailable;
				
		// Bubbles change only when the combined flag flips. If this source fails while another
		// still has a video, the points already shown stay as they are.
		if(ExtVideoHelper.videoAvailable != vidWasAvailable) {
			if(selectedAppInfo != null) {
				Message m = new Message();
				m.obj = ExtVideoHelper.videoAvailable ? "+" + selectedAppInfo.getPoints() : "0";
				pointBubbleHandler.sendMessage(m);
			}
			if(infoAdapter != null)
				infoAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public Context getAdContext() {
		// Hands the ad SDK this activity as the context to use for its requests and screens.
		return this;
	}
}
