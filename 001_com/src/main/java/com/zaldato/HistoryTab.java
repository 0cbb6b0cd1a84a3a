/*
 * Shows the user's activity history as a paged, pull-to-refresh list inside a tab, with one styled
 * row per item type. The parent list activity loads pages through XmlHandler_History, and
 * HistoryInfoAdapter requests the next page when the last row is bound. Background threads wait
 * for parsing or make network posts, then hand their results to the UI thread through
 * runOnUiThread, where returnRes appends the new rows and removes the loading row. The adapter and
 * the scroll listener share state with the parent class: infoList, infoListLastPos, loadMore and
 * scrollState. Row icons are fetched only while the list is not scrolling.
 */
package com.zaldato;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.Xml.XmlHandler_History;
import com.animations.SlideAnimation;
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
import com.lanrarex.HttpHelper;
import com.lanrarex.URLUTF8Encoder;
import com.solnonia.HistoryInfo;
import com.drasara.HistoryViewHolder;

import java.util.ArrayList;

public class HistoryTab extends CustomListActivity {
		
	/**
	 * Each dialog is built once in setUpDialogs and reused; tap handlers rewrite the message,
	 * title or buttons before showing it.
	 */
	AlertDialog appPendingDialog, redeemCodeDialog, firstTimeOpenDialog, pendingReasonDialog, paypalCodeDialog, loginDialog;
	private ViewSwitcher viewSwitcher;
	private ProgressDialog progressDialog = null;
	/**
	 * Replaced with a new poller each time another page is requested.
	 */
	private Runnable loadInfoRunnable;
				
	//Called when the activity is first created.
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	   	    
	    //Set the content of the activity.
	    setContentView(R.layout.history_tab);
	    	    
        // The UUID query prefix for the history request; the load-more path builds the same
        // address with the device UUID between this and postUrl, plus a start offset.
        baseUrl="https://m.rewards.example/xmlns/history.php?uuid=";
        
        postUrl = "&platform=android";
	    
	    // The handler, list view and loading placeholder are registered before init(), and the
	    // adapter is built before init() as well.
	    setXmlHandler(new XmlHandler_History());
	    setListView((PullToRefreshListView)findViewById(android.R.id.list));
	    setLoadingItemInfo(new HistoryInfo());
	    
	    //Setup infoList and create the custom adapter to handle it.
	    infoList = new ArrayList<>();
        // The adapter is created over infoList, but returnRes adds rows to it one at a time as
        // pages arrive.
        infoAdapter =  new HistoryInfoAdapter(this, R.layout.history_tab_list_row, (ArrayList)infoList);
        setListAdapter(infoAdapter);
                
        //Initialize all of the AlertDialogs.
        setUpDialogs();
                
        //Standard Custom List Activity initialize function.
        init();

	    viewSwitcher = (ViewSwitcher) findViewById(R.id.android_viewswitcher);

        // Icon loading is tied to the scroll state: getView skips fetching while scrolling, and
        // this listener fetches icons for the visible rows once the list goes idle.
        listView.addOnScrollListener(new AbsListView.OnScrollListener() {
        	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

        	public void onScrollStateChanged(AbsListView view, int state) {
        		if(state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
        			//Load the icons of the visible rows once scrolling has stopped.
        			int first = listView.getFirstVisiblePosition();
        			// Child i+1 is paired with adapter position first+i, and its holder supplies
        			// the icon and progress bar for the fetch.
        			for(int i=0;i<listView.getChildCount();++i) {
        				View child = listView.getChildAt(i+1);
                        if(child != null) {
        					HistoryViewHolder h = (HistoryViewHolder) child.getTag();
        					// The loading placeholder row has no icon, and positions past the end
        					// of infoList are skipped. For example, with first at 18 and 20 items,
        					// only positions 18 and 19 are fetched.
        					if(infoAdapter.getItem(first + i) != loadingItemInfo) {
        						if((first+i <= (infoList.size()-1))) {
        							Global.imageCache.fetchImage(((HistoryInfo)infoList.get(first+i)).getBitmapUrl(), infoAdapter.activity, h.icon, h.progressBar);
        						}
        					}
        				}
        			}
        			// getView reads this flag and fetches icons itself only while it is false.
        			scrollState = false;
        		} else {
        			scrollState = true;
        		}
        	}
        });

