package com.evdavex.apptrailers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The older version's user: the account kept in the EVDAVEX_PREFS preferences (USERNAME, PASSWORD,
 * EMAIL, as the account screens write them) and the level, points and progress the server last sent.
 */
public class EvdaVexUser {
    private static final String PREFS = "EVDAVEX_PREFS";

    private static Context context;
    private static String username = "";
    private static String email = "";
    private static String password = "";
    private static boolean loggedIn = false;
    private static int level = 1;
    private static int points = 0;
    private static int levelProgress = 0;

    /** Reads the stored account; a stored email and password log the user in. */
    public static void fetchUser(Context ctx) {
        context = ctx.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        username = prefs.getString("USERNAME", "");
        email = prefs.getString("EMAIL", "");
        password = prefs.getString("PASSWORD", "");
        loggedIn = email.length() > 0 && password.length() > 0;
    }

    public static void saveAccountInfo(Context ctx) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("USERNAME", username)
                .putString("PASSWORD", password).putString("EMAIL", email).commit();
    }

    /** 0: no account, 1: logged in, 2: account known but not logged in. */
    public static int getState() {
        if (loggedIn) {
            return 1;
        }
        return email.length() > 0 || username.length() > 0 ? 2 : 0;
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static void login() {
        loggedIn = true;
    }

    /** Forgets the password, here and in the preferences; the account stays known. */
    public static void logout() {
        loggedIn = false;
        password = "";
        if (context != null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove("PASSWORD").commit();
        }
    }

    static synchronized void setProgress(int newLevel, int newPoints, int progress) {
        level = newLevel;
        points = newPoints;
        levelProgress = progress;
    }

    public static int getLevel() {
        return level;
    }

    public static int getPoints() {
        return points;
    }

    public static int getLevelProgress() {
        return levelProgress;
    }

    public static String getUsername() {
        return username;
    }

    public static void setUsername(String s) {
        username = s == null ? "" : s;
    }

    public static String getEmail() {
        return email;
    }

    public static void setEmail(String s) {
        email = s == null ? "" : s;
    }

    public static String getPassword() {
        return password;
    }

    public static void setPassword(String s) {
        password = s == null ? "" : s;
    }
}
