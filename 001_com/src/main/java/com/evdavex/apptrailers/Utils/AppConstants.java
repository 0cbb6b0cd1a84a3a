package com.evdavex.apptrailers.Utils;

/**
 * App-wide switches.
 */
public class AppConstants {

    /**
     * Production build: when false, MyApplication switches the request library to the DEV hosts.
     */
    public static boolean bIsProd = true;

    /**
     * Set by the sign-up screen so that the login chooser, when shown next, opens in login mode.
     */
    public static boolean loignMode = false;
}