        // Starts the first load once the list, adapter and scroll listener are all in place.
        prepareAndRefresh();	    
	}

	//Helper function to setup all of the alert dialogs.
	public void setUpDialogs() {
		this.appPendingDialog = new AlertDialog.Builder(this).create();
        appPendingDialog.setTitle("Points Pending!");
        appPendingDialog.setIcon(null);
        // The Learn Why button chains to pendingReasonDialog, which is built further down; it is
        // assigned before any click can happen.
        appPendingDialog.setButton("Learn Why!", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    		        appPendingDialog.dismiss();
    		        pendingReasonDialog.show();
    		    }; 
    	});
        appPendingDialog.setButton2("OK", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    		        appPendingDialog.dismiss();
    		    }; 
    	});
                
        this.redeemCodeDialog = new AlertDialog.Builder(this).create();
        redeemCodeDialog.setTitle("Your New Gift Code!");
        redeemCodeDialog.setIcon(null);
        redeemCodeDialog.setButton("No", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    		        redeemCodeDialog.dismiss();
    		    }; 
    	});    
        
        this.paypalCodeDialog = new AlertDialog.Builder(this).create();
        paypalCodeDialog.setTitle("Your Transaction ID!");
        paypalCodeDialog.setIcon(null);
        paypalCodeDialog.setButton("OK", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    		        paypalCodeDialog.dismiss();
    		    }; 
    	});  
        
        
        this.firstTimeOpenDialog = new AlertDialog.Builder(this).create();
        firstTimeOpenDialog.setTitle("The History Tab!");
        firstTimeOpenDialog.setMessage("Here you will find a list of all the previous things you have done and achieved, such as videos watched, level ups, and rewards!");
        firstTimeOpenDialog.setIcon(null);
        firstTimeOpenDialog.setButton2("OK", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    		        firstTimeOpenDialog.dismiss();
    		    }; 
    	});  
        
        
        this.pendingReasonDialog = new AlertDialog.Builder(this).create();
        pendingReasonDialog.setTitle("App Refunds");
        pendingReasonDialog.setIcon(null);
        pendingReasonDialog.setMessage("The Android Marketplace allows for refunding of paid applications up to 15 minutes from the time of purchase.\n\nDue to this refund policy, we require all paid apps to be used when purchased,and used again at least 15 minutes after purchase to receive points.");
        pendingReasonDialog.setButton("OK", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    		        pendingReasonDialog.dismiss();
    		    }
    	});
        
        this.loginDialog = new AlertDialog.Builder(this).create();
        loginDialog.setTitle("Please Log In!");
        loginDialog.setMessage("You must be logged in to edit your vote, please either log in with your account info or create an account if you don't have one already.");
        loginDialog.setIcon(null);
        loginDialog.setButton("Back", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			loginDialog.dismiss();
    			}; 
    		});

        // Both account buttons set Global.activitySwitch before leaving for another activity, as
        // the other activity launches in this class do.
        loginDialog.setButton3("Log In", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			Global.activitySwitch = true;
    			Intent i = new Intent();
    			i.setClass(HistoryTab.this, LoginActivity.class);
                startActivity(i);
    			loginDialog.dismiss();
    			}; 
    		});  
        
        loginDialog.setButton2("Create", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			Global.activitySwitch = true;
    			Intent i = new Intent();
    			i.setClass(HistoryTab.this, CreateEditAccountActivity.class);
                startActivity(i);
    			loginDialog.dismiss();
    			}; 
    		});  
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Passes the history header drawable id as the message code to the tab widget's shared
		// header handler, so the header changes each time this tab resumes.
		MainTabWidget.messageHeaderHandler.sendEmptyMessage(R.drawable.header_history2x);
		
		SharedPreferences settings = getSharedPreferences("EVDAVEX_PREFS", MODE_PRIVATE);
		boolean historyTabAlreadyOpened = settings.getBoolean("HISTORY_TAB_ALREADY_OPENED", false);
		// The flag is committed before the dialog is shown, so the intro dialog appears only on
		// the first resume while the stored preference remains.
		if(!historyTabAlreadyOpened) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("HISTORY_TAB_ALREADY_OPENED", true);
		    editor.commit();
		    firstTimeOpenDialog.show();
		}
	}
	
	/**
	 * onStart, onRestart and onStop only delegate to the superclass.
	 */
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
	
	//Override the Back Button: on the second screen it slides back to the list,
	//on the list screen it flags the app to finish.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
    	// A held key repeats with a count above zero, so only the first press acts. On screen 1
    	// the event is consumed and the switcher slides back to the list.
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && currentScreen == 1) {
    		viewSwitcher.setOutAnimation(SlideAnimation.outToRightAnimation());
            viewSwitcher.setInAnimation(SlideAnimation.inFromLeftAnimation());
            viewSwitcher.showPrevious();
            handled = true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && currentScreen == 0) {
        	// On the list screen the event is not consumed, so after the flag is set it still
        	// reaches the superclass handling.
        	AppTrailers.doFinish = true;
        }
    return handled || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Runs only on the UI thread, posted by getItemInfo, because it changes the adapter.
	 */
	private Runnable returnRes = new Runnable() {
		//Adds the newly loaded items to the adapter, dismisses the progress dialog if shown and removes the loading row.
	    public void run() {
	        	if(infoList != null && infoList.size() > 0){
	        		infoAdapter.notifyDataSetChanged();
	                // Only items from infoListLastPos onward are new. For example, with
	                // infoListLastPos at 20 and 40 parsed items, indices 20 to 39 are added and
	                // the position becomes 40.
	                for(int i=infoListLastPos;i<infoList.size();i++)
	                	infoAdapter.add(infoList.get(i));
	            }	                        
	        	
	        infoListLastPos = infoList.size();
	        if(progressDialog != null)  { 	        
	        	progressDialog.dismiss();   
	        }
            // The loading row was added when the next page was requested; removing it here ends
            // the load whether or not new items arrived.
            infoAdapter.remove(loadingItemInfo);
	        infoAdapter.notifyDataSetChanged();
	    }
	};
	
	@Override
	protected void getItemInfo(){
		super.getItemInfo();  
		// Can be called from the load-more background thread, so the list swap happens there and
		// the adapter update is posted to the UI thread.
		infoList = xmlHandler.infoList;
		runOnUiThread(returnRes);
	}
	
	//Custom adapter to display info into the listView.
	private class HistoryInfoAdapter extends CustomAdapter {
		public HistoryInfoAdapter(Activity activity, int textViewResourceId, ArrayList<HistoryInfo> objects) {
			super(activity, textViewResourceId, objects);
		}

		@Override
    	public View getView(int position, View convertView, ViewGroup parent){
    	
			View v = convertView;
	    	HistoryViewHolder holder;
	    	final HistoryInfo historyInfo = (HistoryInfo)items.get(position);
	    	
	        // A fresh row gets a new holder attached as its tag. A recycled row reuses its holder
	        // and switches between the content layout and the loading layout according to the
	        // item.
	        if (v == null) {
	            LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);                        
	            holder = new HistoryViewHolder();
	            v = vi.inflate(R.layout.history_tab_list_row, null); 
	            holder.icon = (ImageView) v.findViewById(R.id.historyListRow_icon);
	            holder.itemName = (TextView) v.findViewById(R.id.historyListRow_itemName);
	            holder.itemCustomMessage = (TextView) v.findViewById(R.id.historyListRow_itemCustomMessage);
	            holder.actionDate = (TextView) v.findViewById(R.id.historyListRow_actionDate);
	            holder.progressBar = (ProgressBar) v.findViewById(R.id.historyListRow_progressBar);
	            holder.itemPoints = (TextView) v.findViewById(R.id.historyListRow_itemPoints);
	            v.setTag(holder);	
	        } else {
	        
	        	holder = (HistoryViewHolder) v.getTag();
	        	if ( historyInfo.isLoadingInfo() ) {
	        		    v.findViewById(R.id.historyListRow_content).setVisibility(View.GONE);
	        		    v.findViewById(R.id.loadingItem).setVisibility(View.VISIBLE);
		        } else {
		        		v.findViewById(R.id.historyListRow_content).setVisibility(View.VISIBLE);
		        		v.findViewById(R.id.loadingItem).setVisibility(View.GONE);
		        }
	        }

	        
	            v.setClickable(false);
	            holder.actionDate.setText(historyInfo.getActionDate());
	            holder.itemName.setText(historyInfo.getItemName());
	            holder.itemName.setSelected(true);
	            	
	            // The item type is lowercased and then compared case-insensitively to choose the
	            // row's style and tap behaviour.
	            String cMessage = historyInfo.getItemType().toLowerCase();
	            ImageView icon = holder.icon;
	            v.setClickable(false);
	            holder.itemCustomMessage.setVisibility(View.VISIBLE); 
	            
	            if(cMessage.equalsIgnoreCase("app_engagement")){
	            	holder.itemCustomMessage.setText("");
		            holder.itemCustomMessage.setTextColor(Color.WHITE);
	            }
	            
	            // For installs, a pending value of "1" means waiting, shown with a yellow border
	            // and a tap that explains the remaining minutes. A value of "2" means ready, shown
	            // in green with a tap that opens the item's action address. Any other value gets
	            // the plain background and no message.
	            if(cMessage.equalsIgnoreCase("app_install")) {
	            	if (historyInfo.getItemPending().equalsIgnoreCase("1")) {
	            		v.setBackgroundResource(R.drawable.grayblackgradient_yellowborder);
	            		holder.itemCustomMessage.setVisibility(View.VISIBLE);
	            		holder.itemCustomMessage.setText(Html.fromHtml("<b>PENDING</b>"));
		            	holder.itemCustomMessage.setTextColor(Color.argb(255,255,215,0));
	            		// Each listener captures the final historyInfo of this bind, so rebinding
	            		// a recycled row replaces the listener with one for the new item.
	            		v.setOnClickListener(new View.OnClickListener() {
		            		public void onClick(View v) {
		            			runOnUiThread(new Runnable() {							
									public void run() {
										// The tapped row's wait, not the last bound row's.
										appPendingDialog.setMessage("Please use this app again in " + historyInfo.getItemPendingTime() + " minutes to redeem your EvdaVex points!");
										appPendingDialog.show();
									}
		            			});

		            		}
	            		});
	            	} else if (historyInfo.getItemPending().equalsIgnoreCase("2")) {
	            		v.setBackgroundResource(R.drawable.grayblackgradient_greenborder);
	            		holder.itemCustomMessage.setVisibility(View.VISIBLE);
	            		holder.itemCustomMessage.setText(Html.fromHtml("<b>READY</b>"));
		            	holder.itemCustomMessage.setTextColor(Color.GREEN);
	            		v.setOnClickListener(new View.OnClickListener() {
		            		public void onClick(View v) {
		            			Intent intent = new Intent(Intent.ACTION_VIEW);
		            			intent.setData(Uri.parse(historyInfo.getItemActionUrl()));
		            			startActivity(intent);
								Global.activitySwitch = true;
		            		}
	            		});
	            	} else {
	            		v.setBackgroundResource(R.drawable.grayblackgradient);
	            		holder.itemCustomMessage.setVisibility(View.GONE);
	            	}
	            } else if(cMessage.equalsIgnoreCase("bonus")){
	            	holder.itemCustomMessage.setText("Level Up!");
	            		holder.itemCustomMessage.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	            } else if(cMessage.equalsIgnoreCase("bonus_register_email")){
	            	holder.itemCustomMessage.setText("");
	            		holder.itemCustomMessage.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	            } else if(cMessage.equalsIgnoreCase("reward_code")){
	            	holder.itemCustomMessage.setText("");
	            		holder.itemCustomMessage.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	            	// Tapping a reward row requires a logged-in user; otherwise the login dialog
	            	// offers the login and account screens.
	            	v.setClickable(true);	          
		        	v.setOnClickListener(new View.OnClickListener() {
	            		public void onClick(View v) {
	            			if(EvdaVexUser.isLoggedIn())
	            				runOnUiThread(new Runnable() {							
									public void run() {
										redeemCodeDialog.setTitle(historyInfo.getItemName());
										
										if(historyInfo.getItemName().toLowerCase().contains("paypal")) {
											paypalCodeDialog.setMessage("This is your Transaction ID: (retrieving transaction id...).");
										} else {
		            						redeemCodeDialog.setMessage("This is your new gift code: (retrieving gift code...)..\n\nWould you like to redeem your code now?");
										}
	            						// The Yes button is reassigned on every tap so that it
	            						// uses the tapped row's item rather than one bound
	            						// earlier.
	            						redeemCodeDialog.setButton2("Yes", new DialogInterface.OnClickListener() {
	    	            					public void onClick(final DialogInterface dialog, final int which) {
	    	            						redeemCodeDialog.dismiss();
	     
	    	        								// The code is fetched off the main thread, then the address opens on it.
	    	        								new Thread(new Runnable() {
	    	        									public void run() {
	    	        										final String code = getRedeemCode(historyInfo);
	    	        								runOnUiThread(new Runnable() {	    	        							
	    	        									public void run() {
	    	        										// getRedeemCode returns an empty string if the post
	    	        										// throws. That value is not NET_ERROR, so the
	    	        										// placeholder is replaced with nothing.
	    	        										if(code.equals(HttpHelper.NET_ERROR)) {
	    	        											HttpHelper.getNetErrorDialog(HistoryTab.this).show();
	    	        											return;
	    	        										}
	    	        										Global.activitySwitch = true;
	    	        										// The code is substituted into the action address.
	    	        										// For example, an address ending "?c=CODE_GOES_HERE"
	    	        										// with code AB12 becomes "?c=AB12".
	    	        										Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(historyInfo.getItemActionUrl().replace("CODE_GOES_HERE", code)));
	    	        										startActivity(browserIntent);
	    	        									}
	    	        								});
	    	        									}
	    	        								}).start();
	    	            					}; 
	    	            				}); 	        		
										
										// The dialog opens first with its placeholder text; the
										// post started next replaces the message when the server
										// answers.
										if(historyInfo.getItemName().toLowerCase().contains("paypal")) {
											paypalCodeDialog.show();
											postViewPaypalCode(historyInfo);
										} else {
		        		            		redeemCodeDialog.show();
		        		            		postViewRedeemCode(historyInfo);	
										}
									}
	            				});
	            			else
	            				loginDialog.show();
	            		}
	            	});	            	
	            }
	            // Each row starts with its icon hidden and a progress spinner shown; the image
	            // cache is given both views for the fetch.
	            holder.itemPoints.setText(historyInfo.getItemPoints());

	       
	            holder.icon.setVisibility(View.GONE);
	            holder.progressBar.setVisibility(View.VISIBLE);
                
	            if (holder.icon != null) {
	                holder.icon.setMaxHeight(android.R.attr.textAppearanceLargeInverse);                    
	                holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
	                // The row's image URL is stored as the icon's tag at bind time.
	                holder.icon.setTag(historyInfo.getBitmapUrl()); 
	            
	                // While the list is scrolling the fetch is left to the scroll listener, which
	                // runs when scrolling stops.
	                if(!scrollState) {
	                	Global.imageCache.fetchImage(historyInfo.getBitmapUrl(), activity, holder.icon, holder.progressBar);
	                }        

	            }
	            
	            // Binding the last real row triggers the next page. loadMore is cleared first so
	            // that repeated binds of that row do not start duplicate requests.
	            if(position == (infoList.size() - 1)){
	            	if(loadMore){
	            		loadMore = false;
	            		xmlHandler.currentPage++;
	            		infoAdapter.add(loadingItemInfo);
	                    infoAdapter.notifyDataSetChanged(); 
	                    // The start offset is the count of rows already bound. For example,
	                    // binding position 19 requests start=20.
	                    xmlHandler.parseFromUrl("https://m.rewards.example/xmlns/history.php?uuid=" +  EvdaVexSDK.getUUID(HistoryTab.this) +"&platform=android" + "&start=" + (position+1));
	                    loadInfoRunnable = new Runnable() {
							   @Override
						   	   public void run() {
								   // Polls every 100 ms until the handler reports that parsing is
								   // done, then hands the result to getItemInfo on this background
								   // thread.
								   while(!xmlHandler.doneParsing)
									   try{ Thread.sleep(100);
									   } catch (InterruptedException e) {e.printStackTrace();}
								   // An empty last page still takes the loading row away.
								   getItemInfo();
								   // Paging is re-enabled only when the page had items, so an
								   // empty page ends further loading.
								   if(xmlHandler.numItemsParsed> 0){
					    			    loadMore = true;
					    			}
							   }
						   };
					    new Thread(null, loadInfoRunnable, "loadMoreHistory").start();  
	            	}
	            } 

	        return v;
		}		
	}

	/**
	 * Posts the item id, its code-payload flag and the URL-encoded account email and password on a
	 * new thread, then updates redeemCodeDialog on the UI thread with the returned code.
	 */
	public void postViewRedeemCode(final HistoryInfo historyInfo) {
		Thread thread = new Thread(new Runnable() {
            public void run() {
				String returnStr = "";
				try {
					returnStr = HttpHelper.postData("https://m.rewards.example/xmlns/view_claimed_reward.php", "item_id="+historyInfo.getItemId()+"&item_has_code_payload="+historyInfo.getItemHasCodePayload()+"&email="+URLUTF8Encoder.encode(EvdaVexUser.getEmail())+"&password="+URLUTF8Encoder.encode(EvdaVexUser.getPassword()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String str = returnStr;
				HistoryTab.this.runOnUiThread(new Runnable() {							
					public void run() {
						// A NET_ERROR reply closes the already-open dialog and shows the shared
						// network error dialog instead.
						if(str.equals(HttpHelper.NET_ERROR)) {
							redeemCodeDialog.dismiss();
							HttpHelper.getNetErrorDialog(HistoryTab.this).show();
						} else
							redeemCodeDialog.setMessage("This is your new gift code: " + str + ".\n\nWould you like to redeem your code online now?");
					}
				}); 
            }
        }); 
		thread.start();
	}
	
	
	/**
	 * Makes the same post as postViewRedeemCode, but writes the reply into paypalCodeDialog as a
	 * transaction id.
	 */
	public void postViewPaypalCode(final HistoryInfo historyInfo) {
		Thread thread = new Thread(new Runnable() {
            public void run() {
				String returnStr = "";
				try {
					returnStr = HttpHelper.postData("https://m.rewards.example/xmlns/view_claimed_reward.php", "item_id="+historyInfo.getItemId()+"&item_has_code_payload="+historyInfo.getItemHasCodePayload()+"&email="+URLUTF8Encoder.encode(EvdaVexUser.getEmail())+"&password="+URLUTF8Encoder.encode(EvdaVexUser.getPassword()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String str = returnStr;
				HistoryTab.this.runOnUiThread(new Runnable() {							
					public void run() {
						if(str.equals(HttpHelper.NET_ERROR)) {
							paypalCodeDialog.dismiss();
							HttpHelper.getNetErrorDialog(HistoryTab.this).show();
						} else
							paypalCodeDialog.setMessage("This is your Paypal Transaction ID: " + str);
					}
				});   
            }
        });
		thread.start();		
	}
	
	/**
	 * Makes the same post synchronously and returns the reply, or an empty string if it throws. It
	 * blocks on the network, so callers run it on a background thread, as the Yes button handler
	 * does.
	 */
	public String getRedeemCode(HistoryInfo historyInfo) {
		String returnStr = "";
		try {
			returnStr = HttpHelper.postData("https://m.rewards.example/xmlns/view_claimed_reward.php", "item_id="+historyInfo.getItemId()+"&item_has_code_payload="+historyInfo.getItemHasCodePayload()+"&email="+URLUTF8Encoder.encode(EvdaVexUser.getEmail())+"&password="+URLUTF8Encoder.encode(EvdaVexUser.getPassword()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnStr;		
	}
    /**
     * Slides the switcher back to the list with the same animations as the back key, and records
     * screen 0 so the back key handling matches.
     */
    public View.OnClickListener onBackClickListener = new View.OnClickListener() {
        public void onClick(View v) {
          viewSwitcher.setOutAnimation(SlideAnimation.outToRightAnimation());
          viewSwitcher.setInAnimation(SlideAnimation.inFromLeftAnimation());
          viewSwitcher.showPrevious();
          currentScreen = 0;
        }
    };
}
