package com.evdavex.apptrailers;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.lanrarex.HttpHelper;
import com.zaldato.MainTabWidget;

/**
 * Calls of the older version's server (plain text answers): check-in, the sequence number for
 * signed postbacks, and the user's level, points and progress. Blocking: call off the main thread.
 */
public class EvdaVexAPI {
    private static final String BASE = "https://m.service.example/xml/";

    public static int seqNum = 0;
    private static boolean fetching = false;

    /** Tells the server the device started; sets AppTrailers.versionChanged when it knows a newer version. */
    public static ARError checkIn(Context context) {
        int version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            version = 0;
        }
        String answer = HttpHelper.httpGet(BASE + "check_in.php?uuid=" + EvdaVexSDK.getUUID(context)
                + "&version=" + version + "&platform=android");
        if (answer.equals(HttpHelper.NET_ERROR)) {
            return ARError.NETWORK_ERROR;
        }
        try {
            AppTrailers.versionChanged = Integer.parseInt(answer) > version;
        } catch (NumberFormatException e) {
            logD(AppTrailers.LOGTAG, "check in answer: " + answer);
            return ARError.NUMBER_FORMAT;
        }
        return ARError.NO_ERROR;
    }

    /** Fetches the next sequence number into seqNum (kept as it was on failure). */
    public static void getSeq(Context context) {
        String answer = HttpHelper.httpGet(BASE + "get_seq.php?uuid=" + EvdaVexSDK.getUUID(context));
        try {
            seqNum = Integer.parseInt(answer);
        } catch (NumberFormatException e) {
            logD(AppTrailers.LOGTAG, "seq answer: " + answer);
        }
    }

    /** Refreshes the points unless a refresh is already running. */
    public static void getPoints(Context context) {
        synchronized (EvdaVexAPI.class) {
            if (fetching) {
                return;
            }
            fetching = true;
        }
        try {
            forceGetPoints(context);
        } finally {
            synchronized (EvdaVexAPI.class) {
                fetching = false;
            }
        }
    }

    /**
     * Fetches "level|points|progress|leveled", keeps them in EvdaVexUser, shows them in the tab
     * screen's header and raises MainTabWidget.leveled when the server reports a level-up.
     */
    public static void forceGetPoints(Context context) {
        String answer = HttpHelper.httpGet(BASE + "get_points.php?uuid=" + EvdaVexSDK.getUUID(context));
        String[] parts = answer.split("\\|");
        int level, points, progress;
        try {
            level = Integer.parseInt(parts[0]);
            points = Integer.parseInt(parts[1]);
            progress = Integer.parseInt(parts[2]);
        } catch (RuntimeException e) {
            logD(AppTrailers.LOGTAG, "points answer: " + answer);
            return;
        }
        EvdaVexUser.setProgress(level, points, progress);
        if (parts.length > 3 && parts[3].equals("1")) {
            synchronized (Global.lock) {
                MainTabWidget.leveled = true;
            }
        }
        // The header exists once the tab screen was created.
        if (AppTrailers.mainTabs != null) {
            Message m = Message.obtain();
            m.obj = new String[] {"Level " + level + "  ", points + "  ", String.valueOf(progress)};
            MainTabWidget.headerHandler.sendMessage(m);
        }
    }

    public static void logD(String tag, String msg) {
        Log.d(tag, msg);
    }
}
