/*
 * Broadcast receiver whose onReceive ignores every intent; the activity field it declares is not
 * read here.
 */
package com.velletor.romantic.saudimusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio98141$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio98141 activity;
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Cache broadcasts need no handling here.
	}
}
