/*
 * Receives the ringtone service's set and error broadcasts for the player activity, which creates
 * it with itself, registers it for just those two actions in onStart and unregisters it in onStop.
 */
package com.velletor.romantic.saudimusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio98159$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio98159 activity;
	
    public Audio98159$SetRingtoneReceiver(Audio98159 theActivity)
    {
        super();
        activity = theActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (!"com.velletor.romantic.saudimusic.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            "com.velletor.romantic.saudimusic.SetRingtoneService.ERROR".equals(action);
        }
    }
}
