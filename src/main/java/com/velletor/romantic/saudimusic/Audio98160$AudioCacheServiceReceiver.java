/*
 * Broadcast receiver that holds a reference to the activity and leaves all state unchanged when a
 * broadcast arrives.
 */
package com.velletor.romantic.saudimusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio98160$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio98160 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
	}
}
