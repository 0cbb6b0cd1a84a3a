/*
 * Runs on an IntentService worker thread and shows at most one promotional notification per day.
 * onHandleIntent reads the last display time from the EVDAVEX_PREFS preferences. When a day or
 * more has passed, it fetches a pipe-separated reply from a server, sending the device's UUID.
 * Only a reply with exactly three tokens reaches sendNotification, which records the new display
 * time and then posts a notification that opens AppTrailers.
 */
package com.belrivio;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evdavex.apptrailers.EvdaVexSDK;
import com.evdavex.apptrailers.AppTrailers;
import com.evdavex.apptrailers.R;
import com.lanrarex.HttpHelper;

import java.util.StringTokenizer;

public class NotificationUpdateService extends IntentService
{

	public NotificationUpdateService()
	{
		super("NotificationUpdateService");
	}

	public NotificationUpdateService(String name)
	{
		super(name);
	}

	@Override
	public void onStart(Intent intent, int startId)
	{

		super.onStart(intent, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		SharedPreferences prefs = this.getSharedPreferences("EVDAVEX_PREFS",
				MODE_PRIVATE);
		// The default of 0 applies when no time has been stored, so the first run always passes
		// the one-day check.
		long lastTime = prefs.getLong("LAST_TIME_NOTIFICATION_DISPLAYED", 0);

		// 86,400,000 ms fits in int arithmetic (the limit is 2,147,483,647), so the product does
		// not overflow before it is widened to long.
		long oneDayMs = 1000 * 60 * 60 * 24;
		long curTime = System.currentTimeMillis();
		// Example: if it was last shown at 10:00 yesterday and it is now 10:00 today, the
		// difference is exactly one day and the server is queried. At 09:59 today nothing happens.
		if (lastTime <= curTime - oneDayMs)
		{
			// need to server query
			String UUID = EvdaVexSDK.getUUID(this);
			String returnStr = HttpHelper
					.httpGet("https://m.promo.example/xmlns/get_promo_app.php?uuid="
							+ UUID);

			StringTokenizer st = new StringTokenizer(returnStr, "|");
			// StringTokenizer skips empty tokens, so "a||c" yields two tokens and is ignored. A
			// reply with four or more tokens is also dropped.
			if (st.countTokens() == 3)
			{
				// The token order maps to the ticker, then the title, then the body text in
				// sendNotification.
				String[] args = { st.nextToken(), st.nextToken(),
						st.nextToken() };
				sendNotification(this, args);
			}
		}

	}

	private void sendNotification(Context context, String[] args)
	{
		SharedPreferences settings = context.getSharedPreferences(
				"EVDAVEX_PREFS", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		// The time is committed before the notification is built, so if a later step throws, the
		// next attempt still waits a full day.
		editor.putLong("LAST_TIME_NOTIFICATION_DISPLAYED",
				System.currentTimeMillis());
		editor.commit();
		Intent notificationIntent = new Intent(context, AppTrailers.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		NotificationManager notificationMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel whose id already exists does not add a second channel, so repeating
		// this on every notification is harmless.
		notificationMgr.createNotificationChannel(new NotificationChannel("promo", "Promotions",
				NotificationManager.IMPORTANCE_DEFAULT));
		Notification notification = new Notification.Builder(context, "promo").setSmallIcon(R.drawable.evdavex_icon2x)
				.setTicker(args[0]).setWhen(System.currentTimeMillis()).setContentTitle(args[1])
				.setContentText(args[2]).setContentIntent(contentIntent).build();
		// This assignment replaces whatever flags the builder set. FLAG_AUTO_CANCEL removes the
		// notification once it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL
				| Notification.FLAG_ONLY_ALERT_ONCE
				| Notification.FLAG_SHOW_LIGHTS;
		notification.defaults = Notification.DEFAULT_VIBRATE;

		// The fixed id 1 means each new promotion replaces the previous one instead of stacking.
		notificationMgr.notify(1, notification);
	}

}
