/*
 * Listens for the ringtone-set and ringtone-error broadcasts, but onReceive only compares the
 * action strings and changes no state, so both outcomes pass without visible effect.
 */
package com.velletor.romantic.saudimusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio98141$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio98141 activity;

	public Audio98141$SetRingtoneReceiver(Audio98141 activity) {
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
