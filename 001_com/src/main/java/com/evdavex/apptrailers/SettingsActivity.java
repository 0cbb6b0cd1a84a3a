/*
 * Settings screen with a toolbar, a list whose row positions launchScreen maps to pages, a log-out
 * button, and a player-settings view. That view stays hidden until the player SDK reports it has
 * initialised. Like the login chooser, it registers a FinishReceiver for
 * APPTRAILERS.ACTION_FINISH, so a successful Facebook login closes it too.
 */
package com.evdavex.apptrailers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdavex.apptrailers.Utils.PerkUtils;
import com.evdavex.apptrailers.adapters.SettingsAdapter;
import com.jalsafen.nielsenplayer.NielsenPlayerController;
import com.jalsafen.nielsenplayer.nielsen.OnNielsenSDKInitializedListener;
import com.jalsafen.nielsenplayer.view.settings.NielsenSettingsLayout;
import com.jalsafen.webview.PerkPageType;

public class SettingsActivity extends AppCompatActivity {

	/**
	 * Shown only after the SDK initialisation callback fires; until then it is GONE.
	 */
	NielsenSettingsLayout nielsenSetting;
	private ListView settings_list_view;

	private FinishReceiver finishReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DataBindingUtil.setContentView(this, R.layout.activity_settings);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// The built-in title is hidden and the home button is shown as an up arrow, which
		// onOptionsItemSelected handles by finishing.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

        PerkUtils.setTitleToolbar(this, "Settings", true);

		init();

        registerFinishReceiver();


		nielsenSetting = (NielsenSettingsLayout) findViewById(R.id.nielsenSetting);
		// Hidden first so it never appears before the SDK is ready; if initialisation never
		// reports back, it stays hidden.
		nielsenSetting.setVisibility(View.GONE);
		NielsenPlayerController.INSTANCE.initialize(this, "YOUR_NIELSEN_APP_ID", new OnNielsenSDKInitializedListener() {
			@Override
			public void onNielsenSDKInitialized() {
				nielsenSetting.setVisibility(View.VISIBLE);
			}
		});
	}



    /**
     * Binds the list to SettingsAdapter and wires the row clicks and the log-out button;
     * launchScreen relies on the adapter's row order.
     */
    private void init() {
        settings_list_view = (ListView) findViewById(R.id.settings_list_view);
		settings_list_view.setAdapter(new SettingsAdapter(this));

		TextView log_out_btn = (TextView) findViewById(R.id.settings_log_out);
		log_out_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Log.w("PerkSession", "15");  // PerkSession Log
				// Logs the user out, then closes the screen.
				PerkUtils.logoutUser();
                finish();
			}
		});
		
		settings_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				launchScreen(position);
			}
		});
    }
    
	/**
	 * Maps a row position to a destination: 0 is the profile page, 2 terms, 3 privacy, 4 feedback,
	 * 5 this app's store listing. Positions 1 and 6 and up match no case and do nothing. Example:
	 * row 3 starts WebviewActivity with the "url" and "title" extras for the privacy page.
	 */
	private void launchScreen(int pos) {
		switch (pos) {
		case 0:
			// The page type is set as a static before WebViewPerkActivity starts, the same way the
			// login chooser opens its terms page.
			WebViewPerkActivity.sPageType = PerkPageType.PROFILE;
        	startActivity(new Intent(getApplicationContext(), WebViewPerkActivity.class));
			break;
		             
		case 2: {
                    Intent intent = new Intent(getApplicationContext(), WebviewActivity.class);
                    intent.putExtra("url", "https://jalsafen.com/terms");
                    intent.putExtra("title", "Terms of Use");
                    startActivity(intent);}
			break;
			
		case 3:
            {
                Intent intent = new Intent(getApplicationContext(), WebviewActivity.class);
                intent.putExtra("url", "https://jalsafen.com/privacy");
                intent.putExtra("title", "Privacy Policy");
                startActivity(intent);
            }
			break;

		case 4: {
                    Intent intent = new Intent(getApplicationContext(), WebviewActivity.class);
                    intent.putExtra("url", "http://support.jalsafen.com/anonymous_requests/new");
                    intent.putExtra("title", "Send Feedback");
                    startActivity(intent);}
			break;
			
		// Uses this app's own package name; if no store app can open the link, a toast is shown.
		case 5:
			try {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
			} catch (android.content.ActivityNotFoundException e) {
				Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            // Up navigation finishes the screen instead of going to a parent activity.
            return false;
        default:
            return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterFinishReceiver();
	}

	private void registerFinishReceiver() {
		try {
			// Unregisters first so a repeated call leaves at most one receiver; failures are
			// swallowed.
			unregisterFinishReceiver();
			finishReceiver = new FinishReceiver();
			registerReceiver(finishReceiver, new IntentFilter("APPTRAILERS.ACTION_FINISH"));
		} catch (Exception e) { }
	}

	private void unregisterFinishReceiver() {
		try {
			if (finishReceiver != null) {
				unregisterReceiver(finishReceiver);
				finishReceiver = null;
			}
		} catch (Exception e) { }
	}

	/**
	 * Same finish handling as the login chooser, so one broadcast closes both screens.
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
