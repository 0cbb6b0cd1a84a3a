/*
 * Shows a paged list of rewards the user can redeem for points, a detail screen for one reward,
 * and the server round trips that redeem it. onCreate builds the dialogs, wires the list, adapter
 * and scroll listener, then starts loading. Loaded pages flow from the XML handler through
 * getItemInfo into returnRes on the UI thread, and getView asks for the next page when the last
 * row is drawn. Tapping a row fills the second child of the view switcher and arms its redeem
 * button. Redemptions run on worker threads and report back through redeemingDialogHandler codes
 * or runOnUiThread, sharing the dialog fields, infoList, the adapter and currentScreen (0 for the
 * list, 1 for the detail view).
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.Xml.XmlHandler_Redeem;
import com.animations.SlideAnimation;
import com.evdavex.apptrailers.EvdaVexAPI;
import com.evdavex.apptrailers.EvdaVexSDK;
import com.evdavex.apptrailers.EvdaVexUser;
import com.evdavex.apptrailers.AppTrailers;
import com.evdavex.apptrailers.Global;
import com.evdavex.apptrailers.R;
import com.pritavo.CreateEditAccountActivity;
import com.pritavo.CustomAdapter;
import com.pritavo.CustomListActivity;
import com.pritavo.LoginActivity;
import com.pritavo.PullToRefreshListView;
import com.lanrarex.EmailHelper;
import com.lanrarex.HttpHelper;
import com.lanrarex.URLUTF8Encoder;
import com.solnonia.RedeemInfo;
import com.drasara.RedeemViewHolder;

import java.util.ArrayList;

/**
 * Fields such as baseUrl, infoList, infoAdapter, listView, xmlHandler, itemLoadChunk, wasStopped
 * and currentScreen come from CustomListActivity; this class assigns and reads them but does not
 * declare them.
 */
public class RedeemTab extends CustomListActivity 
{
    /**
     * Most of these AlertDialogs are built once in setUpDialogs and reused. Some of them, such as
     * areYouSureDialog, paypalVerifiedDialog, redeemCodeDialog and paypalRedeemedDialog, get their
     * message or buttons filled in later, just before they are shown.
     */
    private AlertDialog areYouSureDialog;
    private AlertDialog firstTimeOpenDialog;
    private AlertDialog fraudDialog;
    private ProgressDialog loadingDialog;
    private AlertDialog loginDialog;
    private AlertDialog noPointsDialog;
    private AlertDialog noRewardsAvailableDialog;
    private AlertDialog notAvailableDialog;
    private AlertDialog notEnoughPointsDialog;
    private AlertDialog paypalCodeDialog;
    private AlertDialog paypalNotVerifiedDialog;
    private AlertDialog paypalRedeemedDialog;
    private AlertDialog paypalVerifiedDialog;
    private AlertDialog redeemCodeDialog;
    /**
     * Reassigned by every ProgressDialog.show call in the redeem flow, so handler message 0
     * dismisses whichever progress dialog was opened most recently.
     */
    private ProgressDialog redeemingDialog;
    private AlertDialog suspendedDialog;
    private ProgressDialog verifyPaypalDialog;
	private ViewSwitcher viewSwitcher;
    private ProgressDialog progressDialog = null;
    private boolean saved = false;
    boolean flipFlop;
    
    /**
     * Built with the no-argument constructor while the activity is constructed, so it binds to the
     * main looper and handleMessage runs on the UI thread even when worker threads send the code.
     * Codes: 0 dismisses the progress dialog, 1 means the reward is not available, 2 not enough
     * points, 3 fraud, 4 a generic error toast and 5 a suspended account; any other code does
     * nothing.
     */
    private Handler redeemingDialogHandler = new Handler()
    {
        @Override
        public void handleMessage(Message m) {
        
        	if(m.what == 0){
        		redeemingDialog.dismiss();
        	}else if(m.what == 1){
        		notAvailableDialog.show();
        	}else if(m.what == 2){
        		notEnoughPointsDialog.show();
        	}else if(m.what == 3){
        		fraudDialog.show();
        	}else if(m.what == 4){
        		Toast.makeText(RedeemTab.this, "An error occurred, try again!", Toast.LENGTH_SHORT).show();
        	}else if(m.what == 5){
        		suspendedDialog.show();
        	}
        	
        }
    };
    
   
    
