package com.jalsafen.referralprogram.aphone.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.content.ContextCompat;

import com.jalsafen.referralprogram.aphone.R;
import com.jalsafen.referralprogram.aphone.models.tierModel.Tiers;
import com.jalsafen.referralprogram.aphone.models.userModel.UserInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The referral program's shared state: the host app's look and the user's referral details and tiers
 * as last fetched. The screens attach the application context.
 */
public class ReferralSdk {

    public static final ReferralSdk INSTANCE = new ReferralSdk();

    /** Format of the server's dates, e.g. 2026-12-15T10:00:00+0000. */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    private Context mAppContext;
    private UserInfo mUserInfo;
    private List<Tiers> mTiersList;

    private ReferralSdk() {
    }

    void attach(Context context) {
        mAppContext = context.getApplicationContext();
    }

    public int getPrimaryColor() {
        return ContextCompat.getColor(mAppContext, R.color.referral_primary);
    }

    public int getScreenOrientation() {
        return mAppContext != null ? mAppContext.getResources().getConfiguration().orientation
                : Configuration.ORIENTATION_PORTRAIT;
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public List<Tiers> getTiersList() {
        return mTiersList;
    }

    void setTiersList(List<Tiers> tiersList) {
        mTiersList = tiersList;
    }

    /**
     * @return Whole days from the date to now; Long.MAX_VALUE when the date is missing or unreadable.
     */
    public long getDifferenceBetweenTwoDates(String date) {
        if (date == null) {
            return Long.MAX_VALUE;
        }
        try {
            Date then = new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date);
            return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - then.getTime());
        } catch (ParseException e) {
            return Long.MAX_VALUE;
        }
    }
}
