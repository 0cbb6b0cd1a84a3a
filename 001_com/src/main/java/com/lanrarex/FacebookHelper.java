/*
 * Keeps one shared Facebook SDK client in static fields and uses it to open a feed dialog. Every
 * public and protected entry point first calls initFacebook while loaded is false, so facebook
 * exists before use. postToWall opens the feed dialog directly when the session is valid;
 * otherwise it first runs authorization for publish_stream and opens the dialog only from
 * onComplete. The Handler variants also send an empty message when the dialog completes, while
 * every listener here ignores errors and cancels.
 */
package com.lanrarex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

public class FacebookHelper {
	private static String APP_ID = "YOUR_FACEBOOK_APP_ID"; // Replace with your App ID
	private static Facebook facebook;
	private static AsyncFacebookRunner asyncFacebookRunner;
	private static boolean loaded = false;
	
	/**
	 * Calling this again builds a new client and runner and discards the previous instances along
	 * with whatever state they held.
	 */
	public static void initFacebook() {
		facebook = new Facebook(APP_ID);
		asyncFacebookRunner = new AsyncFacebookRunner(facebook);
		loaded = true;
	}
	
	public static Facebook getFacebook() {
		if(!loaded) {
			initFacebook();
		}
		return facebook;
	}
	
	public static void postToWall(final Activity activity, final Bundle postParams) {
		if(!loaded) {
			initFacebook();
		}
		if(facebook.isSessionValid()) {
			doPostDialog(activity, postParams);
		} else {
			// If the user cancels or authorization fails, no dialog opens and the caller is not
			// told, since these callbacks are empty.
			facebook.authorize(activity, new String[] {"publish_stream"}, Facebook.FORCE_DIALOG_AUTH, new Facebook.DialogListener() {
		    	@Override
				public void onComplete(Bundle values) {
		    		doPostDialog(activity, postParams);
				}
				@Override
				public void onFacebookError(FacebookError e) {}
				@Override
				public void onError(DialogError e) {}
				@Override
				public void onCancel() {}
			});
		}		
	}

	/**
	 * Same flow as the two-argument version, but finishHandler is passed on so the caller hears
	 * when the post dialog completes.
	 */
	public static void postToWall(final Activity activity, final Bundle postParams, final Handler finishHandler) {
		if(!loaded) {
			initFacebook();
		}
		if(facebook.isSessionValid()) {
			doPostDialog(activity, postParams, finishHandler);
		} else {
			facebook.authorize(activity, new String[] {"publish_stream"}, Facebook.FORCE_DIALOG_AUTH, new Facebook.DialogListener() {
				@Override
				public void onFacebookError(FacebookError e) {}
				@Override
				public void onError(DialogError e) {}
				@Override
				public void onComplete(Bundle values) {
					doPostDialog(activity, postParams, finishHandler);
				}
				@Override
				public void onCancel() {}
			});
		}
	}

	protected static void doPostDialog(final Activity activity, final Bundle postParams) {
		if(!loaded) {
			initFacebook();
		}
		facebook.dialog(activity, "feed", postParams, new Facebook.DialogListener() {
			@Override
			public void onFacebookError(FacebookError e) {}
			@Override
			public void onError(DialogError e) {}
			@Override
			public void onComplete(Bundle values) {}
			@Override
			public void onCancel() {}
		});
	}
	
	protected static void doPostDialog(final Activity activity, final Bundle postParams, final Handler finishHandler) {
		if(!loaded) {
			initFacebook();
		}
		facebook.dialog(activity, "feed", postParams, new Facebook.DialogListener() {
			@Override
			public void onFacebookError(FacebookError e) {}
			@Override
			public void onError(DialogError e) {}
			@Override
			public void onComplete(Bundle values) {
				// The message has what set to 0, so the handler must treat that code as
				// completion; nothing is sent on cancel or error.
				finishHandler.sendEmptyMessage(0);
			}
			@Override
			public void onCancel() {}
		});
	}
}
