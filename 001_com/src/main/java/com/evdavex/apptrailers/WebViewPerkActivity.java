package com.evdavex.apptrailers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.evdavex.apptrailers.Utils.PerkUtils;
import com.jalsafen.request.auth.AuthAPIRequestController;
import com.jalsafen.webview.PerkPageType;
import com.jalsafen.webview.PerkWebViewController;

/**
 * Hosts a Perk web page fragment of the type in sPageType and closes itself on log-out, on page
 * close, or on the app-wide finish broadcast.
 */
public class WebViewPerkActivity
        extends AppCompatActivity
{
    /**
     * Registered through LocalBroadcastManager, so it receives only broadcasts sent within this
     * app's process.
     */
    public class PerkWebPageBroadcastsReceiver
            extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;

            switch (action) {
                case "com.jalsafen.action.LOG_OUT":
                    PerkUtils.logoutUser();
                    finish();
                    break;

                case "com.jalsafen.action.POINTS_UPDATED":
                    if (intent.hasExtra("com.jalsafen.key.POINTS")) {
                        long points = intent.getLongExtra("com.jalsafen.key.POINTS", 0);
                    }
                    break;

                case "com.jalsafen.action.PERK_WEB_PAGE_CLOSED":
                    // The receiver unregisters itself here; the later unregister in onDestroy is
                    // wrapped in a try.
                    LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(this);
                    finish();
                    break;
            }
        }
    }

    private FinishReceiver finishReceiver;

    /**
     * Static, so a value set once is kept for later instances in the same process; it is filled
     * with REDEMPTION_POINTS only while still null.
     */
    static PerkPageType sPageType;

    PerkWebPageBroadcastsReceiver broadcastReceiver;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DataBindingUtil.setContentView(this, R.layout.activity_webviewperk);

        try {
            if(sPageType==null){
                sPageType = PerkPageType.REDEMPTION_POINTS;
            }
        }catch (Exception e){}

        registerBroadcastReceiver();


        // Pass the user's access token when a user is logged in; otherwise an empty token.
        String accessToken = "";
        // A logged-out user gets an empty token.
        if(PerkUtils.isUserLoggedIn()){
            accessToken = AuthAPIRequestController.INSTANCE.getCurrentAuthenticatedSessionDetails(this).getAccessToken();
        }
        // Create a fragment by using PerkWebViewController.
        final Fragment fragment = PerkWebViewController.INSTANCE.getPerkWebPageFragment(this, sPageType, accessToken, null, null );

        // Add the fragment on top or embedded on the layout.
        FragmentTransaction transaction  = null;
        try
        {
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.activity_spend_points, fragment, "com_jalsafen_web_view_perkwebview" );
            if (getSupportFragmentManager().findFragmentByTag("com_jalsafen_web_view_perkwebview") != null) {
                transaction.addToBackStack( "com_jalsafen_web_view_perkwebview" );
            }
            // Commits even after state has been saved instead of throwing. Only a page replacing
            // another goes on the back stack, so Back on the page closes the screen.
            transaction.commitAllowingStateLoss();
        }
        catch (Exception e){
        }
    }

    /**
     * This receiver is used to listen for local broadcasts: log out, points updated
     * and web page closed.
     */
    private void registerBroadcastReceiver() {
        // Create a broadcast receiver and register it to get notified when a user logs out
        broadcastReceiver = new PerkWebPageBroadcastsReceiver();

        // Register to receive messages.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalsafen.action.LOG_OUT");
        intentFilter.addAction("com.jalsafen.action.POINTS_UPDATED");
        intentFilter.addAction("com.jalsafen.action.PERK_WEB_PAGE_CLOSED");

        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);

        // The finish receiver goes through the Context's registerReceiver, not the local manager,
        // so onDestroy has to unregister each one separately.
        registerFinishReceiver();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (broadcastReceiver != null) {
            try
            {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            }
            catch (Exception e){e.printStackTrace();}
        }

        unregisterFinishReceiver();
    }

    /**
     * Register the FinishReceiver to receive ACTION_FINISH broadcasts.
     */
    private void registerFinishReceiver() {
        try {
            // If an instance of the receiver was already registered,
            // unregister it and prepare for a new registration.
            unregisterFinishReceiver();

            // Create a new FinishReceiver and an IntentFilter with the correct action.
            // Register the receiver.
            finishReceiver = new FinishReceiver();
            this.registerReceiver(finishReceiver, new IntentFilter("APPTRAILERS.ACTION_FINISH"));
        } catch (Exception ex) {
            // IGNORE
        }
    }

    /**
     * Unregister the FinishReceiver if it already has been registered.
     */
    private void unregisterFinishReceiver() {
        try {
            if (finishReceiver != null) {
                unregisterReceiver(finishReceiver);
                finishReceiver = null;
            }
        } catch (Exception ex) {
            // IGNORE
        }
    }

    /**
     * A BroadcastReceiver to receive the ACTION_FINISH intent. This will cause the current
     * Activity to finish itself.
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
