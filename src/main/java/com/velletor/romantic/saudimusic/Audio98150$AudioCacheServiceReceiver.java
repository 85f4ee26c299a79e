/*
 * Broadcast receiver holding an activity reference; onReceive copies that reference into a local
 * variable and changes nothing else.
 */
package com.velletor.romantic.saudimusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio98150$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio98150 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio98150 activity = this.activity;
	}
}
