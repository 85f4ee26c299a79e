/*
 * Receives broadcasts and, for each one, calls the static Audio98143.isCacheLoggingOn and returns,
 * changing no state of its own.
 */
package com.velletor.romantic.saudimusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/***
 * Receiver for broadcasts from the AudioCacheService
 */
public class Audio98143$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio98143 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio98143.isCacheLoggingOn();
	}
}
