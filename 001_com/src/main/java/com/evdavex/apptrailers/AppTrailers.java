/*
 * Runs the launch activity. onCreate rejects devices whose identifier fails a value check, sets up
 * the shared Drawer, Global and HttpHelper state, records whether the device is offline, and
 * schedules a repeating broadcast to NotificationUpdateReceiver. onResume then acts on the flags
 * onCreate set: it shows the network dialog when offline, or otherwise checks in through
 * EvdaVexAPI on a background thread. A successful check-in opens MainTabWidget and finishes this
 * activity. Failures are reported on the UI thread through a toast or the network dialog.
 */
package com.evdavex.apptrailers;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.pritavo.Drawer;
import com.lanrarex.HttpHelper;
import com.zaldato.MainTabWidget;
import com.belrivio.NotificationUpdateReceiver;

/*
 * This is the main class that the home screen runs, it performs a number of
 * tasks in background and foreground before displaying anything.  The two most
 * important parts are:
 * -Check the UUID is supported, if not: give error
 * -Run checkIn(), upon which it runs the MainTabWidget
 * 
 * It also handles communicating with the server to let us know the user has logged in.
 */
public class AppTrailers extends Activity implements View.OnTouchListener {
    public static String LOGTAG = "APPTRAILERS";
    /**
     * Static, so it outlives this activity instance. onCreate clears it only when the device is
     * online, and while it is set onResume finishes the activity instead of checking in.
     */
    public static boolean doFinish = false;
    public static boolean versionChanged = false;

    /**
     * Set in onCreate when no connection is found. onResume, which runs after onCreate, reads it
     * to decide whether to show the network dialog.
     */
    private boolean networkError = false;
    /**
     * Set when the identifier check fails. onResume then returns at once, because the early return
     * in onCreate skipped all helper setup.
     */
    private boolean deviceNotSupported = false;

    public static MainTabWidget mainTabs = null;
    public static String pendingReviewStr;
    /**
     * Holds the most recently created instance, assigned in onCreate before any check.
     */
    private static Activity context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // only support portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        context = this;

        EvdaVexSDK.initialize(this);
        // Rejects a null identifier, the literal "na" in any letter case, or one of five
        // characters or fewer; for example "ab123" (length 5) fails. The return skips Drawer,
        // Global and HttpHelper setup and the alarm.
        if (EvdaVexSDK.UUID == null
                || EvdaVexSDK.UUID.equalsIgnoreCase("na") || EvdaVexSDK.UUID.length() <= 5) {
            AlertDialog deviceNotSupportedDialog = getDeviceNotSupportedDialog();
            deviceNotSupportedDialog.show();
            deviceNotSupported = true;
            return;
        }
        Drawer.init();
        Global.init(this);
        HttpHelper.initialize(this);
        // if no internet detect it and set flag so the dialogue will throw up OnResume().
        if (!HttpHelper.isOnline()) {
            networkError = true;
        } else {
            // fetchUser runs and doFinish is cleared only when online; when offline, onResume
            // shows the network dialog instead.
            EvdaVexUser.fetchUser(this);
            doFinish = false;
        }

        // Set repeating intent to fire off in 60s, then every 15 minutes.
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, NotificationUpdateReceiver.class);
        // Request code 0 with an identical intent yields the same PendingIntent on each launch, so
        // the alarm is replaced rather than stacked. FLAG_IMMUTABLE supplies the mutability flag
        // that newer Android versions require.
        PendingIntent pintent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // RTC does not wake the device, and inexact repeating lets the system shift delivery, so
        // the 60 s delay and 15 min interval are approximate.
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + 60000L, AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                pintent);
        PackageManager pm = getPackageManager();
        ComponentName compName = new ComponentName(this, NotificationUpdateReceiver.class);
        // Enables the receiver component at runtime; DONT_KILL_APP keeps the app's process running
        // while the state changes.
        pm.setComponentEnabledSetting(compName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

    }

    /**
     * Builds a new dialog on each call. Its only button dismisses it and finishes the activity. It
     * is shown from onResume, either directly or, after a failed check-in, from the worker thread
     * via runOnUiThread.
     */
    public AlertDialog getNetworkErrorDialog() {
        AlertDialog networkErrorDialog = new AlertDialog.Builder(AppTrailers.this).create();
        networkErrorDialog.setTitle("No Internet Connection.");
        networkErrorDialog
                .setMessage("AppTrailers requires an internet connection to work, please make sure you are connected and try re-launching the app.");
        networkErrorDialog.setIcon(null);
        networkErrorDialog.setButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogIface, int i) {
                networkErrorDialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        });
        return networkErrorDialog;
    }

    /**
     * Same shape as the network dialog. It is shown from onCreate when the identifier check fails,
     * and pressing OK closes the activity.
     */
    public AlertDialog getDeviceNotSupportedDialog() {
        AlertDialog deviceNotSupportedDialog = new AlertDialog.Builder(AppTrailers.this).create();
        deviceNotSupportedDialog.setTitle("Device not supported!");
        deviceNotSupportedDialog
        .setMessage("Sorry, but it seems like your device is not currently supported by EvdaVex."
                + " If you feel like you have reached this by error, or would like to help enhance your user experience,"
                + " please email us at help@rewardsapp.example. Thank You.");
        deviceNotSupportedDialog.setIcon(null);
        deviceNotSupportedDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogIface, int i) {
                deviceNotSupportedDialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        });
        return deviceNotSupportedDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (deviceNotSupported) {
            return;
        }
        if (networkError) {
            getNetworkErrorDialog().show();
        } else {
            // Check-in does network work, so it runs on a new thread; anything that touches the UI
            // goes back through runOnUiThread.
            if (!doFinish) {
                new Thread(new Runnable() {
                    public void run() {
                        ARError checkInResult = EvdaVexAPI.checkIn(AppTrailers.this);
                        // On success the tabs activity starts and this one finishes, so it is
                        // removed from the back stack.
                        if (checkInResult.isNoError()) {
                            Intent it = new Intent();
                            it.setClass(AppTrailers.this, MainTabWidget.class);
                            startActivity(it);
                            finish();
                        } else {
                            // The error is matched by its string form. Any other failure that is
                            // not a network error gets no message, and the activity stays on its
                            // layout.
                            if(checkInResult.toString().equals("NumberFormatException")){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(AppTrailers.this, "Device error, please exit and open again",
                                                Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else if (checkInResult.isNetworkError()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getNetworkErrorDialog().show();
                                    }
                                });
                            }
                        }
                        // register seq num
                        EvdaVexAPI.getSeq(AppTrailers.this);
                    }
                }).start();
            } else {
                // While doFinish is set, the activity closes without checking in.
                finish();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
