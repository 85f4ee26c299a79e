/*
 * Receives the ringtone service's result broadcasts for the activity; onReceive only compares the
 * action with the set and error names and does not change any state.
 */
package com.velletor.romantic.saudimusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio98150$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio98150 activity;

	public Audio98150$SetRingtoneReceiver(Audio98150 audio98150) {
		activity = audio98150;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.velletor.romantic.saudimusic.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.velletor.romantic.saudimusic.SetRingtoneService.ERROR".equals(action);
		}
	}
}