  /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.redeem_tab);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // The dialogs are built before any listener, handler or runnable below can call show on
        // them, so those fields are non-null by the time loading starts.
        setUpDialogs();
        
        viewSwitcher = (ViewSwitcher)findViewById(R.id.android_redeem_viewswitcher);

        
        // The list URL is split so the device UUID can go between the two halves, and the first
        // page starts at offset 0. Later pages are requested directly in getView with a computed
        // start.
        baseUrl = "https://m.rewards.example/xmlns/redeem_list.php?uuid=";
        postUrl = "&start=0";
        // The loading placeholder is a plain RedeemInfo row; the scroll listener and returnRes
        // compare against this exact instance by reference, not by content.
        setLoadingItemInfo(new RedeemInfo());
        setXmlHandler(new XmlHandler_Redeem());
        //for infinite scrolling   
        setListView((PullToRefreshListView)findViewById(android.R.id.list));
        infoList = new ArrayList<>();
        // The adapter starts out with the new empty infoList. After the first load, getItemInfo
        // points infoList at the XML handler's list, and returnRes copies new entries into the
        // adapter one by one.
        infoAdapter = new RedeemInfoAdapter(this, R.layout.redeem_tab_list_row, (ArrayList)infoList);
        setListAdapter(infoAdapter);
        
        // init and prepareAndRefresh are inherited. The scroll listener is attached between them,
        // so it is in place before the first refresh starts.
        init();
          
        //set on scroll listener
        listView.addOnScrollListener(new AbsListView.OnScrollListener() {
			// When scrolling stops, this fetches images for the rows on screen. Child i+1 is
			// paired with data position firstPos+i, the same one-row offset the item click
			// listener subtracts from getPositionForView. Example: with firstPos 5 and four
			// children, children 1 to 4 are matched to items 5 to 8. The final pass reads
			// getChildAt(childCount), which returns null and is skipped.
			public void onScrollStateChanged(AbsListView view, int state) {
				//if the scrollstate is idle, then get the images for displayed cells
				if(state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					//get first visible position and loop through the visible children
	   				//set the imageview's tag to the url for that item
					final int firstPos = listView.getFirstVisiblePosition();
					for(int i  = 0 ; i < listView.getChildCount(); i++){
						View currentView = listView.getChildAt(i+1);
						if(currentView == null){
							continue;
						}
						RedeemViewHolder holder = (RedeemViewHolder)currentView.getTag();
						// The loading placeholder row has no image, so it is skipped by identity.
						if(infoAdapter.getItem(firstPos+i) != loadingItemInfo){
							Global.imageCache.fetchImage(((RedeemInfo) infoList.get(firstPos+i)).getImageUrl(), infoAdapter.activity, holder.image, holder.progressBar);
						}
					}
					// scrollState is true while the list moves and false once it rests; this
					// listener only writes it.
					scrollState = false;
				}else{
					scrollState = true;
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}});

        prepareAndRefresh();
    }
      
    /**
     * setButton, setButton2 and setButton3 are the legacy AlertDialog setters for the positive,
     * negative and neutral buttons, which decides where each label appears. Dialogs whose buttons
     * or text depend on the chosen reward or the server reply are left partly empty here.
     */
    public void setUpDialogs(){
    	firstTimeOpenDialog = new AlertDialog.Builder(this).create();
        firstTimeOpenDialog.setTitle("The Redeem Tab!");
        firstTimeOpenDialog.setMessage("Here you will find a list of all the rewards you can get by redeeming your points!");
        firstTimeOpenDialog.setIcon(null);
        firstTimeOpenDialog.setButton("OK", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
        	  firstTimeOpenDialog.dismiss();
          }
        });
        
        fraudDialog = new AlertDialog.Builder(this).create();
        fraudDialog.setTitle("Uh Oh!");
        fraudDialog.setMessage("It seems like your account my have encountered some issues!\n\n" +
        		"Please contact customer support to resolve this issue.");
        fraudDialog.setIcon(null);
        
        fraudDialog.setButton2("Back", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		fraudDialog.dismiss();
			}
        });
        
        // The dialog is dismissed before EmailHelper opens the support email, so it is gone when
        // the user comes back.
        fraudDialog.setButton("Email Support", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		fraudDialog.dismiss();
        		EmailHelper.sendEmailFraud(RedeemTab.this);
			}
        });
       
        suspendedDialog = new AlertDialog.Builder(this).create();
        suspendedDialog.setTitle("Account Suspended");
        suspendedDialog.setMessage("Your account has been suspended due to irregular activity and is currently being reviewed.");
        suspendedDialog.setIcon(null);
        
        suspendedDialog.setButton("OK", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		suspendedDialog.dismiss();
			}
        });
        
        noRewardsAvailableDialog = new AlertDialog.Builder(this).create();
        noRewardsAvailableDialog.setTitle(" Ooops!");
        noRewardsAvailableDialog.setMessage("Due to high demand we are temporarily out of rewards. " +
        		"Please check back soon to redeem your points. We apologize for the inconvenience.");
        noRewardsAvailableDialog.setIcon(null);
        noRewardsAvailableDialog.setButton("OK", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		noRewardsAvailableDialog.dismiss();
			}
        });
        
        // No message is set here; the converted amount returned by the server is written in just
        // before the dialog is shown.
        paypalRedeemedDialog = new AlertDialog.Builder(this).create();
        paypalRedeemedDialog.setTitle("Points Redeemed!");
        paypalRedeemedDialog.setIcon(null);
        paypalRedeemedDialog.setButton("OK", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		paypalRedeemedDialog.dismiss();
			}
        });
        
        // Only a dismissing "No" button is set here. The "Yes" button that starts the cash
        // redemption is attached in the PayPal verify thread, because it needs the reward chosen
        // on the detail screen.
        paypalVerifiedDialog = new AlertDialog.Builder(this).create();
        paypalVerifiedDialog.setTitle("You are Paypal Verified!");
        paypalVerifiedDialog.setMessage("Your email was verified by PayPal. You can now proceed to redeem your points for cash in our system!");
        paypalVerifiedDialog.setIcon(null);
        paypalVerifiedDialog.setButton("No", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		paypalVerifiedDialog.dismiss();
			}
        });

        
        paypalNotVerifiedDialog = new AlertDialog.Builder(this).create();
        paypalNotVerifiedDialog.setTitle("You are not Paypal Verified");
        paypalNotVerifiedDialog.setMessage("Your email does not belong to a 'PayPal Verified' account, " +
        		"please either verify your account with PayPal or change your email to your PayPal " +
        		"Verified email in settings.");
        paypalNotVerifiedDialog.setIcon(null);
        paypalNotVerifiedDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		paypalNotVerifiedDialog.dismiss();
			}
        });
        // Opens the account editor so the user can change the email used for the PayPal check.
        paypalNotVerifiedDialog.setButton("Edit Email", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		Intent i = new Intent();
    			i.setClass(RedeemTab.this, CreateEditAccountActivity.class);
    			startActivity(i);
        		paypalNotVerifiedDialog.dismiss();
			}
        });
        
        // The gift code message and the "Yes" button that opens the redeem page are set after a
        // successful redemption, using the returned code.
        redeemCodeDialog = new AlertDialog.Builder(this).create();
        redeemCodeDialog.setTitle("Your New Gift Code!");
        redeemCodeDialog.setIcon(null);
        redeemCodeDialog.setButton("No", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		redeemCodeDialog.dismiss();
			}
        });
        
        notAvailableDialog = new AlertDialog.Builder(this).create();
        notAvailableDialog.setTitle("Sorry!!");
        notAvailableDialog.setMessage("Sorry, that reward is actually no longer available... " +
        		"please select a different reward, and send us feedback if you feel you reached " +
        		"here by error!");
        notAvailableDialog.setIcon(null);
        notAvailableDialog.setButton("OK", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		notAvailableDialog.dismiss();
			}
        });
        
        noPointsDialog = new AlertDialog.Builder(this).create();
        noPointsDialog.setTitle("Got Points?");
        noPointsDialog.setMessage("You haven't earned any points yet! Try out apps and come back soon!");
        noPointsDialog.setIcon(null);
        noPointsDialog.setButton("OK", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		noPointsDialog.dismiss();
			}
        });

        // No buttons are set here; both are replaced each time the redeem button is pressed, so
        // they act on the reward currently on screen.
        areYouSureDialog = new AlertDialog.Builder(this).create();
        areYouSureDialog.setTitle("Ready To Redeem!?");
        areYouSureDialog.setIcon(null);

        
        notEnoughPointsDialog = new AlertDialog.Builder(this).create();
        notEnoughPointsDialog.setTitle("Got More Points?");
        notEnoughPointsDialog.setMessage("You haven't earned enough points for that yet! Try out more apps and come back soon!");
        notEnoughPointsDialog.setIcon(null);
        notEnoughPointsDialog.setButton("OK", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		notEnoughPointsDialog.dismiss();
			}
        });
        
        loginDialog = new AlertDialog.Builder(this).create();
        loginDialog.setTitle("Please Log In!");
        loginDialog.setMessage("You must be logged in to redeem your points, " +
        		"please either log in with your account info or create an account if you don't have one already.");
        loginDialog.setIcon(null);
        loginDialog.setButton("Back", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
    			loginDialog.dismiss();
    		}
        });
        // Log In and Create both set Global.activitySwitch before starting the other activity, the
        // same flag the gift-code flow sets before opening a browser.
        loginDialog.setButton3("Log In", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			Global.activitySwitch = true;
    			Intent i = new Intent();
    			i.setClass(RedeemTab.this, LoginActivity.class);
    			startActivity(i);
    			loginDialog.dismiss();
    		}
        });
        loginDialog.setButton2("Create", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			Global.activitySwitch = true;
    			Intent i = new Intent();
    			i.setClass(RedeemTab.this, CreateEditAccountActivity.class);
    			startActivity(i);
    			loginDialog.dismiss();
    		}
        });
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The header drawable id itself is sent as the message's what value to MainTabWidget's
        // handler.
        MainTabWidget.messageHeaderHandler.sendEmptyMessage(R.drawable.header_redeem2x);
        
        SharedPreferences settings = getSharedPreferences("EVDAVEX_PREFS", MODE_PRIVATE);
        
    	// The first-run flag lives in private preferences. Its default of false means the intro
    	// dialog appears on the first resume only.
    	boolean alreadyOpened = settings.getBoolean("REDEEM_TAB_ALREADY_OPENED", false);
    	
    	if(!alreadyOpened){
    		SharedPreferences.Editor editor = settings.edit();
           	editor.putBoolean("REDEEM_TAB_ALREADY_OPENED", true);
           	// commit writes synchronously and returns whether it succeeded; the result is ignored,
           	// and the dialog is shown either way.
           	editor.commit();
           	firstTimeOpenDialog.show();
    	}
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
      
    private Runnable viewInfoRunnable;
    /**
     * Runs on the UI thread after getItemInfo and appends only the entries past infoListLastPos,
     * so a longer list adds new rows without repeating those already in the adapter. Example: with
     * 20 rewards shown and 40 in the list, indices 20 to 39 are added, the loading row is removed
     * and infoListLastPos becomes 40. A list with no entries shows the out-of-rewards dialog
     * instead.
     */
    private Runnable returnRes = new Runnable() {
    	@Override
        public void run() {
    		//if there are no rewards, make a note of it
    		if(infoList.size() <= 0){
        		noRewardsAvailableDialog.show();
            //otherwise add the rewards to the adapter
    		}else if(infoList != null && infoList.size() > 0){
    			infoAdapter.notifyDataSetChanged();
    			for(int i=infoListLastPos; i<infoList.size(); i++){
    				infoAdapter.add((RedeemInfo)infoList.get(i));
    			}
    			// The placeholder was added at the end before the page request, so the new rewards
    			// land after it; removing it afterwards leaves the rewards contiguous.
    			infoAdapter.remove(loadingItemInfo);
    			infoListLastPos = infoList.size();	
    			infoAdapter.notifyDataSetChanged();
            }
        }
    };	
    
    /**
     * Runs the inherited step first, then points infoList at the XML handler's list. returnRes is
     * posted to the UI thread because this method is also called from the load-more thread started
     * in getView.
     */
    @Override
	protected void getItemInfo(){
		super.getItemInfo();
		
		infoList = xmlHandler.infoList;

        runOnUiThread(returnRes);
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //back on the reward detail screen slides back to the list
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && currentScreen == 1){
            viewSwitcher.setOutAnimation(SlideAnimation.outToRightAnimation());
            viewSwitcher.setInAnimation(SlideAnimation.inFromLeftAnimation());
            viewSwitcher.showPrevious();
            // wasStopped is inherited. It is cleared before the reload, so returning to the list
            // triggers prepareAndRefresh only once.
            if(wasStopped){
                wasStopped = false;
                prepareAndRefresh();
            }
            currentScreen = 0;
            return true;
        }
        // On the list screen, back is not consumed: AppTrailers.doFinish is set, and the default
        // handling below still runs.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && currentScreen == 0){
            AppTrailers.doFinish = true;
        }
        return super.onKeyDown(keyCode, event);
    }
   
    /**
     * Binds reward rows through a view holder, sends every row click to m_ItemClickListener, and
     * starts the next page load when the last loaded row is drawn.
     */
    private class RedeemInfoAdapter extends CustomAdapter {
    	/******************OnClick************************************/
    	public View.OnClickListener m_ItemClickListener = new View.OnClickListener() {
    		public void onClick(View v) {

    			ViewSwitcher mainViewSwitcher = (ViewSwitcher)findViewById(R.id.android_redeem_viewswitcher);
    			mainViewSwitcher.setOutAnimation(SlideAnimation.outToLeftAnimation());
    			mainViewSwitcher.setInAnimation(SlideAnimation.inFromRightAnimation());
    			
    			// Subtracting one maps the list position to the items index: the first reward sits
    			// at list position 1 and items index 0. This matches the getChildAt(i+1) offset in
    			// the scroll listener.
    			RedeemInfo ri = (RedeemInfo)items.get(listView.getPositionForView(v)-1);
    			
    			ImageView iv = (ImageView)mainViewSwitcher.findViewById(R.id.redeemView_image);
    			iv.setTag(ri.getImageUrl());
    			// The new ProgressBar is not attached to any layout, so no loading indicator shows
    			// on the detail screen while the image loads.
    			Global.imageCache.fetchImage(ri.getImageUrl(), activity, iv, new ProgressBar(activity));
	   			
    			TextView tv = (TextView)mainViewSwitcher.findViewById(R.id.redeemView_desc);
    			tv.setText(ri.getDescLong());
    			
    			tv = (TextView)mainViewSwitcher.findViewById(R.id.redeemView_rewardName);
    			tv.setText(ri.getRewardName());
    			
    			tv = (TextView)mainViewSwitcher.findViewById(R.id.redeemView_icon);
    			tv.setText(ri.getPointValue());
	   			
    			tv = (TextView)mainViewSwitcher.findViewById(R.id.redeemView_tosText);
    			tv.setText(ri.getTerms());
    		   			
    			ImageButton ib = (ImageButton)mainViewSwitcher.findViewById(R.id.redeemView_btn_redeem);
    			
    			// A fresh listener is set each time a reward opens and captures that reward as ri,
    			// so the button redeems the reward currently shown rather than one opened earlier.
    			ib.setOnClickListener(new View.OnClickListener() { 
    				public void onClick(View v) 
    				{
    					// The checks run in this order: a positive balance, then a logged-in user,
    					// then confirmation. A balance of zero or less shows noPointsDialog before
    					// login is even checked.
    					if(EvdaVexUser.getPoints() > 0){
    						if(EvdaVexUser.isLoggedIn()){
    							// PayPal rewards are matched by a case-insensitive "paypal" in the
    							// name. Their prompt quotes the user's whole balance instead of
    							// the reward's point value; for example, with 350 points it asks
    							// to redeem 350 points for that reward.
    							if(ri.getRewardName().toLowerCase().contains("paypal")){
	    							areYouSureDialog.setMessage("Are you sure you'd like to redeem " + EvdaVexUser.getPoints() + " points for " + ri.getRewardName() + "?");
	    						}else{
	    							areYouSureDialog.setMessage("Are you sure you'd like to redeem " + ri.getPointValue() + " points for " + ri.getRewardName() + "?");
	    						}
	    						areYouSureDialog.setButton("No, not yet", new DialogInterface.OnClickListener() {
	    					      public void onClick(DialogInterface dialog, int which) {
	    					    	  areYouSureDialog.dismiss();
	    					      }
	    					    });
	    						
	    						areYouSureDialog.setButton2("Yes, Please!", new DialogInterface.OnClickListener() {
	    					      public void onClick(DialogInterface dialog, int which) {
	    					    	  // A confirmed PayPal redemption first runs a GET on a worker
	    					    	  // thread, carrying the device UUID. Only a "yes" reply lets
	    					    	  // the user go on to the actual redemption.
	    					    	  if(ri.getRewardName().toLowerCase().contains("paypal")){
	    					    		  	redeemingDialog = ProgressDialog.show(RedeemTab.this, "Verifying Paypal Account...",
				        							"Please wait", true, false);
	    					    		  	new Thread(new Runnable() {
		    						        	public void run() {
		    						        		String content = "uuid=" + EvdaVexSDK.getUUID(RedeemTab.this);
		    						        		String target = "https://m.rewards.example/xml/verify_paypal.php";
		    	
		    						        		content = target + "?" + content;
		    						        		String returnStr = HttpHelper.httpGet(content);
		    						        		// The progress dialog is dismissed through the
		    						        		// handler before the reply is checked, so it closes
		    						        		// whatever the outcome.
		    						        		redeemingDialogHandler.sendEmptyMessage(0);
		    						        		
		    						        		
		    						        		if(returnStr.equalsIgnoreCase("yes")){
		    						        			// Attached here rather than in setUpDialogs because
		    						        			// it needs ri. Its POST carries the reward id and
		    						        			// the URL-encoded email and password of the
		    						        			// logged-in user.
		    						        			paypalVerifiedDialog.setButton2("Yes", new DialogInterface.OnClickListener() {
		    			    						      public void onClick(DialogInterface dialog, int which) {
		    			    						    	  redeemingDialog = ProgressDialog.show(RedeemTab.this, "Redeeming...",
				        			        							"Please wait", true, false);
		    			    						    	  new Thread(new Runnable() {
		    					    						        	public void run() {
		    					    						        		// Starting from "error" means an exception while
		    					    						        		// encoding or posting ends up as handler code 4 and
		    					    						        		// the generic error toast.
		    					    						        		String returnStr = "error";
		    					    						        		
		    					    						        		try{
		    					    						        			String content = "&reward_id=" + ri.getRewardId() + "&email=" + 
			    						        							URLUTF8Encoder.encode(EvdaVexUser.getEmail()) + "&password=" + URLUTF8Encoder.encode(EvdaVexUser.getPassword());
		    					    						        			String target = "https://m.rewards.example/xmlns/redeem_reward.php";
			    					    						        	returnStr = HttpHelper.postData(target, content);
		    					    						        		 }catch(Exception e){
		    					    						        			 e.printStackTrace();
		    					    						        		 }
		    			    													redeemingDialogHandler.sendEmptyMessage(0);

		    			    													// Known replies map to handler codes, compared
		    			    													// case-insensitively: fraud 3, not available 1, not
		    			    													// enough points 2, error 4, suspended 5.
		    			    													// HttpHelper.NET_ERROR also gives 4 but needs an
		    			    													// exact match. Any other reply is treated as success
		    			    													// and shown as the converted amount.
		    			    													if(returnStr.equalsIgnoreCase("error_fraud")){
		    			    														redeemingDialogHandler.sendEmptyMessage(3);
		    			    													}else if(returnStr.equalsIgnoreCase("not_available")){
		    			    														redeemingDialogHandler.sendEmptyMessage(1);
		    			    													}else if(returnStr.equalsIgnoreCase("not_enough_points")){
		    			    														redeemingDialogHandler.sendEmptyMessage(2);
		    			    													}else if(returnStr.equalsIgnoreCase("error") || returnStr.equals(HttpHelper.NET_ERROR)){
		    			    														redeemingDialogHandler.sendEmptyMessage(4);
		    			    														
		    			    														
		    			    													}else if(returnStr.equalsIgnoreCase("account_suspended")){
		    			    														redeemingDialogHandler.sendEmptyMessage(5);
		    			    														
		    			    													}else{
		    			    														final String freturnStr = returnStr;
		    			    														runOnUiThread(new Runnable() {
		    			    														      public void run() {
		    			    														    	  paypalRedeemedDialog.setMessage("Your points have been converted to " + freturnStr + 
		    		    			    														    				" and will be paid via PayPal within 60 seconds.");
		    			    														    	  paypalRedeemedDialog.show();
		    			    														      }
		    			    														});
		    			    														// After a success reply, the balance is fetched
		    			    														// again from this worker thread.
		    			    														EvdaVexAPI.forceGetPoints(RedeemTab.this);
		    			    													}
		    					    						        	}
		    					    						        }).start();
		    			    						      }
		    			    						    });
		    			        					    	
		    			        					    	runOnUiThread(new Runnable() {
	    						        					    public void run(){
			    						        					paypalVerifiedDialog.show();
	    						        					    }
	    						        					});
		    						        		
		    						        		}else if(returnStr.equalsIgnoreCase("no")){
		    						        			runOnUiThread(new Runnable() {
		    						        					    public void run(){
		    			    						        					paypalNotVerifiedDialog.show();
		    						        					    			}
		    			        								});
		    						        		
		    						        		}else if(returnStr.equalsIgnoreCase("error")){
		    						        			runOnUiThread(new Runnable() {
		    						        					    public void run(){
		    						        					    	Toast.makeText(RedeemTab.this, "An error occurred! Try Again!", Toast.LENGTH_LONG).show();
		    						        					    }
		    			        								});
		    					        					    
		    						        		}else{
		    						        			runOnUiThread(new Runnable() {
		    						        					    public void run(){
		    						        					    	Toast.makeText(RedeemTab.this, "An error occurred! Try Again!", Toast.LENGTH_LONG).show();
		    						        					    }
		    			        								});
		    					        					    
		    						        		}
		    						        		
		    						        		
		    						        	}
		    						        }).start();
	    					    	  		
	    					    	  }else{
	    						    	  // Non-PayPal rewards skip verification and post straight
	    						    	  // to the redeem endpoint with the same reward id, email
	    						    	  // and password fields.
	    						    	  redeemingDialog = ProgressDialog.show(RedeemTab.this, "Redeeming...",
	        							"Please wait", true, false);
	    						    	  new Thread(new Runnable() {
	    						        	public void run() {
	    						        		String returnStr = "error";
	    						        		
	    						        		try{
	    						        			String content = "&reward_id=" + ri.getRewardId() + "&email=" + 
	        						        							URLUTF8Encoder.encode(EvdaVexUser.getEmail()) + "&password=" + URLUTF8Encoder.encode(EvdaVexUser.getPassword());
	    						        			String target = "https://m.rewards.example/xmlns/redeem_reward.php";
	    						        			
	    						        			Log.d("checkign redeem reward", target);
	    					    						returnStr = HttpHelper.postData(target, content);
	    					    						
	    					    						Log.d("RETURNING STR", returnStr);
	    					    						
	    					    						
	    						        		 }catch(Exception e){
	    						        			 e.printStackTrace();
	    						        		 }

	    											redeemingDialogHandler.sendEmptyMessage(0);

	    											EvdaVexAPI.logD(AppTrailers.LOGTAG, "RETURN STRING: " +returnStr);
	    											
	    											// Same reply mapping as the PayPal path, checked in
	    											// a different order; the strings differ, so the
	    											// order does not change which code is sent. Any
	    											// other reply is taken as the gift code.
	    											if(returnStr.equalsIgnoreCase("not_available")){
	    												redeemingDialogHandler.sendEmptyMessage(1);
	    												
	    											}else if(returnStr.equalsIgnoreCase("not_enough_points")){
	    												redeemingDialogHandler.sendEmptyMessage(2);
	    												
	    											}else if(returnStr.equalsIgnoreCase("error") || returnStr.equals(HttpHelper.NET_ERROR)){
	    												redeemingDialogHandler.sendEmptyMessage(4);
	    												
	    											}else if(returnStr.equalsIgnoreCase("error_fraud")){
	    												redeemingDialogHandler.sendEmptyMessage(3);
	    												
	    											}else if(returnStr.equalsIgnoreCase("account_suspended")){
	    												redeemingDialogHandler.sendEmptyMessage(5);
	    												
	    											}else{
	    												final String freturnStr = returnStr;
	    												runOnUiThread(new Runnable() {
	    												      public void run() {
	    												    	  redeemCodeDialog.setMessage("This is your new gift code: " + freturnStr + 
	    															".\nYou can always view this code again by going to your \"History\" tab and viewing this redemption.\n\n" +
	    															" Would you like to redeem your code online now?");
	    												    	  redeemCodeDialog.setButton2("Yes", new DialogInterface.OnClickListener() {
	    												  	        	public void onClick(DialogInterface dialog, int which) {
	    												  	        		redeemCodeDialog.dismiss();
	    												  	        		// This click already runs on the UI thread, where
	    												  	        		// runOnUiThread runs the action immediately instead
	    												  	        		// of queuing it.
	    												  	        		runOnUiThread(new Runnable() {
	    										    						      public void run() {
	    										    						    	 Global.activitySwitch = true;
	    										    						    	  // The reward's redeem URL holds a CODE_GOES_HERE
	    										    						    	  // marker, and replacing it inserts the returned
	    										    						    	  // code. For example, a code AB12 turns a URL ending
	    										    						    	  // in CODE_GOES_HERE into one ending in AB12, which
	    										    						    	  // ACTION_VIEW then opens.
	    										    						    	  Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
	    										    						    			  Uri.parse(ri.getRedeemUrl().replace("CODE_GOES_HERE", freturnStr)));
	    										    						    	  startActivity(browserIntent);
	    										    						      }
	    										    						});
	    	    												  	        		
	    	    												  	       }
	    												  	      });
	    												    	  redeemCodeDialog.show();
	    												      }
	    												});
	    												// Runs on the worker thread right after posting the
	    												// dialog, so the balance refresh is not delayed
	    												// until the user answers.
	    												EvdaVexAPI.forceGetPoints(RedeemTab.this);
	    												
	    											}
	    						        	}
	    						        }).start();
	    					    	  }
	    					    	  
	    					      }
	    					    });
	    						
	    						// Nothing is sent to the server until "Yes, Please!" is tapped in
	    						// this confirmation.
	    						areYouSureDialog.show();
    						}else{
    							loginDialog.show();
    						}
    					}else{
    						noPointsDialog.show();
    					}
    				}
    			});
    			
    			mainViewSwitcher.showNext();
    			currentScreen = 1;
    			
    			
    		}
    	};

