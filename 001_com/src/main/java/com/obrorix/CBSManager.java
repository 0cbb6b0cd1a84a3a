/*
 * Static coordinator for a commercial-break ad SDK. initSDK stores the API key, gathers device and
 * location data, calls the init API, fetches the ad waterfall and pre-requests an ad from each
 * cached entry's SDK wrapper, starts a service, and after three seconds begins the score loop.
 * Availability queries fetch the waterfall again and report through static callbacks. A hidden
 * WebView loads a score page whose reportScore call saves the score to preferences, and a score
 * below 1 then forces the placement to "score0". All state is static and shared: m_cbsActivity
 * must be set (loadCommercialBreakSDKUserData does so) before anything that needs the application
 * context, and most failures are caught and ignored.
 */
package com.obrorix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obrorix.adsdks.admarvel.PerkAdMarvelPreAd;
import com.obrorix.adsdks.aerserv.PerkAerservPreAd;
import com.obrorix.adsdks.ima.PerkIMAPreAd;
import com.obrorix.adsdks.ironsource.PerkIronsourcePreAd;
import com.obrorix.adsdks.spotx.PerkSpotXPreAd;
import com.obrorix.adsdks.tremor.PerkTremorPreAd;
import com.obrorix.adsdks.yume.YuMeInterface;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CBSManager {
    /**
     * Name of the file in app-private storage that holds the serialized user data.
     */
    static final String fileNameCommercialBreakSDKUserData = "CommercialBreakSDKUserData";
    /**
     * Static callback slots; each is checked for null before use, so a result for an unset
     * callback is dropped without error.
     */
    static CommercialBreakSDKInitCallback m_callbackInit;
    static CommercialBreakSDKAvailableCallback m_callbackAvailable;
    static CommercialBreakSDKAdCachedCallback m_callbackAdCached;
    static CommercialBreakSDKVideoCallback m_callbackVideo;
    static CommercialBreakSDKAdEventsCallback m_callbackAdEvents;
    static CommercialBreakSDKAdBlockCallback m_callbackAdBlock;
    /**
     * Once true it stays true for the process: cbsLog sets it from a preference, and nothing here
     * sets it back to false.
     */
    static boolean m_bIsDebugEnabled = false;
    static boolean m_bIsAdblockerEnabled = false;
    /**
     * The single WebView the score loop keeps; loadScore destroys the previous one before building
     * a new one, and touches it only on the main looper.
     */
    static WebView m_webView;
    static CommercialBreakSDKAdCallback m_callbackAd;
    /**
     * Lazily created default preferences; see getSharedPreferencesCombre.
     */
    private static SharedPreferences mSettings;
    /**
     * In-memory copy of the user data; once it is set, the file is not read again.
     */
    private static CommercialBreakSDKUserData sCommercialBreakSDKUserData;
    private static String TAG = CBSManager.class.getName();

    // Internal Ad SDK Params
    public static String sStrAerservAppID;
    public static String sStrIronSourceInitKey;

    public static Activity mTopActivity;
    /**
     * Must be set before getCBSApplicationContext runs, or that call throws NullPointerException;
     * loadCommercialBreakSDKUserData assigns it.
     */
    public static Activity m_cbsActivity;

    /**
     * Returns the application context rather than the activity, so the preferences, files and
     * WebView built from it are not tied to that activity's lifetime.
     */
    public static Context getCBSApplicationContext() {
        return m_cbsActivity.getApplicationContext();
    }

    /**
     * Any entry with cache off counts as available at once, as does any unrecognised SDK name. The
     * flag is local to the callback, so a cached check running at the same time cannot change it.
     */
    static void isCommercialBreakAvailable() {
        // Entries are tried in the order the waterfall returns them, and the first that qualifies
        // ends the loop with true; an empty list, or an exception before any match, reports false.
        CBSWebService.callAPIForWaterfall(new CBSWebService.WaterfallCallback() {
            @Override
            public void onFinished(ArrayList<CBSWaterfallData> adSdks) {
                boolean bAdSDKCount = false;
                try {
                    for (int i = 0; i < adSdks.size(); i++) {
                        final CBSWaterfallData adSdk = adSdks.get(i);
                        String strName = adSdk.name;
                        if ((adSdk.cache == false)) {
                            bAdSDKCount = true;
                            break;
                        } else if (strName.contains("aerserv")) {
                            PerkAerservPreAd currentAerServAd = PerkAerservPreAd.sharedManager(strName);
                            if (currentAerServAd.isAdAvailable()) {
                                bAdSDKCount = true;
                                break;
                            }
                        } else if (strName.equalsIgnoreCase("tremor")) {
                            if (PerkTremorPreAd.isAdAvailable()) {
                                bAdSDKCount = true;
                                break;
                            }
                        } else if (strName.equalsIgnoreCase("ironsource")) {
                            if (PerkIronsourcePreAd.sharedManager().isAdAvailable()) {
                                bAdSDKCount = true;
                                break;
                            }
                        } else if (strName.equalsIgnoreCase("adcolony")) {
                            if (PerkAdMarvelPreAd.sharedManager().isAdAvailable()) {
                                bAdSDKCount = true;
                                break;
                            }
                        } else if (strName.equalsIgnoreCase("yume")) {
                            if (YuMeInterface.getYuMeInterface().sdkIsAdAvailable()) {
                                bAdSDKCount = true;
                                break;
                            }
                        } else if (strName.equalsIgnoreCase("spotx")) {
                            if (PerkSpotXPreAd.isAdAvailable()) {
                                bAdSDKCount = true;
                                break;
                            }
                        } else if (strName.equalsIgnoreCase("ima")) {
                            if (PerkIMAPreAd.isAdAvailable()) {
                                bAdSDKCount = true;
                                break;
                            }
                        } else {
                            bAdSDKCount = true;
                            break;
                        }
                    }
                } catch (Exception e) {
                }

                // The result is reported even after an exception, so a failed check still reaches
                // the caller as false rather than as no answer.
                if (m_callbackAvailable != null) {
                    m_callbackAvailable.onCommercialBreakSDKIsAvailable(bAdSDKCount);
                }
            }
        });
    }

    /**
     * Unlike the availability check, entries with cache off are skipped, so only ads pre-requested
     * by callAPIForWaterfall count; an unknown cached name stops the search, and the result is
     * then false because any earlier match would already have left the loop.
     */
    static void isCommercialBreakAdCached() {
        CBSWebService.callAPIForWaterfall(new CBSWebService.WaterfallCallback() {
            @Override
            public void onFinished(ArrayList<CBSWaterfallData> adSdks) {
                boolean bAdSDKCount = false;
                try {
                    for (int i = 0; i < adSdks.size(); i++) {
                        final CBSWaterfallData adSdk = adSdks.get(i);
                        String strName = adSdk.name;
                        if ((adSdk.cache == true)) {
                            if (strName.contains("aerserv")) {
                                PerkAerservPreAd currentAerServAd = PerkAerservPreAd.sharedManager(strName);
                                if (currentAerServAd.isAdAvailable()) {
                                    bAdSDKCount = true;
                                    break;
                                }
                            } else if (strName.equalsIgnoreCase("tremor")) {
                                if (PerkTremorPreAd.isAdAvailable()) {
                                    bAdSDKCount = true;
                                    break;
                                }
                            } else if (strName.equalsIgnoreCase("ironsource")) {
                                if (PerkIronsourcePreAd.sharedManager().isAdAvailable()) {
                                    bAdSDKCount = true;
                                    break;
                                }
                            } else if (strName.equalsIgnoreCase("adcolony")) {
                                if (PerkAdMarvelPreAd.sharedManager().isAdAvailable()) {
                                    bAdSDKCount = true;
                                    break;
                                }
                            } else if (strName.equalsIgnoreCase("yume")) {
                                if (YuMeInterface.getYuMeInterface().sdkIsAdAvailable()) {
                                    bAdSDKCount = true;
                                    break;
                                }
                            } else if (strName.equalsIgnoreCase("spotx")) {
                                if (PerkSpotXPreAd.isAdAvailable()) {
                                    bAdSDKCount = true;
                                    break;
                                }
                            } else if (strName.equalsIgnoreCase("ima")) {
                                if (PerkIMAPreAd.isAdAvailable()) {
                                    bAdSDKCount = true;
                                    break;
                                }
                            } else {
                                // an unknown cached SDK ends the search
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                }

                if (m_callbackAdCached != null) {
                    m_callbackAdCached.onCommercialBreakSDKIsAdCached(bAdSDKCount);
                }
            }
        });
    }

    /**
     * Needs m_cbsActivity set, since the first step already uses the application context. Device
     * info, location and the service start are each wrapped on their own, so a failure in one does
     * not stop the steps after it.
     */
    static void initSDK(String strAPIKey) {
        CBSWebService.setAPIKey(getCBSApplicationContext(), strAPIKey);

        try {
            CBSWebService.setDeviceInfo();
        } catch (Exception e) {
        }

        try {
            LocationUtils.sharedManager().startUpdates();
        } catch (Exception e) {

        }

        CBSWebService.callAPIForInitSDK();

        // Begins pre-requesting ads for the cached waterfall entries straight away, before the
        // availability checks are made.
        callAPIForWaterfall();

        try {
            Foreground.get(m_cbsActivity.getApplication());
            // The service is started from m_cbsActivity, so it is bound to whichever activity was
            // recorded last.
            Intent intent = new Intent(m_cbsActivity, CBSService.class);
            m_cbsActivity.startService(intent);
        } catch (Exception e) {

        }

        try {
            // new Handler() binds to the calling thread's Looper, so initSDK must run on a thread
            // with one, such as the main thread; otherwise the constructor throws, the catch
            // swallows it and the score loop never starts.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    loadScore();
                }
            }, 3000);
        } catch (Exception e) {
        }
    }

    /**
     * A null or empty name means "default". Sending the current name does nothing; a new name is
     * stored and, when an API key is already saved, the waterfall is fetched again so the cached
     * ads follow the new placement.
     */
    static void updatePlacement(String placementName) {
        try {
            if (placementName == null || placementName.isEmpty()) {
                placementName = "default";
            }

            // The comparison uses the effective placement, so with a stored score of 0
            // getPlacementName returns "score0": updatePlacement("default") then never matches,
            // and each call stores "default" again and fetches a new waterfall.
            if (getPlacementName().equalsIgnoreCase(placementName) == true) {
                return;
            }
        } catch (Exception ed) {
        }

        try {
            // The name is stored before the key check, so it is kept even when no key exists yet
            // and no fetch happens.
            setPlacementName(placementName);

            String strAPIKey = CBSWebService.getAPIKey(getCBSApplicationContext());

            // check if strAPIKey exists
            if (strAPIKey == null || strAPIKey.isEmpty() == true) {
                return;
            }

            callAPIForWaterfall();
        } catch (Exception ex) {
        }
    }

    /**
     * Each entry with cache on passes its identifier and request URL to the matching SDK wrapper
     * so that an ad is pre-loaded; entries with cache off and unknown names are not requested
     * here. Ironsource also receives the entry's pass value, and YuMe is initialised with the data
     * instead of given a request.
     */
    private static void callAPIForWaterfall() {
        cbsLog(TAG, "Utils callAPIForWaterfall");
        CBSWebService.callAPIForWaterfall(new CBSWebService.WaterfallCallback() {
            public void onFinished(ArrayList<CBSWaterfallData> adSdks) {
                // The try wraps the whole loop, so an exception from one wrapper stops the
                // requests for every entry after it.
                try {
                    for (int i = 0; i < adSdks.size(); i++) {
                        final CBSWaterfallData adSdk = adSdks.get(i);
                        String strName = adSdk.name;
                        boolean bCache = adSdk.cache;
                        String strIdentifier = adSdk.identifier;
                        String strRequestString = adSdk.url;
                        int pass = adSdk.pass;
                        cbsLog(TAG, "///////// Utils callAPIForWaterfall ->" + strName + "<->" + strIdentifier + "<->"
                                + strRequestString + "<->" + pass);

                        if (bCache == true) {
                            if (strName.contains("aerserv")) {
                                PerkAerservPreAd currentAerServAd = PerkAerservPreAd.sharedManager(strName);
                                currentAerServAd.requestAd(strIdentifier, strRequestString);
                            } else if (strName.equalsIgnoreCase("tremor")) {
                                PerkTremorPreAd.requestAd(strIdentifier, strRequestString);
                            } else if (strName.equalsIgnoreCase("ironsource")) {
                                PerkIronsourcePreAd.sharedManager().requestAd(strIdentifier, strRequestString, pass);
                            } else if (strName.equalsIgnoreCase("adcolony")) {
                                PerkAdMarvelPreAd.sharedManager().requestAd(strIdentifier, strRequestString);
                            } else if (strName.equalsIgnoreCase("yume")) {
                                YuMeInterface.getYuMeInterface().initYuMeSDK(strIdentifier, strRequestString, false);
                            } else if (strName.equalsIgnoreCase("spotx")) {
                                PerkSpotXPreAd.requestAd(strIdentifier, strRequestString);
                            } else if (strName.equalsIgnoreCase("ima")) {
                                PerkIMAPreAd.requestAd(strIdentifier, strRequestString);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Forwards the event to the ad-events callback; it is dropped when none is set.
     */
    public static void trackEvent(String strEventName, Map<String, Object> strEventDetails) {
        if (m_callbackAdEvents != null) {
            m_callbackAdEvents.onCommercialBreakSDKAdEvent(strEventName, strEventDetails);
        }
    }

    /**
     * Output is on when the flag is set or when the preference holds "true" in any case, as
     * Boolean.valueOf reads it; the preference is checked on every call until it turns the flag
     * on. If preferences cannot be read, for example while m_cbsActivity is null, the check is
     * skipped and the flag decides alone. Each enabled message goes both to logcat under tag CBS
     * and to CBSWebService.dummyAPICall.
     */
    public static void cbsLog(String fromString, String logString) {
        try {
            if (m_bIsDebugEnabled == false) {
                SharedPreferences sharedPreferences = CBSManager.getSharedPreferencesCombre();
                String strDevModeDebug = sharedPreferences.getString("combre_dev_mode_debug", "false");
                Boolean bDebugEnabled = Boolean.valueOf(strDevModeDebug);
                if (bDebugEnabled == true) {
                    m_bIsDebugEnabled = true;
                }
            }
        } catch (Exception e) {
        }

        if (m_bIsDebugEnabled == true) {
            logString = fromString + "->" + logString;
            Log.w("CBS", logString);
            CBSWebService.dummyAPICall(logString);
        }
    }

    /**
     * Copies age, gender, zip and date of birth from ud onto the stored record, keeping its other
     * fields such as location, and then saves it.
     */
    public static void updateUserData(CommercialBreakSDKUserData ud) {
        try {
            CommercialBreakSDKUserData sUserData = loadCommercialBreakSDKUserData(m_cbsActivity);
            sUserData.userAge = ud.userAge;
            sUserData.userGender = ud.userGender;
            sUserData.userZip = ud.userZip;
            sUserData.userDOB = ud.userDOB;

            // Age is derived only when none was given (below 1) and a date of birth in "yyyy-MM-dd
            // HH:mm:ss" form is present; a date that does not parse leaves the age as given.
            if (sUserData.userAge < 1) {
                if (sUserData.userDOB != null && sUserData.userDOB.length() > 0) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date dateSpecified = sdf.parse(sUserData.userDOB);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(dateSpecified);
                        int day = calendar.get(Calendar.DAY_OF_MONTH);
                        int second = calendar.get(Calendar.SECOND);
                        // Calendar.MONTH is zero-based, and getAge passes it back to Calendar.set,
                        // which uses the same base, so no adjustment is needed.
                        int month = calendar.get(Calendar.MONTH);
                        int year = calendar.get(Calendar.YEAR);

                        sUserData.userAge = getAge(year, month, day);
                    } catch (Exception e) {
                    }
                }
            }

            saveCommercialBreakSDKUserData(sUserData);
        } catch (Exception e) {
        }
    }

    /**
     * Takes the difference in years and subtracts one when today's day of the year is earlier than
     * the birth day's. Example: born on day 200 of a year, checked 30 years later on day 150,
     * gives 30 - 1 = 29. A birth date in the future gives a negative age.
     */
    private static Integer getAge(int year, int month, int day) {
        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();

        dob.set(year, month, day);

        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

        if (today.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }

        return new Integer(age);
    }

    /**
     * Writes with Java serialization to app-private storage, replacing the earlier file; a null
     * record does nothing. A failed write is swallowed and the in-memory copy is updated anyway,
     * so this session sees the new data even when the disk does not.
     */
    private static void saveCommercialBreakSDKUserData(CommercialBreakSDKUserData sUserData) {
        if (sUserData == null) {
            return;
        }

        try (FileOutputStream fos = getCBSApplicationContext().openFileOutput(fileNameCommercialBreakSDKUserData,
                Context.MODE_PRIVATE);
             ObjectOutputStream os = new ObjectOutputStream(fos)) {
            os.writeObject(sUserData);
        } catch (Exception e) {
        }

        try {
            sCommercialBreakSDKUserData = sUserData;
        } catch (Exception e) {
        }
    }

    /**
     * Also records activity as m_cbsActivity, which every context-based method here depends on.
     * The file is read only while there is no in-memory copy, and a missing or unreadable file
     * falls back to a new default record.
     */
    public static CommercialBreakSDKUserData loadCommercialBreakSDKUserData(Activity activity) {
        try {
            m_cbsActivity = activity;
            if (sCommercialBreakSDKUserData == null) {
                try (FileInputStream fis = getCBSApplicationContext().openFileInput(fileNameCommercialBreakSDKUserData);
                     ObjectInputStream is = new ObjectInputStream(fis)) {
                    sCommercialBreakSDKUserData = (CommercialBreakSDKUserData) is.readObject();
                } catch (Exception e) {
                }
            }

            if (sCommercialBreakSDKUserData == null) {
                sCommercialBreakSDKUserData = new CommercialBreakSDKUserData(m_cbsActivity);
            }

            // Location is refreshed on every call from preference strings, defaulting to 0.0; a
            // malformed latitude throws, the outer catch swallows it, and longitude is then left
            // as it was.
            Double latitude = Double.valueOf(CBSManager.getSharedPreferencesCombre().getString("currentLat", "0.0"));
            sCommercialBreakSDKUserData.userLatitude = Double.valueOf(latitude);
            Double longitude = Double.valueOf(CBSManager.getSharedPreferencesCombre().getString("currentLon", "0.0"));
            sCommercialBreakSDKUserData.userLongitude = Double.valueOf(longitude);
        } catch (Exception e) {
        }

        return sCommercialBreakSDKUserData;
    }

    /**
     * Returns early when the last reported score is less than a week old (604800 seconds); for
     * example, three days gives 259200 seconds. A missing time (0) or a failed read goes straight
     * to the load. A stored time later than now gives negative seconds and also returns early.
     */
    private static void loadScore() {
        try {
            cbsLog(TAG, "loadScore");

            cbsLog(TAG, "loadScore0");
            long scoreTime = getSharedPreferencesCombre().getLong("CommercialBreakSDKScoreTime", 0);
            cbsLog(TAG, "loadScore00");

            if (scoreTime > 0) {
                cbsLog(TAG, "loadScore1");
                long currentTime = System.currentTimeMillis();
                cbsLog(TAG, "loadScoreTime->" + scoreTime + " currentTime->" + currentTime);

                long difference = currentTime - scoreTime;
                int seconds = (int) (difference / 1000);
                cbsLog(TAG, "API seconds->" + seconds);

                // the score is reloaded at most once a week
                if (seconds < (60 * 60 * 24 * 7)) {
                    cbsLog(TAG, "loadScore2");
                    return;
                }
            }
        } catch (Exception ee) {
            cbsLog(TAG, "loadScore3");
        }

        // WebView must be created and used on the main thread, so the work is posted to the main
        // looper and runs later, not during this call.
        new Handler(getCBSApplicationContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    cbsLog(TAG, "loadScore4");
                    // The previous page is blanked and the old view destroyed before a new one is
                    // built.
                    if (m_webView != null) {
                        cbsLog(TAG, "loadScore4_01");
                        m_webView.loadUrl("about:blank");
                        m_webView.destroy();
                        m_webView = null;
                        cbsLog(TAG, "loadScore4_02");
                    }

                    cbsLog(TAG, "loadScore4_03");
                    m_webView = new WebView(getCBSApplicationContext());
                    cbsLog(TAG, "loadScore4_1");
                    JavaScriptInterface obInterface = new JavaScriptInterface();
                    cbsLog(TAG, "loadScore4_2");
                    // JavaScript is enabled and the interface registered under "jsInterface" so
                    // the score page can call reportScore.
                    m_webView.getSettings().setJavaScriptEnabled(true);

                    cbsLog(TAG, "loadScore4_3");
                    m_webView.addJavascriptInterface(obInterface, "jsInterface");

                    cbsLog(TAG, "loadScore5->" + CBSWebService.kScoreURL);

                    m_webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // Each navigation is loaded in the same hidden view, so redirects stay
                            // inside it.
                            view.loadUrl(url);
                            return false;
                        }

                        @Override
                        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                            super.onReceivedSslError(view, handler, error);
                            // Any certificate error cancels the load, so no score is reported from
                            // that page and the retry posted below tries again later.
                            handler.cancel();
                        }
                    });

                    m_webView.loadUrl(CBSWebService.kScoreURL);
                    cbsLog(TAG, "loadScore6");
                } catch (Exception e) {
                    // Returning here skips the retry, so after a failure the score loop stops
                    // until initSDK runs again.
                    cbsLog(TAG, "loadScore7->" + e.toString());
                    return;
                }

                try {
                    // This runs on the main looper, so the handler binds to it. The loop repeats
                    // every 30 seconds until reportScore writes a timestamp, and the one-week
                    // check then stops it.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            loadScore();
                        }
                    }, 30000);
                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * A stored score below 1 overrides any placement with "score0", while a missing score reads as
     * 1000 and keeps the set name. For example, score 0 gives "score0" and score 5 gives
     * placementName.
     */
    static String getPlacementName() {
        int score = getSharedPreferencesCombre().getInt("CommercialBreakSDKScore", 1000);

        if (score < 1) {
            return "score0";
        }

        return placementName;
    }

    private static void setPlacementName(String setPlacement) {
        placementName = setPlacement;
    }

    /**
     * Starts as "default" and changes only through updatePlacement.
     */
    static private String placementName = "default";

    /**
     * Appends the API key, the effective placement and the SDK version, so stored values are kept
     * apart by all three; a missing key adds "null" to the string, and a score falling below 1
     * moves lookups to the "score0" keys.
     */
    public static String getSharedPreferencesKeyByVersion(String strKey) {
        return strKey + CBSWebService.getAPIKey(getCBSApplicationContext()) + getPlacementName() +
                CBSWebService.commercial_break_sdk_version;
    }

    public static SharedPreferences getSharedPreferencesCombre() {
        // Created on the first call, which therefore needs m_cbsActivity set; later calls reuse
        // the same instance.
        if (mSettings == null) {
            mSettings = PreferenceManager.getDefaultSharedPreferences(getCBSApplicationContext());
        }

        return mSettings;
    }

    public static class JavaScriptInterface {
        @JavascriptInterface
        public void reportScore(int score) {
            cbsLog(TAG, "score->" + score);
            try {
                SharedPreferences sharedPreferences = CBSManager.getSharedPreferencesCombre();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Score and time are committed one after the other, so the timestamp that stops
                // loadScore's retries is written only after the score itself.
                editor.putInt("CommercialBreakSDKScore", score).commit();
                cbsLog(TAG, "CommercialBreakSDKScore->" + score);
                editor.putLong("CommercialBreakSDKScoreTime", System.currentTimeMillis()).commit();
            } catch (Exception e) {
            }

            // The "traffic" event carries the score and is sent even if saving it failed.
            Map<String, Object> map = new HashMap<>();
            map.put("score", score);
            trackEvent("traffic", map);
        }
    }
}
