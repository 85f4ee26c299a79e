/*
 * Binds the cache service to its Audio98142 owner. On connect it stores the service, sets
 * actionPending and starts loading Audio98142_cache.dat. On disconnect it clears actionPending and
 * drops pendingTask.
 */
package com.velletor.romantic.saudimusic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {

  CacheServiceConnection(Audio98142 audio) {
    this.audio = audio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
    audio.actionPending = true;
    audio.audioCacheService.loadCache("Audio98142_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    audio.actionPending = false;
    audio.pendingTask = null;
  }

  private final Audio98142 audio;

}
