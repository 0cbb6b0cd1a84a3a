/*
 * Shows one feedback post with its comment thread and lets a logged-in user post a new comment.
 * Before the activity is started, the public static fields are set; onCreate reads them to draw
 * the header and build the comment-list URL, then calls the inherited list setup and loading. A
 * send runs a form-encoded POST on a background thread, and loadingDialogHandler shows the
 * progress dialog and, on success, dismisses it and reloads. The adapter loads further pages when
 * it draws the last row of a full chunk; getItemInfo copies the parsed items and posts returnRes
 * to the UI thread to append them.
 */
package com.zaldato;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Xml.XmlHandler_CommentPage;
import com.evdavex.apptrailers.EvdaVexUser;
import com.evdavex.apptrailers.Global;
import com.evdavex.apptrailers.R;
import com.pritavo.CreateEditAccountActivity;
import com.pritavo.CustomAdapter;
import com.pritavo.CustomListActivity;
import com.pritavo.LoginActivity;
import com.pritavo.PullToRefreshListView;
import com.lanrarex.HttpHelper;
import com.solnonia.AppInfo;
import com.solnonia.CommentInfo;
import com.drasara.CommentPageViewHolder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class CommentPageActivity extends CustomListActivity {
	
	EditText editComment;
	ProgressDialog postingDialog;
	AlertDialog loginDialog;
	AlertDialog firstTimeOpenDialog;
	/**
	 * These statics are shared by every instance; feedbackId starts as "0" and is read again by
	 * the paging URL inside the adapter.
	 */
	public static String feedbackId = "0";
	public static String avatarUrl;
	public static String nickname;
	public static String date;
	public static String comment;
	/**
	 * The adapter reads these two statics for every row, so all rows show the same app icon and
	 * name.
	 */
	public static String appIconUrl;
	public static String appName;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_page);
        
        // The dialogs must exist before the focus listener and onResume can show them.
        setUpDialogs();

    	// Level, points and progress are read once here; they are not updated while the page stays
    	// open.
    	View v = findViewById(R.id.commentPage_header);
    	
    	((TextView) v.findViewById(R.id.header_level)).setText("Level " + EvdaVexUser.getLevel() + "  ");
    	((TextView) v.findViewById(R.id.header_points)).setText(EvdaVexUser.getPoints() + "  ");
    	((ProgressBar) v.findViewById(R.id.header_progressBar)).setProgress(EvdaVexUser.getLevelProgress());
    	
    	// Both views get the same HTML text, and topLayoutClicked switches between them; the
    	// comment is passed through Html.fromHtml, so any markup in it is rendered, not shown as
    	// text.
    	TextView nicknameView = (TextView) findViewById(R.id.commentPage_nickname);
    	nicknameView.setText(Html.fromHtml("<b>" + nickname + "</b>:  " + comment));
    	((TextView) findViewById(R.id.commentPage_likedWhen)).setText(date);
    	
       	TextView commentView = (TextView) findViewById(R.id.commentPage_comment);
    	commentView.setText(Html.fromHtml("<b>" + nickname + "</b>:  " + comment));
    	
    	editComment = (EditText) findViewById(R.id.commentPage_editComment);
    	// The hint text is handled by hand: it is cleared on focus for a logged-in user and put
    	// back on blur when the field is empty. Without a login, focus is dropped and the login
    	// dialog appears, so the field cannot be typed into.
    	editComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (EvdaVexUser.isLoggedIn()) {
						if (editComment.getText().toString().equals("Add a Comment...")) {
							editComment.setText("");
						}
					}
					else {
						runOnUiThread(new Runnable() {
							public void run() {
								editComment.clearFocus();
								loginDialog.show();
							}
						});
					}
				}
				else {
					if (editComment.getText().toString().equals("")) {
						editComment.setText("Add a Comment...");
					}
				}
			}
		});
    	
    	Button btnSend = (Button) findViewById(R.id.commentPage_btnSend);
    	btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// An empty box is ignored without a message, and the hint text is matched
				// regardless of case, so "ADD A COMMENT..." also gets the toast.
				if (editComment.getText().toString().length() != 0) {
					if (editComment.getText().toString().equalsIgnoreCase("add a comment...")) {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(CommentPageActivity.this, 
										"That's not a comment...", 
										Toast.LENGTH_LONG)
										.show();
							}
						});
					}
					else {
						// Message 1 is queued on the main looper before the thread starts, so the
						// dialog exists before any later runOnUiThread from that thread tries to
						// dismiss it.
						loadingDialogHandler.sendEmptyMessage(1);
						// The id is captured at click time, so a later change to the static field
						// does not change which post gets this comment.
						final String fid = feedbackId;
						new Thread(new Runnable() {
							public void run() {
								
								String returnStr = "";
								String target = "https://m.feedbackhub.example/xml/add_comment.php";
								try {
									// Each value goes through formValue, so a comment "a&b c" is
									// sent as "a%26b+c" and cannot break the form fields.
									String content = "feedback_id=" + formValue(fid) +
											"&comment=" + formValue(editComment.getText().toString()) + 
											"&email=" + formValue(EvdaVexUser.getEmail()) +
											"&password=" + formValue(EvdaVexUser.getPassword());
									// Every exception is mapped to NET_ERROR, so network and
									// encoding failures follow the same error path.
									returnStr = HttpHelper.postData(target, content);
								} catch (Exception e) {
									e.printStackTrace();
									returnStr = HttpHelper.NET_ERROR;
								}
								// Any reply other than NET_ERROR counts as posted; the server's
								// reply text is not checked further.
								final boolean posted = !returnStr.equalsIgnoreCase(HttpHelper.NET_ERROR);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// A comment that failed to post stays in the box.
										if (posted) editComment.setText("");
							        	editComment.clearFocus();
							        	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							        	imm.hideSoftInputFromWindow(editComment.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
									}
								});
								// On failure the dialog is dismissed here and a network-error
								// dialog is shown; on success message 0 dismisses it, shows a
								// toast and reloads the list.
								if (returnStr.equalsIgnoreCase(HttpHelper.NET_ERROR)) {
									runOnUiThread(new Runnable() {
										public void run() {
											postingDialog.dismiss();
											HttpHelper.getNetErrorDialog(CommentPageActivity.this).show();
										}
									});
								} else {
									loadingDialogHandler.sendEmptyMessage(0);
								}
							}
						}).start();
					}
				}
				
			}
		});
    	
    	this.findViewById(R.id.commentPage_avatar).setTag(avatarUrl);
    	Global.imageCache.fetchImage(avatarUrl, 
				this, 
				((ImageView) this.findViewById(R.id.commentPage_avatar)), 
				((ProgressBar)findViewById(R.id.commentPage_pBar)));	
    	
    	// The feedback id is put into the URL as-is, without encoding; baseUrl and postUrl are
    	// stored in fields inherited from CustomListActivity.
    	this.baseUrl = "https://m.feedbackhub.example/xmlns/comments.php?feedback_id=" + feedbackId + "&uuid=";
    	this.postUrl = "&start=0";
    	setLoadingItemInfo(new CommentInfo());
    	setXmlHandler(new XmlHandler_CommentPage());
    	setListView((PullToRefreshListView) this.findViewById(android.R.id.list));
    	
    	// The raw cast lets the list, typed for the base class, be passed to the adapter
    	// constructor that expects ArrayList<CommentInfo>.
    	infoList = new ArrayList<>();
    	infoAdapter = new CommentPageAdapter(this, R.layout.feed_tab_list_row, (ArrayList) infoList);
    	this.setListAdapter(infoAdapter);

    	init();
    	
    	this.listView.setItemsCanFocus(true);
    	// When scrolling stops, avatars are requested again for the rows on screen; scrollState is
    	// true while the list moves and false once it is idle.
    	this.listView.addOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
		            
					int firstViewPos = listView.getFirstVisiblePosition();
					
		            for( int i = 0; i < listView.getChildCount(); ++i ) {
		            	
		                // child views are offset by one from the adapter positions
		                View ch = listView.getChildAt(i + 1);
		                
		                
		                if (ch != null) {
		                	
		                	CommentPageViewHolder vh = (CommentPageViewHolder) ch.getTag();

			                
			                // The loading placeholder row has no avatar, so it is skipped.
			                if (infoAdapter.getItem(firstViewPos + i)!= loadingItemInfo) {
								
								// The ProgressBar made here is never attached to a layout, so
								// these refetches show no spinner.
								infoAdapter.imageLoader.fetchImage(((CommentInfo) infoList.get(firstViewPos + i)).getAvatarUrl(), 
					    				infoAdapter.activity, 
					    				vh.avatar, 
					    				new ProgressBar(CommentPageActivity.this));
		                	}
		                
		                }
		              
		             }
		         
		            scrollState = false;
				} else {
					scrollState = true;
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
	    
    	// Called last, after the adapter, handler and listeners are set up.
    	prepareAndRefresh();
    }
    
    /**
     * String.valueOf turns null into the text "null" before encoding; for example "a b&c" becomes
     * "a+b%26c".
     */
    private static String formValue(String value) throws UnsupportedEncodingException {
    	return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }
    
    /**
     * Created with the activity on the main thread, so its messages run on the UI thread.
     * postingDialog is only assigned by message 1, so message 0 relies on a message 1 having been
     * sent earlier.
     */
    Handler loadingDialogHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		
    		if (msg.what == 0) {
    			postingDialog.dismiss();
    			Toast.makeText(CommentPageActivity.this, 
    					"Comment Posted!", 
    					Toast.LENGTH_SHORT)
    					.show();
    			prepareAndRefresh();
    		}
    		if (msg.what == 1) {
    			postingDialog = ProgressDialog.show(CommentPageActivity.this, 
    					"Posting Comment...", 
    					"Please wait", true, true);
    		}
    	}
    };
    
    /**
     * Builds the dialogs once per activity. The Log In and Create buttons start their screens and
     * leave this page on the back stack; because the focus listener checks isLoggedIn on each
     * focus, a login made there takes effect when the user comes back.
     */
    public void setUpDialogs() {
    	firstTimeOpenDialog = new AlertDialog.Builder(CommentPageActivity.this).create();
    	firstTimeOpenDialog.setTitle("Live Feed - Comments Page!");
    	firstTimeOpenDialog.setMessage("Here you can view and comment on user's feedback.");
    	firstTimeOpenDialog.setIcon(null);
    	firstTimeOpenDialog.setButton("OK", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			firstTimeOpenDialog.dismiss();
    		}
    	});
    	
    	loginDialog = new AlertDialog.Builder(CommentPageActivity.this).create();
    	loginDialog.setTitle("Please Log In!");
    	loginDialog.setMessage("You must be logged in to make a comment, please either log in with your account info or create an account if you don't have one already.");
    	loginDialog.setIcon(null);
    	loginDialog.setButton("Back", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			loginDialog.dismiss();
    		}
    	});
    	loginDialog.setButton3("Log In", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			Intent i = new Intent();
    			i.setClass(CommentPageActivity.this, LoginActivity.class);
    			startActivity(i);
    			loginDialog.dismiss();
    		}
    	});
    	loginDialog.setButton2("Create", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			Intent i = new Intent();
    			i.setClass(CommentPageActivity.this, CreateEditAccountActivity.class);
    			startActivity(i);
    			loginDialog.dismiss();
    		}
    	});
    }
    
    private class CommentPageAdapter extends CustomAdapter {

		public CommentPageAdapter(Activity activity, int textViewResourceId,
				ArrayList<CommentInfo> items) {
			super(activity, textViewResourceId, items);
		}
    	
		/**
		 * Replaces the inherited row click handler with one that does nothing, so tapping a
		 * comment row has no effect.
		 */
		@Override
    	public void setOnItemClickListener() {
    		super.setOnItemClickListener();
    		onItemClickListener = new View.OnClickListener() {
				public void onClick(View v) {
					
				}
			};
    	}
		
		/**
		 * Recycles rows through a view holder stored in the row's tag, so findViewById runs only
		 * when a new row is inflated.
		 */
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
			
	        View v = convertView;
	        CommentPageViewHolder holder;
	        CommentInfo commentInfo = (CommentInfo) items.get(position);

	        if (v == null) {
	            LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.comment_page_list_row, null);
	            holder = new CommentPageViewHolder();
           
	            holder.nickname = (TextView) v.findViewById(R.id.commentPage_listRow_userName); 
            	holder.likedWhen = (TextView) v.findViewById(R.id.commentPage_listRow_likedWhen);
            	holder.comment = (TextView) v.findViewById(R.id.commentPage_listRow_feedback);
            	holder.avatar = (ImageView) v.findViewById(R.id.commentPage_listRow_userAvatar);
            	holder.pBar = (ProgressBar) v.findViewById(R.id.commentPage_listRow_pBar);
            	holder.appIcon = (ImageView) v.findViewById(R.id.commentPage_listRow_appIcon);
            	holder.pBarAppIcon = (ProgressBar) v.findViewById(R.id.commentPage_listRow_pBarAppIcon);
            	holder.appName = (TextView) v.findViewById(R.id.commentPage_listRow_appName);
	               
	            v.setTag(holder);
	        }
	        else {
	        	holder = (CommentPageViewHolder) v.getTag();
	        }

	        holder.nickname.setClickable(true);
	        holder.nickname.setFocusable(true);
	        holder.nickname.setFocusableInTouchMode(true);
	        holder.nickname.setText(commentInfo.getNickname());
	        holder.appName.setSelected(true);
	        holder.likedWhen.setText("Liked " + commentInfo.getCommentDate());
	        holder.comment.setText(commentInfo.getCommentText());
	        
	        holder.nickname.setBackgroundResource(0);
	        
	        // Recycled rows are tagged with the current URL on each bind, before the image fetch
	        // starts.
	        holder.avatar.setTag(commentInfo.getAvatarUrl());
	        
	        imageLoader.fetchImage(commentInfo.getAvatarUrl(), 
	        		activity, 
	        		holder.avatar, 
	        		holder.pBar);
	        
	        holder.appIcon.setTag(CommentPageActivity.appIconUrl);
	        
	        imageLoader.fetchImage(CommentPageActivity.appIconUrl, 
	        		activity, 
	        		holder.appIcon, 
	        		holder.pBarAppIcon);

	        holder.appName.setText(CommentPageActivity.appName);
	        
	        // last row of a full chunk reached: load the next page
	        if ((position == infoList.size() - 1) && 
	        		(xmlHandler.numItemsParsed == itemLoadChunk)) {
	        	
	        	// A page shorter than itemLoadChunk ends paging, because the condition above needs
	        	// a full chunk. The page counter is incremented and the loading row added before
	        	// the parse starts.
	        	xmlHandler.currentPage++;
	        	((AppInfo) loadingItemInfo).setName("LOADING");
	        	infoAdapter.add(loadingItemInfo);
	        	infoAdapter.notifyDataSetChanged();
	        	xmlHandler.parseFromUrl("https://m.feedbackhub.example/xmlns/comments.php?" + 
	        			"start=0" + xmlHandler.currentPage * itemLoadChunk + 
	        			"&feedback_id=" + feedbackId);
	        	viewInfoRunnable = new Runnable() {
	        		public void run() {
	        			// This background thread checks doneParsing every 100 ms and only
	        			// afterwards reads the results through getItemInfo.
	        			while (!xmlHandler.doneParsing) {
	        				try {
	        					Thread.sleep(100);
	        				} catch (InterruptedException e) {
	        					e.printStackTrace();
	        				}
	        			}
	        			if (xmlHandler.numItemsParsed > 0) {
	        				getItemInfo();
	        			}
	        		}
	        	};
	        	Thread orderThread = new Thread(null, viewInfoRunnable, "loadMoreFeed");
	        	orderThread.start();
	        }

            return v;
	    }
    }
    
    private Runnable viewInfoRunnable;
    
    /**
     * Appends only the items from infoListLastPos onward, then moves that mark to the end. For
     * example, with the mark at 20 and 40 parsed items, indices 20 to 39 are added and the mark
     * becomes 40. The loading row is removed in the same pass.
     */
    private Runnable returnRes = new Runnable() {
        public void run() {
        	
        	if ((infoList != null) && (infoList.size() > 0)) {
        		infoAdapter.notifyDataSetChanged();
        		for (int i = infoListLastPos; i < infoList.size(); i++){
        			infoAdapter.add((CommentInfo) (infoList.get(i)));
        		}
        		infoAdapter.remove(loadingItemInfo);
        		infoListLastPos = infoList.size();
        		infoAdapter.notifyDataSetChanged();
        	}
        }
	};
    
	/**
	 * Called from the load-more thread, so the list update is passed to the UI thread through
	 * returnRes.
	 */
	@Override
	public void getItemInfo() {
		super.getItemInfo();
		
		infoList = xmlHandler.infoList;
		runOnUiThread(returnRes);
	}

	/**
	 * The first-visit dialog appears only once: the flag is committed before the dialog is shown,
	 * so later resumes skip it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		SharedPreferences settings = getSharedPreferences("EVDAVEX_PREFS", MODE_PRIVATE);
    	boolean alreadyOpened = settings.getBoolean("COMMENT_PAGE_ALREADY_OPENED", false);
    	
    	if (!alreadyOpened) {
    		SharedPreferences.Editor editor = settings.edit();
    		editor.putBoolean("COMMENT_PAGE_ALREADY_OPENED", true);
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
	
    /**
     * Expanding only makes sense when the short view's last line is cut with an ellipsis. If it is
     * not, the label says there is nothing to expand and the method returns. If the layout is
     * null, the toggle still runs.
     */
    public void topLayoutClicked(View v) {
    	
		View nicknameView = findViewById(R.id.commentPage_nickname);
		View commentView = findViewById(R.id.commentPage_comment);

		String str = ((TextView) nicknameView).getText().toString();
		str.subSequence(str.length() - 3, str.length() - 1);
		
		boolean needCollapse = true;
		
		Layout layout = ((TextView) nicknameView).getLayout();
		
		 if (layout != null){
		        int lines = layout.getLineCount();
		        if(lines > 0) {
		            int ellipsisCount = layout.getEllipsisCount(lines-1);
		            if(ellipsisCount <= 0){
		                needCollapse = false;
		            }
		        }
		    }
		 
		if (!needCollapse) {
			((TextView) this.findViewById(R.id.commentPage_collapse)).setText("(Nothing to Expand...)");
			return;
		}
		
		// Each tap shows one view and hides the other; this needs exactly one of them to be GONE,
		// so if both are visible a tap changes nothing.
		if (nicknameView.getVisibility() == View.GONE) {
			nicknameView.setVisibility(View.VISIBLE);
			commentView.setVisibility(View.GONE);
			((TextView) this.findViewById(R.id.commentPage_collapse)).setText("(Tap to Expand)");
		}
		else if (commentView.getVisibility() == View.GONE) {
			commentView.setVisibility(View.VISIBLE);
			nicknameView.setVisibility(View.GONE);
			((TextView) this.findViewById(R.id.commentPage_collapse)).setText("(Tap to Collapse)");
		}
		
	}
}
