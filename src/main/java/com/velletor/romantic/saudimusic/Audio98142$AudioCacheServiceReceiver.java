/*
 * A BroadcastReceiver that keeps a field for the Audio98142 activity. Its onReceive returns
 * without acting on the intent.
 */
package com.velletor.romantic.saudimusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio98142$AudioCacheServiceReceiver extends BroadcastReceiver {
  Audio98142 activity;

  @Override
  public void onReceive(Context context, Intent intent) {
  }
}
