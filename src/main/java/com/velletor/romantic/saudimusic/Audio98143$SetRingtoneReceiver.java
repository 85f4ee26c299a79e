/*
 * Listens for SetRingtoneService's RINGTONE_SET and ERROR broadcasts, registered by
 * Audio98143.onStart; both actions return without changing the screen, and other actions are
 * ignored.
 */
package com.velletor.romantic.saudimusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/***
 * Receiver for broadcasts from the SetRingtoneService
 */
public class Audio98143$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio98143 activity;

	public Audio98143$SetRingtoneReceiver(Audio98143 anActivity) {
		this.activity = anActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.velletor.romantic.saudimusic.SetRingtoneService.RINGTONE_SET"
				.equals(action)) {
			return;
		}
		if ("com.velletor.romantic.saudimusic.SetRingtoneService.ERROR"
				.equals(action)) {
		}
	}
}
