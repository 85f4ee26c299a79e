/*
 * Broadcast receiver whose onReceive ignores every broadcast it gets; it only holds a
 * package-visible slot for the owning activity.
 */
package com.velletor.romantic.saudimusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio98148$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio98148 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling here.
	}
}
