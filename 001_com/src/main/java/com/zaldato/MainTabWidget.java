/*
 * Hosts the three-tab main screen (Videos, History, Redeem) under a header that shows the user's
 * level, points and level progress. onCreate registers the activity in AppTrailers.mainTabs and
 * builds the dialogs, tabs and header. It also publishes the header views through static fields,
 * so headerHandler can update them from a Message carrying one to three strings. onResume
 * initialises shared helpers, shows the update dialog when AppTrailers.versionChanged is set, and
 * fetches points on a background thread. If the static leveled flag is then set, it shows the
 * level-up dialog.
 */
package com.zaldato;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.evdavex.apptrailers.EvdaVexAPI;
import com.evdavex.apptrailers.EvdaVexUser;
import com.evdavex.apptrailers.AppTrailers;
import com.evdavex.apptrailers.ExtVideoHelper;
import com.evdavex.apptrailers.Global;
import com.evdavex.apptrailers.R;
import com.pritavo.SettingsActivity;
import com.lanrarex.HttpHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MainTabWidget extends TabActivity
{
	/**
	 * These static header views are assigned only in onCreate, and headerHandler dereferences
	 * them, so messages to it need onCreate to have run first.
	 */
	public static TextView pointsText;
	public static TextView levelText;
	public static ProgressBar levelBar;
	public static int currentTopImage = 0;
	/**
	 * Set to 4 when a tab with id "tab4" is selected and to 1 for any other id. Only tab1 to tab3
	 * are added here.
	 */
	public int curTab = 1;
	/**
	 * Read by onResume's background thread after points are fetched. The level-up dialog's OK
	 * button clears it under Global.lock.
	 */
	public static boolean leveled = false;
	public static Context context;
	public static HeaderHandler messageHeaderHandler;

	public AlertDialog levelUpDialog;
	
	public AlertDialog engagementDialog;

	public AlertDialog newVersionDialog;

	public static Handler headerHandler = new Handler()
	{

		public void handleMessage(Message m)
		{
			// The message's obj must be a String[]. Its length picks how many header fields are
			// updated.
			String[] strs = (String[]) m.obj;
			// An empty array, or one longer than three, changes nothing.
			if (strs.length > 0)
			{
				switch (strs.length)
				{
				case 1:
					// set level
					levelText.setText(strs[0]);
					break;
				case 2:
					// set level and points
					levelText.setText(strs[0]);
					pointsText.setText(strs[1]);

					break;
				// Example: {"Level 3  ", "120  ", "45"} sets the level text, the points text and a
				// bar progress of 45. strs[2] must parse as an int or a NumberFormatException is
				// thrown.
				case 3:
					// set level and points and bar
					levelText.setText(strs[0]);
					pointsText.setText(strs[1]);
					levelBar.setProgress(Integer.parseInt(strs[2]));

					break;
				}
			}
		}

	};
	
	ProgressDialog dialog;

	// Shows the level up dialog if it is not already showing
	public Handler levelUpHandler = new Handler()
	{
		@Override
		public void handleMessage(Message m)
		{
			try
			{
				// levelUpDialog is built in setUpDialogs during onCreate. A BadTokenException,
				// raised when the window is gone, is swallowed along with any other exception.
				if (!levelUpDialog.isShowing())
				{
					levelUpDialog.show();
				}
			}
			catch (WindowManager.BadTokenException e)
			{
			}
			catch (Exception e)
			{
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// init
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main2);
		AppTrailers.mainTabs = this;

		// The static context holds the application context, which outlives this activity.
		context = getApplicationContext();

		// Manually sets the orientation to portrait
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The dialogs must exist before onResume, which can show both the update and level-up
		// dialogs.
		setUpDialogs();

		// Set custom header ImageView to other consumer
		View hv = findViewById(R.id.mainTab_header);
		if (hv == null)
		{
			EvdaVexAPI.logD(AppTrailers.LOGTAG, "header message is null");
		}
		else
		{
			// A Handler created here binds to the main thread's looper, so HeaderHandler always
			// changes the image on the UI thread.
			messageHeaderHandler = new HeaderHandler(
					(ImageView) hv.findViewById(R.id.messageHeader));
			EvdaVexAPI.logD(AppTrailers.LOGTAG, "header message is NOT null");
		}

		Resources res = getResources(); // Resource object to get Drawables
		TabHost tabHost = getTabHost(); // The activity TabHost
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				if (tabId.equalsIgnoreCase("tab4"))
				{
					curTab = 4;
				}
				else
				{
					curTab = 1;
				}
			}
		});
		TabHost.TabSpec spec; // Resusable TabSpec for each tab
		Intent intent; // Reusable Intent for each tab

		// Hide the tab widget's bottom strips
		TabWidget tw = tabHost.getTabWidget();

		// Older TabWidget classes keep the strip drawables in private fields. When those fields
		// are missing, the private setStripEnabled(false) is tried instead. Any other failure is
		// ignored and the default strips stay.
		try
		{
			Field mBottomLeftStrip = tw.getClass().getDeclaredField(
					"mBottomLeftStrip");
			Field mBottomRightStrip = tw.getClass().getDeclaredField(
					"mBottomRightStrip");

			if (!mBottomLeftStrip.isAccessible())
			{
				mBottomLeftStrip.setAccessible(true);
			}
			if (!mBottomRightStrip.isAccessible())
			{
				mBottomRightStrip.setAccessible(true);
			}

			mBottomLeftStrip.set(tw, this.getResources().getDrawable(
					R.drawable.blank));
			mBottomRightStrip.set(tw, this.getResources().getDrawable(
					R.drawable.blank));

		}
		catch (NoSuchFieldException e)
		{

			try
			{
				Method stripEnabled = tw.getClass().getDeclaredMethod(
						"setStripEnabled", Boolean.TYPE);

				stripEnabled.invoke(tw, false);

			}
			catch (Exception e1)
			{

				e1.printStackTrace();
			}

		}
		catch (Exception e)
		{
		}

		// Create an Intent to launch an Activity for the tab (to be reused)
		intent = new Intent().setClass(this, AppsTab.class);

		tabHost.setBackgroundResource(R.drawable.blueblackgradientfull);
		// Initialize a TabSpec for each tab and add it to the TabHost
		spec = tabHost
				.newTabSpec("tab1")
				.setIndicator("Videos",
						res.getDrawable(R.drawable.offers_tabnav2x))
				.setContent(intent);
		// Tabs take indices in the order they are added, so Videos is index 0, which is what
		// setCurrentTab(0) selects.
		tabHost.addTab(spec);

		// Do the same for the other tabs
		intent = new Intent().setClass(this, HistoryTab.class);
		spec = tabHost
				.newTabSpec("tab2")
				.setIndicator("History",
						res.getDrawable(R.drawable.history_tabnav2x))
				.setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, RedeemTab.class);
		spec = tabHost
				.newTabSpec("tab3")
				.setIndicator("Redeem",
						res.getDrawable(R.drawable.redeem_tabnav2x))
				.setContent(intent);
		tabHost.addTab(spec);

		tabHost.setCurrentTab(0);

		// This runs after every tab has been added, because setTabColor walks the widget's
		// existing children.
		setTabColor(tabHost);

		// Level Bar things
		View v = findViewById(R.id.mainTab_header);
		levelText = (TextView) v.findViewById(R.id.header_level);
		pointsText = (TextView) v.findViewById(R.id.header_points);
		levelBar = (ProgressBar) v.findViewById(R.id.header_progressBar);

		// The trailing spaces pad the text away from the neighbouring header views.
		levelText.setText("Level " + EvdaVexUser.getLevel() + "  ");
		pointsText.setText(EvdaVexUser.getPoints() + "  ");
		levelBar.setProgress(EvdaVexUser.getLevelProgress());

	}

	@Override
	protected void onDestroy()
	{

		super.onDestroy();
	}

	public void setUpDialogs()
	{
		levelUpDialog = new AlertDialog.Builder(this).create();
		levelUpDialog.setTitle("You Leveled Up!");

		levelUpDialog
				.setMessage("You just leveled up and received bonus points for it!\n\nKeep trying out apps and earn more points!");
		levelUpDialog.setIcon(null);
		levelUpDialog.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				synchronized (Global.lock)
				{
					MainTabWidget.leveled = false;
				}
				levelUpDialog.dismiss();
			}
		});

		this.newVersionDialog = new AlertDialog.Builder(this).create();
		newVersionDialog.setTitle("New Trailerly Update!");

		newVersionDialog
				.setMessage("An update to our Trailerly is available, please continue to the Android Market and update our app!");
		newVersionDialog.setIcon(null);
		newVersionDialog.setButton("Update",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri
								.parse("market://details?id=com.evdavex.apptrailers"));

						startActivity(intent);
						Global.activitySwitch = true;
					}
				});
		
		this.engagementDialog = new AlertDialog.Builder(this).create();
		engagementDialog.setTitle("Achievement!");

		
		engagementDialog.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				engagementDialog.dismiss();
			}
		});

	}

	
	@Override
	public void onStop()
	{
		super.onStop();
		EvdaVexAPI.logD(AppTrailers.LOGTAG, "mtw on stop called");
		ExtVideoHelper.didInit = false;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Global.init runs only while Global.imageCache is still null, for example on the first
		// resume.
		if (Global.imageCache == null)
		{
			Global.init(this.getApplicationContext());
		}

		if (AppTrailers.versionChanged)
		{
			this.newVersionDialog.show();
		}

		HttpHelper.initialize(this);

		// Fetch points off the UI thread
		(new Thread(new Runnable() {
			
			@Override
			public void run()
			{
				// Runs off the UI thread. The leveled flag is checked only after getPoints
				// returns.
				EvdaVexAPI.getPoints(MainTabWidget.this);
				if (leveled)
				{
					// Dialogs must be shown on the UI thread, so this is posted back from the
					// worker thread.
					MainTabWidget.this.runOnUiThread(new Runnable() {
						public void run()
						{
							// isFinishing guards against showing a dialog on an activity that is
							// closing, which would fail with a bad window token.
							if (!isFinishing() && !levelUpDialog.isShowing())
								levelUpDialog.show();
						}
					});
		
				}
			}
		})).start();

	}

	public class HeaderHandler extends Handler
	{
		ImageView view;

		public HeaderHandler(ImageView iv)
		{
			this.view = iv;
		}

		@Override
		public void handleMessage(Message msg)
		{
			// msg.what must be a drawable resource id. An unknown id makes getResourceEntryName
			// throw Resources.NotFoundException before the image is set.
			EvdaVexAPI.logD(AppTrailers.LOGTAG, "Using Resource:"
					+ getResources().getResourceEntryName(msg.what));
			this.view.setImageResource(msg.what);
		}
	}

	public void setTabColor(TabHost tabhost)
	{
		// Gives every tab indicator the tabselector background. The child count is read on each
		// pass, so it covers every tab present when this is called.
		for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++)
		{
			tabhost.getTabWidget()
					.getChildAt(i)
					.setBackgroundDrawable(
							getResources().getDrawable(
									R.drawable.tabselector));
		}

	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
			// options_menu defines sort items that this screen hides every time the menu is
			// prepared.
			MenuItem liked = menu.findItem(R.id.options_sortFeedLiked);
			MenuItem dates = menu.findItem(R.id.options_sortFeedDate);

			dates.setVisible(false);
			liked.setVisible(false);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.options_settingsAndMore:
			// Sets Global.activitySwitch before leaving for another activity, as the update
			// dialog's button also does.
			Global.activitySwitch = true;
			Intent i = new Intent();
			i.setClass(this, SettingsActivity.class);
			// Request code 0 is not checked anywhere, because onActivityResult only defers to the
			// superclass.
			startActivityForResult(i, 0);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
