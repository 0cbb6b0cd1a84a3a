/*
 * Builds email intents for three fixed messages and starts each one at once through the given
 * Context. All three use ACTION_SEND with the same type and the new-task flag; they differ in
 * subject, in body text and in whether a support recipient is filled in.
 */
package com.lanrarex;

import android.content.Context;
import android.content.Intent;

import com.evdavex.apptrailers.EvdaVexSDK;
import com.evdavex.apptrailers.EvdaVexUser;

public class EmailHelper {
    public static void sendEmailFeedback(Context ctx) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "AppTrailers Feedback (Android)");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String []{"support@example.com"});
		// The new-task flag lets ctx be an Application or Service context; without it, starting an
		// activity from a non-Activity context fails.
		emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(emailIntent);
    }

    public static void sendEmailFraud(Context ctx) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "AppTrailers Account Issue (Android)");
        // The body ends with the current username and the SDK's UUID for this context, so the
        // message can be matched to one account.
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                "An issue has occurred with my account. Please look into resolving this issue as soon as possible.\n\n- " +
                EvdaVexUser.getUsername() + "\n" + EvdaVexSDK.getUUID(ctx) + " (needed to identify your account)");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String []{"support@example.com"});
		emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(emailIntent);
    }

    public static void sendEmailInvite(Context ctx) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Try out AppTrailers!");
        // No EXTRA_EMAIL is set in this intent, so the user picks the recipients; the username
        // doubles as the bonus code quoted in the text.
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                "Check out AppTrailers on your Android/iPhone device where you get points towards gift cards when you try and vote on apps!\n\n Use my bonus code \"" +
        		EvdaVexUser.getUsername() + "\" for extra points when you signup. - http://bit.ly/uWgfNi");
		emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(emailIntent);
    }
}
