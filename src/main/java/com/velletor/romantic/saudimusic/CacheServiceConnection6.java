/*
 * Binds the activity to the cache service. On connect it takes the service from the binder, marks
 * it bound and loads this activity's own cache file, which is separate from the file used by the
 * Audio98152 connection. On disconnect it clears the bound flag and runs two activity helpers.
 */
package com.velletor.romantic.saudimusic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {

    CacheServiceConnection6(Audio98151 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast requires the binder to be a ServiceBinder; any other binder throws
        // ClassCastException here.
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheServiceBound = true;
        activity.cacheService.loadCache("Audio98151_cache.dat");
        Audio98151 audio98151 = activity;
        Audio98151.access$4800();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;
        Audio98151.access$7800(activity);
        Audio98151 audio98151 = activity;
        Audio98151.access$4800();
    }

    final Audio98151 activity;
}
