/*
 * Listens for the ringtone service's success and error broadcasts and takes no action on either;
 * the activity registers it in onStart and unregisters it in onStop.
 */
package com.velletor.romantic.saudimusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio98148$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio98148 activity;

	public Audio98148$SetRingtoneReceiver(Audio98148 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.velletor.romantic.saudimusic.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do once the ringtone is set.
		} else if ("com.velletor.romantic.saudimusic.SetRingtoneService.ERROR".equals(action)) {
			// Errors are not shown here.
		}
	}
}
