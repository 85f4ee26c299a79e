/*
 * Broadcast receiver that keeps an Audio98155 screen in a package-visible field; its onReceive
 * only reads that field.
 */
package com.velletor.romantic.saudimusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio98155$AudioCacheServiceReceiver
extends BroadcastReceiver {
    Audio98155 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio98155 owner = this.activity;
    }
}
