/*
 * Handles the connection to the cache service. On connect it stores the service, marks it bound
 * and loads the cache from a fixed file name, in that order, since loadCache needs the stored
 * reference. On disconnect it clears the bound flag and resets the activity's service state.
 */
package com.velletor.romantic.saudimusic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection12 implements ServiceConnection {
    final AudioActivity2 activity;

    CacheServiceConnection12(AudioActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.cacheBound = true;
        this.activity.cacheService.loadCache("Audio98163_cache.dat");
        AudioActivity2.getSavedPlaylist();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.cacheBound = false;
        AudioActivity2.clearServiceState(this.activity);
        AudioActivity2.getSavedPlaylist();
    }
}
