package com.lanrarex;

import android.app.Activity;

import com.evdavex.apptrailers.EvdaVexUser;

/** Twitter is not signed in to here: the invite goes through Twitter's web page for posting. */
public class TwitterHelper {
    public static String GOTO_URL = null;

    /** The page where the user posts the invite (the user signs in there). */
    public static String authenticate(Activity activity) {
        return "https://twitter.com/intent/tweet?text=" + URLUTF8Encoder.encode("Check out AppTrailers and get points"
                + " for gift cards watching videos! Use my bonus code '" + EvdaVexUser.getUsername()
                + "' for extra points. http://links.example/app");
    }
}
