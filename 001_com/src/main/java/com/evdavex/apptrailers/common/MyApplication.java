/*
 * Application subclass that starts the app's global services in onCreate and tracks activities for
 * the rest of the process. onCreate first hands this instance to PerkUtils and the request library
 * and switches to the DEV environment on non-production builds. It then starts crash reporting,
 * fonts, device registration, a background device-info fetch, Facebook, the OneSignal push
 * handlers, campaign tracking, an app_open event, the lifecycle callbacks and Flurry, in that
 * order. The push handlers and lifecycle callbacks share state through static PerkUtils fields,
 * notably notification_type and the top activity.
 */
package com.evdavex.apptrailers.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.util.Base64;
import android.util.Log;

import com.evdavex.apptrailers.BuildConfig;
import com.evdavex.apptrailers.MainActivity;
import com.evdavex.apptrailers.Utils.AppConstants;
import com.evdavex.apptrailers.Utils.PerkUtils;
import com.evdavex.apptrailers.helper.FontCache;
import com.apsalar.sdk.Apsalar;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.jalsafen.request.APIRequestFacade;
import com.jalsafen.request.auth.SecretKeys;
import com.jalsafen.request.auth.SecretKeysRequester;
import com.jalsafen.request.util.DeviceInfoUtil;
import com.jalsafen.request.util.EnvironmentUtil;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.security.MessageDigest;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements SecretKeysRequester, whose getSecretKeys below returns the keys compiled into
 * BuildConfig.
 */
public class MyApplication extends Application implements SecretKeysRequester {

