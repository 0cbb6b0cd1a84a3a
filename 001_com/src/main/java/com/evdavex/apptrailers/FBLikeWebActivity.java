/*
 * Shows a mobile Facebook page in a web fragment and, at the same time, clears any Facebook
 * session and starts a fresh login in a web view; a successful login loads the page again.
 * onCreate runs the steps in order: register receivers, load the page, start the login. The login
 * result comes back through onActivityResult into callbackManager, which then calls the login
 * callback. Local broadcasts for log-out or page-closed, or a system-wide finish broadcast, end
 * the activity, and onDestroy unregisters the receivers it still holds.
 */
package com.evdavex.apptrailers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import com.evdavex.apptrailers.Utils.PerkUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.jalsafen.webview.PerkWebViewController;

import java.util.Arrays;

public class FBLikeWebActivity extends AppCompatActivity {
    /**
     * Kept in a field so onDestroy can unregister the same instance from LocalBroadcastManager.
     */
    PerkWebPageBroadcastsReceiver broadcastReceiver;
    private FinishReceiver finishReceiver;
    /**
     * Assigned in loginFacebook; onActivityResult uses it to deliver the login result to the
     * callback registered there.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        Toolbar mToolBar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Receivers go first, so a page-closed or log-out broadcast sent while the page or the
        // login is starting already reaches this activity.
        registerBroadcastReceiver();
        PerkUtils.setTitleToolbar(this,"Like Us on Facebook",true);
        // The page loads before the login, so it shows at once; a successful login calls
        // loadFBWebPage again, which replaces it.
        loadFBWebPage();
        loginFacebook();
    }

    private void loginFacebook(){
        try {
            // Logging out first means the login below starts without any earlier Facebook session.
            if (LoginManager.getInstance() != null) {
                LoginManager.getInstance().logOut();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        try {
            callbackManager = CallbackManager.Factory.create();

            LoginManager loginManager = LoginManager.getInstance();
            // WEB_VIEW_ONLY runs the login dialog in a web view rather than handing off to another
            // app.
            loginManager.setLoginBehavior(LoginBehavior.WEB_VIEW_ONLY);
            loginManager.registerCallback(callbackManager, null);
            loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    loadFBWebPage();
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(FacebookException exception) {
                }
            });
            // Starts the login asynchronously; its result comes back through onActivityResult
            // below.
            loginManager.logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results reach callbackManager, so other result codes never trigger the
        // login callback's onCancel or onError.
        if (resultCode == RESULT_OK) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * Every call swaps in a new web fragment under the same tag; one replacing a page pushes a
     * back-stack entry, so after a login back first returns to the earlier page instance.
     */
    void loadFBWebPage(){
        String showUrl = "https://m.facebook.com/GetPerk";

        // create fragment
        Fragment fragment = PerkWebViewController.INSTANCE.getPerkWebPageFragment(this, showUrl, null);
        // add fragment to container view
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.activity_spend_points, fragment, "com_jalsafen_web_view_perkwebview");
            // The lookup runs before the commit, so on the first load no tagged fragment exists
            // yet and no back-stack entry is added; a later reload finds the earlier page and
            // records it.
            if (getSupportFragmentManager().findFragmentByTag("com_jalsafen_web_view_perkwebview") != null) {
                ft.addToBackStack("com_jalsafen_web_view_perkwebview");
            }
            // Lets a reload from the login callback commit even after the activity's state has
            // been saved, where commit() would throw.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            // do nothing
        }
    }
    private void registerBroadcastReceiver() {
        broadcastReceiver = new PerkWebPageBroadcastsReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalsafen.action.LOG_OUT");
        intentFilter.addAction("com.jalsafen.action.POINTS_UPDATED");
        intentFilter.addAction(
                "com.jalsafen.action.PERK_WEB_PAGE_CLOSED");
        // Only broadcasts sent through LocalBroadcastManager in this process reach this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
        registerFinishReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (broadcastReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        unregisterFinishReceiver();
    }

    /**
     * Reacts to the web view's local broadcasts: a log-out forces an app-wide logout and closes
     * the screen, a closed page just closes it, and a points update changes nothing here.
     */
    public class PerkWebPageBroadcastsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            switch (action) {
                case "com.jalsafen.action.POINTS_UPDATED":
                    long mPoints = 0L;
                    if (intent.hasExtra("com.jalsafen.key.POINTS")) {
                        mPoints = intent.getLongExtra("com.jalsafen.key.POINTS", 0L);
                    }
                    break;
                case "com.jalsafen.action.LOG_OUT":
                    Log.w("PerkSession", "16");
                    // Logs out of the app before finishing, so the screen underneath does not keep
                    // a dead session.
                    PerkUtils.forceLogout(FBLikeWebActivity.this);
                    FBLikeWebActivity.this.finish();
                    break;
                case "com.jalsafen.action.PERK_WEB_PAGE_CLOSED":
                    // The receiver unregisters itself first, so no further web-page broadcasts
                    // reach an activity that is already finishing.
                    LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(this);
                    FBLikeWebActivity.this.finish();
                    break;
                default:break;
            }
        }
    }

    /**
     * Registered with Context.registerReceiver, not LocalBroadcastManager, so any sender of the
     * finish action can close this screen.
     */
    private final class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "APPTRAILERS.ACTION_FINISH")) {
                FBLikeWebActivity.this.finish();
            }
        }
    }


    private void registerFinishReceiver() {
        try {
            // Clearing any earlier instance first means repeated calls never leave a second
            // FinishReceiver registered.
            unregisterFinishReceiver();
            finishReceiver = new FinishReceiver();
            registerReceiver(finishReceiver, new IntentFilter(
                    "APPTRAILERS.ACTION_FINISH"));
        } catch (Exception ex) {
        }
    }

    private void unregisterFinishReceiver() {
        try {
            // Nulling the field after unregistering turns a second call, as from onDestroy, into a
            // no-op; errors are swallowed.
            if (finishReceiver != null) {
                unregisterReceiver(finishReceiver);
                finishReceiver = null;
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button closes the screen directly instead of navigating to a parent
                // activity.
                finish();
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
