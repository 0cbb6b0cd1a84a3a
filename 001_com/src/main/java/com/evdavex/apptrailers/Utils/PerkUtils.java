package com.evdavex.apptrailers.Utils;

import android.app.Application;

import com.jalsafen.request.auth.AuthAPIRequestController;

/**
 * App-wide helpers of the main version.
 */
public class PerkUtils {

    /** The running application, set first thing in MyApplication.onCreate. */
    public static Application sApplication;

    /**
     * @return True if a signed-in session is stored.
     */
    public static boolean isUserLoggedIn() {
        return sApplication != null
                && AuthAPIRequestController.INSTANCE.getCurrentAuthenticatedSessionDetails(sApplication) != null;
    }
}