    @Override
    public void onCreate() {
        super.onCreate();
        // Set ahead of every other PerkUtils call in this method, so the static field is already
        // filled when those calls run.
        PerkUtils.sApplication = this;
        // The request library signs every request with this context.
        APIRequestFacade.INSTANCE.setApplicationContext(this);
        // Runs before the PerkUtils calls below, so anything they send through the request library
        // on a non-production build already targets DEV.
        if (!AppConstants.bIsProd) {
            EnvironmentUtil.INSTANCE.switchEnvironment(this,
                    EnvironmentUtil.Environment.DEV);
        }

        // Started before the rest of setup, so the later steps run with crash reporting already
        // installed.
        Fabric.with(this, new Crashlytics());
        // Fonts are registered before any activity is created, because bindings such as
        // ActivityAppratingBindingImpl look them up by alias through Bindings.setFont.
        addFonts();
        PerkUtils.registerDevice();
        // Collect device info on a background thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Lower thread priority
                android.os.Process
                        .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                DeviceInfoUtil.INSTANCE.getDeviceInfo(MyApplication.this);
            }
        }).start();
        // The SDK must be initialised before activateApp on the next line logs the activation.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        Log.w("Push PN", "startInit");

        // The received handler only records the payload's page value in
        // PerkUtils.notification_type, while the opened handler maps it to a deep link and opens
        // MainActivity. In-focus pushes show as system notifications, and the device unsubscribes
        // when the user turns notifications off.
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new OneSignal.NotificationOpenedHandler() {
                    @Override
                    public void notificationOpened(OSNotificationOpenResult result) {
                        try {
                            Log.w("Push PN", "NotificationOpenedHandler");
                            JSONObject additionalData = result.notification.payload.additionalData;
                            if (additionalData != null) {
                                // optString with a null fallback yields null when the payload has
                                // no page key, and that null skips the launch below.
                                PerkUtils.notification_type = additionalData.optString("page", null);
                                Log.w("Push PN", "OneSignalReceiver ->" + PerkUtils.notification_type);
                                if (PerkUtils.notification_type != null) {
                                    // Show main screen when open notification and while app close.
                                    Intent myintent = new Intent(getApplicationContext(), MainActivity.class);

                                    PerkUtils.notification_type = PerkUtils.notification_type.trim();
                                    if (PerkUtils.notification_type.equalsIgnoreCase("9")) {
                                        myintent.putExtra("notificationType", "apptrailers://myreferralteam");
                                    } else if (PerkUtils.notification_type.equalsIgnoreCase("8")) {
                                        myintent.putExtra("notificationType", "apptrailers://invitefriends");
                                    } else if (PerkUtils.notification_type.equalsIgnoreCase("7")) {
                                        myintent.putExtra("notificationType", "apptrailers://rateus");
                                    } else if (PerkUtils.notification_type.equalsIgnoreCase("6")) {
                                        myintent.putExtra("notificationType", "apptrailers://fblike");
                                    } else if (PerkUtils.notification_type.equalsIgnoreCase("5")) {
                                        myintent.putExtra("notificationType", "apptrailers://getperkapps");
                                    } else if (PerkUtils.notification_type.equalsIgnoreCase("4")) {
                                        myintent.putExtra("notificationType", "apptrailers://spendperkpoints");
                                    } else if (PerkUtils.notification_type.equalsIgnoreCase("3")) {
                                        myintent.putExtra("notificationType", "apptrailers://recentwinners");
                                    } else if (PerkUtils.notification_type.equalsIgnoreCase("2")) {
                                        myintent.putExtra("notificationType", "apptrailers://prizes");
                                    } else if (PerkUtils.notification_type.equalsIgnoreCase("1")) {
                                    }
                                    // NEW_TASK is needed because startActivity is called on the
                                    // application context rather than on an Activity; CLEAR_TOP
                                    // and SINGLE_TOP reuse an existing MainActivity instead of
                                    // stacking a new copy.
                                    myintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    getApplicationContext().startActivity(myintent);
                                    // Reset after the launch so this push's page value does not
                                    // stay in the shared static field.
                                    PerkUtils.notification_type = null;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }).setNotificationReceivedHandler(new OneSignal.NotificationReceivedHandler() {

            @Override
            public void notificationReceived(OSNotification notification) {
                try {
                    Log.w("Push PN", "NotificationReceivedHandler");
                    JSONObject additionalData = notification.payload.additionalData;
                    if (additionalData != null) {
                        // Only records the value and opens no screen; a payload without a page key
                        // sets the field to null.
                        PerkUtils.notification_type
                                = additionalData.optString("page", null);
                    }
                } catch (Exception e) {
                }
            }
        }).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).unsubscribeWhenNotificationsAreDisabled(true)
                .init();
        Log.w("Push PN", "startInit 1");

        // Campaign tracking
        PerkUtils.initializationTracking(getApplicationContext());
        PerkUtils.getAdvertisementIDAndGeoCountry();

        // Sent once per process start, since Application.onCreate runs once for each application
        // process.
        PerkUtils.trackEvent("app_open");

        // The top activity is set on creation and again on every resume, so returning to an
        // earlier activity also updates it.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                try {
                    // Runs whenever any activity is destroyed, not only the last one.
                    Apsalar.unregisterApsalarReceiver();
                } catch (Exception e) {

                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                PerkUtils.setTopActivity(activity);
                PerkUtils.setCurrencyToolbar(activity);
                try {
                    // Tags crash reports with the simple class name of the most recently resumed
                    // activity.
                    Crashlytics.setString("topActivity", activity.getClass().getSimpleName());
                } catch (Exception e) {

                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                PerkUtils.setTopActivity(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }
        });

        try {
            // Flurry is set up last with logging enabled; an exception here is caught, so the
            // earlier setup steps are already done and unaffected.
            new FlurryAgent.Builder().withLogEnabled(true).build(this, "YOUR_FLURRY_API_KEY");
        } catch (Exception e) {

        }

    }

    /**
     * Maps each alias that binding code passes to Bindings.setFont to a font file name; the
     * aliases must match exactly, such as "StagSansRound-Bold" in ActivityAppratingBindingImpl.
     */
    private void addFonts() {
        FontCache.getInstance().addFont("StagSansRound-SemiBold", "Stag Sans Round-Semibold.otf");
        FontCache.getInstance().addFont("StagSansRound-Bold", "Stag Sans Round-Bold.otf");
        FontCache.getInstance().addFont("StagSansRound-Book", "Stag Sans Round-Book.otf");
        FontCache.getInstance().addFont("StagSansRound-Light", "Stag Sans Round-Light.otf");
        FontCache.getInstance().addFont("StagSansRound-Medium", "Stag Sans Round-Medium.otf");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // load during startup.
        MultiDex.install(this);
    }

    @NonNull
    @Override
    public SecretKeys getSecretKeys() {

        // Returns keys fixed at build time in BuildConfig; nothing is fetched at runtime.
        return BuildConfig.secretKeys;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // The platform calls onTerminate only in emulated process environments, so on real devices
        // this session end does not run.
        Apsalar.endSession();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Runs finalizers, requests garbage collection through two entry points, then deletes the
     * cache directory; the collection calls are requests the runtime may ignore.
     */
    public void freeMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
        trimCache();
    }

    /**
     * Removes the whole cache directory, the directory itself included; any exception is dropped,
     * so callers never see a failure.
     */
    public void trimCache() {
        try {
            File dir = getCacheDir();
            if (dir != null && dir.isDirectory())
                deleteDir(dir);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Deletes depth first: cache/a/b.txt is removed before cache/a, and cache/a before cache. It
     * stops and returns false at the first child that cannot be deleted. For a plain file it only
     * deletes that file.
     */
    public boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
                if (!deleteDir(new File(dir, children[i])))
                    return false;
        }

        return dir.delete();
    }

    // --------------------------------------------------------------------------------------------

    @SuppressWarnings("unused")
    private ActivityManager.RunningAppProcessInfo getProcessInfo() {
        // Finds this process's entry by comparing each running process's pid with myPid; if none
        // matches, it returns a new empty info object rather than null.
        ActivityManager am = (ActivityManager) getApplicationContext()
                .getSystemService(ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo myProcess : runningProcesses) {
            if (myProcess.pid == android.os.Process.myPid())
                return myProcess;
        }

        return new ActivityManager.RunningAppProcessInfo();
    }

    // --------------------------------------------------------------------------------------------

    private void printKeyHash() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.evdavex.apptrailers", PackageManager.GET_SIGNATURES);

            // Logs one Base64 line for each signing certificate: the SHA digest of that
            // certificate's bytes.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(),
                        Base64.DEFAULT));
            }

        } catch (Exception e) {
            Log.e("KeyHash:", e.toString());
        }
    }

}
