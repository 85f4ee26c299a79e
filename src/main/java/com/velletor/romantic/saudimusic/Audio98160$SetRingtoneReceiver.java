/*
 * Receives the result broadcasts of SetRingtoneService for the activity passed to its constructor,
 * which registers it in onStart and unregisters it in onStop. It matches the RINGTONE_SET and
 * ERROR actions, and neither changes any state.
 */
package com.velletor.romantic.saudimusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receiver for the status of a background job to set a ringtone.
public class Audio98160$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio98160 activity;
	
	public Audio98160$SetRingtoneReceiver(Audio98160 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction(); 
				
		if ("com.velletor.romantic.saudimusic.SetRingtoneService.RINGTONE_SET".equals(action)) 
		{
		}
		else if ("com.velletor.romantic.saudimusic.SetRingtoneService.ERROR".equals(action))
		{
		}
	}
}