/*******************OnClick************************************/ 
		public RedeemInfoAdapter(Activity activity, int textViewResourceId,
				ArrayList<RedeemInfo> items) {
			super(activity, textViewResourceId, items);
			
			
			
		}
		/**
		 * Reuses convertView and its tagged RedeemViewHolder when one is given, and inflates and
		 * tags a new row only when convertView is null.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			RedeemInfo redeemInfo = (RedeemInfo)items.get(position);
			RedeemViewHolder redeemViewHolder;
			
			if(v == null) {
				LayoutInflater vi = 
					(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.redeem_tab_list_row, null);
		
				//create the view holder
				redeemViewHolder = new RedeemViewHolder();
				
				redeemViewHolder.rewardName = (TextView) v.findViewById(R.id.redeemListRow_rewardName);
				redeemViewHolder.desc = (TextView) v.findViewById(R.id.redeemListRow_desc);
				redeemViewHolder.pointValue = (TextView) v.findViewById(R.id.redeemListRow_points_icon);
				redeemViewHolder.cashValue = (TextView) v.findViewById(R.id.redeemListRow_cashValue);
				redeemViewHolder.image = (ImageView) v.findViewById(R.id.redeemListRow_image);
				
				//set the tag
				v.setTag(redeemViewHolder);
				
			}else{
				redeemViewHolder = (RedeemViewHolder)v.getTag();
			}
			
			// The shared click listener is set again on each bind, including recycled rows. The
			// listener finds its reward from the row's list position at click time, so no index is
			// captured here.
			v.setClickable(true);
			v.setOnClickListener(m_ItemClickListener);
		
			redeemViewHolder.rewardName.setText(redeemInfo.getRewardBrandName());
			redeemViewHolder.desc.setText(redeemInfo.getDesc());
			redeemViewHolder.pointValue.setText(redeemInfo.getPointValue());
			redeemViewHolder.pointValue.setHorizontallyScrolling(true);
			redeemViewHolder.pointValue.setSelected(true);
			redeemViewHolder.pointValue.setClickable(true);
			redeemViewHolder.pointValue.setLongClickable(true);
			redeemViewHolder.pointValue.setHorizontalFadingEdgeEnabled(false);
			redeemViewHolder.cashValue.setText(redeemInfo.getCashValue());
			
			//Remove the logo temporarily until fetched
			ImageView iconLeft = redeemViewHolder.image;
			ProgressBar pb = (ProgressBar) v.findViewById(R.id.redeemListRow_pbar);
			
			// A recycled row may still show the previous reward's image, so both the image and the
			// progress bar are hidden before this row's fetch starts.
			iconLeft.setVisibility(View.GONE);
			pb.setVisibility(View.GONE);
			
			//resize image
			iconLeft.setMaxHeight(android.R.attr.textAppearanceLargeInverse);
			iconLeft.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			//Sets the url as tag
			iconLeft.setTag(redeemInfo.getImageUrl());
			Global.imageCache.fetchImage(redeemInfo.getImageUrl(), activity, iconLeft, pb);

			
		 	// Loads the next page only when the row being drawn is the last entry in infoList and
		 	// the last parse returned a full chunk of itemLoadChunk items; a shorter page ends
		 	// paging. Example: with a chunk of 20, drawing row 19 after a full first page raises
		 	// currentPage to 1 and requests start=20, and the next full page then asks for
		 	// start=40.
		 	if(position == infoList.size()-1 && xmlHandler.numItemsParsed == itemLoadChunk){
            	//increase currentpage of parser.  
            	//only increase when we scroll down and get the loading row as the last item
            	xmlHandler.currentPage++;
            	
            	//add our loading row
            	infoAdapter.add(loadingItemInfo);
            	infoAdapter.notifyDataSetChanged();
            	
            	xmlHandler.parseFromUrl("https://m.rewards.example/xmlns/redeem_list.php?uuid=" 
            			+ EvdaVexSDK.getUUID(RedeemTab.this)
                        + "&start=" 
                        + (xmlHandler.currentPage*itemLoadChunk));
                
            	//create a runnable that calls getItemInfo() when parsing is done
            	Runnable loadMoreInfoRunnable = new Runnable() {
            		// Polls the parser every 100 ms on its own thread rather than the UI thread.
            		// getItemInfo runs only if the page held items, so an empty page leaves the
            		// adapter untouched.
            		public void run() {
            			//wait until we are finished parsing to call getItemInfo() again to get our new rewards
            			while(xmlHandler.doneParsing == false){
			        		try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
			        	}
            			if(xmlHandler.numItemsParsed > 0){
            				getItemInfo();
            			}
            		}
            	};
            	
            	//wait for the parser on a new thread so the UI is not blocked
            	Thread thread = new Thread(null, loadMoreInfoRunnable, "loadMoreApps");
            	
            	thread.start();

         	}

			return v;
		}
    }
}
