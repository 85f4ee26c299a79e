/*
 * Binds the second activity to the cache service. Connecting stores the service, sets cacheBound
 * and loads that activity's own cache file. Disconnecting only clears cacheBound and leaves
 * cacheService assigned.
 */
package com.velletor.romantic.saudimusic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt
    implements ServiceConnection
{

    final Audio98158 activity;

    CacheServiceConnectionAlt(Audio98158 audio)
    {
        super();
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        activity.cacheBound = true;
        activity.cacheService.loadCache("Audio98158_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        activity.cacheBound = false;
    }
}
