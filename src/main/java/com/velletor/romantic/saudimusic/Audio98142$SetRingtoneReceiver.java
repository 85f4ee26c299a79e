/*
 * Listens for the ringtone service's two broadcasts, RINGTONE_SET and ERROR, by action string, but
 * neither branch acts. Audio98142 registers it in onStart and unregisters it in onStop.
 */
package com.velletor.romantic.saudimusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio98142$SetRingtoneReceiver extends BroadcastReceiver {
  final Audio98142 activity;
  public Audio98142$SetRingtoneReceiver(Audio98142 activity) {
    super();
    this.activity = activity;
  }
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.velletor.romantic.saudimusic.SetRingtoneService.RINGTONE_SET".equals(action)) {
    }
    else if ("com.velletor.romantic.saudimusic.SetRingtoneService.ERROR".equals(action)) {
    }
  }
}
