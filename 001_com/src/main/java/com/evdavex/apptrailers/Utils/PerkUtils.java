package com.evdavex.apptrailers.Utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.apsalar.sdk.Apsalar;
import com.evdavex.apptrailers.AppRatingActivity;
import com.evdavex.apptrailers.DobGenderActivity;
import com.evdavex.apptrailers.R;
import com.evdavex.apptrailers.api.PerkAPIController;
import com.evdavex.apptrailers.api.PerkDevice;
import com.evdavex.apptrailers.api.PerkFileManager;
import com.evdavex.apptrailers.api.PerkGeo;
import com.evdavex.apptrailers.api.PerkUser;
import com.flurry.android.FlurryAgent;
import com.jalsafen.referralprogram.aphone.activities.ReferralSdk;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;
import com.jalsafen.request.auth.AuthAPIRequestController;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * App-wide helpers of the main version: the application, the signed-in user, the toolbar, tracking,
 * preferences and the loading indicator.
 */
public class PerkUtils {

    public static final String TAG = "AppTrailers";
    public static boolean m_bIsLog = true;

    /** Set first thing in MyApplication.onCreate. */
    public static Application sApplication;

    /** The last push's "page" value (see MyApplication's push handlers). */
    public static String notification_type = null;

    /** The ad placement of the screen that last asked for an ad; sent with the ad events. */
    public static String m_strCombrePlacementName = "";

    private static WeakReference<Activity> sTopActivity;
    private static SharedPreferences sPreferences;
    private static SharedPreferences.Editor sEditor;
    private static ProgressDialog sLoading;

    public interface GetUserInfoCallback {
        void onGetUserInfo();
    }

    public static Context getAppContext() {
        return sApplication;
    }

    public static void setTopActivity(Activity activity) {
        sTopActivity = new WeakReference<Activity>(activity);
    }

    @Nullable
    private static Activity getTopActivity() {
        return sTopActivity != null ? sTopActivity.get() : null;
    }

    /**
     * Registers this device with the server; the answer is kept under "device_registered".
     */
    public static void registerDevice() {
        PerkAPIController.INSTANCE.registerDevice(getAppContext(), new OnRequestFinishedListener<PerkDevice>() {
            @Override
            public void onSuccess(@NonNull PerkDevice data, @Nullable String message) {
                getSharedPreferencesEditor().putBoolean("device_registered", true).commit();
                if (m_bIsLog)
                    Log.w(TAG, "registerDevice: " + message);
            }

            @Override
            public void onFailure(@NonNull ErrorType errorType, @Nullable PerkResponse<PerkDevice> response) {
                if (m_bIsLog)
                    Log.w(TAG, "registerDevice failed: " + errorType);
            }
        });
    }

    /**
     * Campaign tracking: starts the attribution session.
     */
    public static void initializationTracking(Context context) {
        try {
            Apsalar.startSession(context, "YOUR_APSALAR_KEY", "YOUR_APSALAR_SECRET");
        } catch (Exception e) {
        }
    }

    /**
     * Asks the server for the device's country and keeps it under "geo_country".
     */
    public static void getAdvertisementIDAndGeoCountry() {
        PerkAPIController.INSTANCE.getGeo(getAppContext(), new OnRequestFinishedListener<PerkGeo>() {
            @Override
            public void onSuccess(@NonNull PerkGeo data, @Nullable String message) {
                getSharedPreferencesEditor().putString("geo_country", data.getCountry()).commit();
            }

            @Override
            public void onFailure(@NonNull ErrorType errorType, @Nullable PerkResponse<PerkGeo> response) {
            }
        });
    }

    public static void trackEvent(String event) {
        try {
            FlurryAgent.logEvent(event);
        } catch (Exception e) {
        }
    }

    public static void trackPerkEvent(String event, Map<String, Object> params) {
        try {
            Map<String, String> values = new HashMap<String, String>();
            for (Map.Entry<String, Object> param : params.entrySet()) {
                values.put(param.getKey(), String.valueOf(param.getValue()));
            }
            FlurryAgent.logEvent(event, values);
        } catch (Exception e) {
        }
    }

    public static boolean isUserLoggedIn() {
        return sApplication != null
                && AuthAPIRequestController.INSTANCE.getCurrentAuthenticatedSessionDetails(sApplication) != null;
    }

    /**
     * Fetches the signed-in user, keeps it for PerkFileManager.loadPerkUser(), refreshes the toolbar
     * points and then calls back (callback may be null).
     */
    public static void GetUserInfo(@Nullable final GetUserInfoCallback callback) {
        PerkAPIController.INSTANCE.getPerkUser(getAppContext(), new OnRequestFinishedListener<PerkUser>() {
            @Override
            public void onSuccess(@NonNull PerkUser data, @Nullable String message) {
                PerkFileManager.savePerkUser(data);
                Activity top = getTopActivity();
                if (top != null) {
                    setCurrencyToolbar(top);
                }
                if (callback != null) {
                    callback.onGetUserInfo();
                }
            }

            @Override
            public void onFailure(@NonNull ErrorType errorType, @Nullable PerkResponse<PerkUser> response) {
                showErrorMessageToast(errorType, response != null ? response.getMessage() : "");
            }
        });
    }

    /**
     * Ends the session on this device, forgets the user and clears the toolbar points.
     */
    public static void logoutUser() {
        AuthAPIRequestController.INSTANCE.resetAuthenticationSession(getAppContext());
        PerkFileManager.deletePerkUser();
        ReferralSdk.INSTANCE.setUserInfo(null);
        Activity top = getTopActivity();
        if (top != null) {
            setCurrencyToolbar(top);
        }
    }

