package com.belrivio;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class NotificationBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent)
	{
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent broadcast_intent = new Intent(context,
				NotificationUpdateReceiver.class);
		PendingIntent pendingIntent = PendingIntent
				.getBroadcast(context, 0,
				broadcast_intent, PendingIntent.FLAG_IMMUTABLE);

		// First alarm after 60,000 ms (one minute), then roughly every 900,000 ms (15 minutes).
		// RTC does not wake the device. Request code 0 with the same flags returns the same
		// PendingIntent, so running this again replaces the schedule.
		alarmManager.setInexactRepeating(AlarmManager.RTC,
				System.currentTimeMillis() + 1000 * 60,
				1000 * 60 * 15, pendingIntent);
		PackageManager packageMananger = context.getPackageManager();
		ComponentName compName = new ComponentName(context,
				NotificationUpdateReceiver.class);
		packageMananger.setComponentEnabledSetting(compName,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);

	}

}
