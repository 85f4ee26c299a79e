/*
 * Receives the ringtone service's result broadcasts for the Audio98155 screen, which registers it
 * in onStart; onReceive compares the action with the set and error action names and changes no
 * state.
 */
package com.velletor.romantic.saudimusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio98155$SetRingtoneReceiver
extends BroadcastReceiver {
    final Audio98155 activity;

    public Audio98155$SetRingtoneReceiver(Audio98155 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!Audio98155.SET_RINGTONE_RINGTONE_SET.equals(action)) {
            Audio98155.SET_RINGTONE_ERROR.equals(action);
        }
    }
}
