/*
 * Broadcast receiver for the player screen that keeps a reference to the player activity in its
 * activity field.
 */
package com.velletor.romantic.saudimusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio98159$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio98159 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio98159 audio = activity;

    }
}
