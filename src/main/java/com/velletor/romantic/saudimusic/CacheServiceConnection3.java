/*
 * On connect, takes the cache service from the binder, marks it bound and loads
 * "Audio98147_cache.dat" into it. On disconnect, clears the bound flag and calls
 * Audio98147.access$7800. Both callbacks end with Audio98147.access$4800.
 */
package com.velletor.romantic.saudimusic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {
    final Audio98147 owner;

    CacheServiceConnection3(Audio98147 audio) {
        owner = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or these casts
        // throw ClassCastException.
        owner.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        owner.cacheServiceBound = true;
        owner.cacheService.loadCacheFile("Audio98147_cache.dat");
        Audio98147 audio = owner;
        Audio98147.access$4800();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        owner.cacheServiceBound = false;
        Audio98147.access$7800(owner);
        Audio98147 audio = owner;
        Audio98147.access$4800();
    }
}
