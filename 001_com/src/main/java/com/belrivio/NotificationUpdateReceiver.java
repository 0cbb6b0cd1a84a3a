/*
 * Starts NotificationUpdateService each time this receiver gets a broadcast, such as the repeating
 * alarm that is scheduled at boot.
 */
package com.belrivio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationUpdateReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Intent i = new Intent(context, NotificationUpdateService.class);
		context.startService(i);

	}
}