    /**
     * Shows the signed-in user's points in the activity's toolbar currency area, if it has one;
     * signed out (or not yet fetched) the area is hidden.
     */
    public static void setCurrencyToolbar(Activity activity) {
        View area = activity.findViewById(R.id.toolbar_currency);
        TextView points = (TextView) activity.findViewById(R.id.toolbar_points);
        if (area == null || points == null) {
            return;
        }
        PerkUser user = isUserLoggedIn() ? PerkFileManager.loadPerkUser() : null;
        if (user != null && user.getUser() != null) {
            points.setText(NumberFormat.getIntegerInstance(Locale.US).format(user.getUser().getAvailablePerkPoints()));
            area.setVisibility(View.VISIBLE);
        } else {
            points.setText("");
            area.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the title in the toolbar's title view (or the action bar title) and shows the Up arrow
     * when bBack is set.
     */
    public static void setTitleToolbar(Activity activity, String title, boolean bBack) {
        TextView titleView = (TextView) activity.findViewById(R.id.toolbar_title);
        if (titleView != null) {
            titleView.setText(title);
        }
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                if (titleView == null) {
                    actionBar.setTitle(title);
                }
                actionBar.setDisplayHomeAsUpEnabled(bBack);
            }
        }
    }

    public static SharedPreferences getSharedPreferences() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getAppContext());
        if (preferences != sPreferences) {
            sPreferences = preferences;
            sEditor = null;
        }
        return preferences;
    }

    /**
     * One editor for every caller, so a put and a later commit reach the same edit.
     */
    public static SharedPreferences.Editor getSharedPreferencesEditor() {
        SharedPreferences preferences = getSharedPreferences();
        if (sEditor == null) {
            sEditor = preferences.edit();
        }
        return sEditor;
    }

    /**
     * This device's id (Android id, else one made once and kept).
     */
    public static String getDeviceID() {
        String id = Settings.Secure.getString(getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = getSharedPreferences().getString("device_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                getSharedPreferencesEditor().putString("device_id", id).commit();
            }
        }
        return id;
    }

    public static void showErrorMessageToast(ErrorType errorType, String message) {
        if (TextUtils.isEmpty(message)) {
            message = errorType == ErrorType.NETWORK_ERROR
                    ? "Please check your internet connection and try again."
                    : "Something went wrong. Please try again.";
        }
        Toast.makeText(getAppContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void startLoading(Activity activity, boolean bCancelable) {
        hideLoading();
        try {
            sLoading = new ProgressDialog(activity);
            sLoading.setMessage("Loading...");
            sLoading.setCancelable(bCancelable);
            sLoading.show();
        } catch (Exception e) {
            sLoading = null;
        }
    }

    public static void hideLoading() {
        try {
            if (sLoading != null && sLoading.isShowing()) {
                sLoading.dismiss();
            }
        } catch (Exception e) {
        }
        sLoading = null;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * The current time as the API's JSON timestamps write it (ISO 8601, UTC).
     */
    public static String getJsonTimestamp() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    // ---- Trivia and the daily quiz (QuestionsActivity, AppRatingActivity) ----

    private static final String KEY_APP_RATING_PROMPT_COUNT = "app_rating_prompt_count";

    /**
     * @return The lowercase hex SHA-1 of the text (UTF-8), as the server makes a question's "correct".
     */
    public static String sha1Hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @return A new random id of 32 hex digits.
     */
    public static String generateRandomString() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * @return How many times the app rating prompt was shown.
     */
    public static int getAppRatingPromptCount() {
        return getSharedPreferences().getInt(KEY_APP_RATING_PROMPT_COUNT, 0);
    }

    /**
     * Counts the app rating prompt and opens it (AppRatingActivity) over the current screen.
     */
    public static void showAppRatingPrompt_before_action() {
        getSharedPreferencesEditor().putInt(KEY_APP_RATING_PROMPT_COUNT, getAppRatingPromptCount() + 1).commit();
        Intent intent = new Intent(getAppContext(), AppRatingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getAppContext().startActivity(intent);
    }

    // region Sign in, sign up, date of birth and gender (LoginActivity, SignupActivity, DobGenderActivity)

    /**
     * The first e-mail address among the device's accounts, or "" when there is none.
     */
    public static String getDefaultEmail(Context context) {
        try {
            for (Account account : AccountManager.get(context).getAccounts()) {
                if (isEmailValid(account.name)) {
                    return account.name;
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The zero-based month of an English "MMM" name ("Jan" gives 0); 0 for anything else.
     */
    public static int getMonth(String month) {
        try {
            Calendar calendar = Calendar.getInstance(Locale.US);
            calendar.setTime(new SimpleDateFormat("MMM", Locale.ENGLISH).parse(month));
            return calendar.get(Calendar.MONTH);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Asks the signed-in user for birthday and gender when the server knows either not.
     */
    public static void checkUserDobAndGenderInfo() {
        PerkUser perkUser = PerkFileManager.loadPerkUser();
        if (!isUserLoggedIn() || perkUser == null || perkUser.getUser() == null) {
            return;
        }
        if (TextUtils.isEmpty(perkUser.getUser().getBirthday()) || TextUtils.isEmpty(perkUser.getUser().getGender())) {
            Intent intent = new Intent(getAppContext(), DobGenderActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getAppContext().startActivity(intent);
        }
    }

    /**
     * Signs the user out when a web page says the session is over, and says so.
     */
    public static void forceLogout(Activity activity) {
        logoutUser();
        Toast.makeText(activity.getApplicationContext(), "You have been logged out.", Toast.LENGTH_SHORT).show();
    }

    // endregion
}
