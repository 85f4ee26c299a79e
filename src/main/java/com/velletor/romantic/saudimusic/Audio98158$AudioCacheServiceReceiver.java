/*
 * Broadcast receiver for the Audio98158 activity whose onReceive only copies the activity field
 * into a local and acts on nothing else.
 */
package com.velletor.romantic.saudimusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio98158$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio98158 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        final Audio98158 thisActivity = activity;
    }
}
