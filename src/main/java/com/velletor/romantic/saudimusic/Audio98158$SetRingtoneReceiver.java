/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the Audio98158 activity;
 * onReceive reads the action and compares it with both names but changes no state and shows
 * nothing.
 */
package com.velletor.romantic.saudimusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts: ringtone set
 */
public class Audio98158$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio98158 activity;

	public Audio98158$SetRingtoneReceiver(final Audio98158 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (!"com.velletor.romantic.saudimusic.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.velletor.romantic.saudimusic.SetRingtoneService.ERROR".equals(action);
		}
	}
}
