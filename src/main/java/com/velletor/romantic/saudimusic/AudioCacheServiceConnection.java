/*
 * Receives the cache service binding for Audio98140. On connect it stores the service, sets
 * cacheEnabled and loads this activity's own cache file. On disconnect it clears both the flag and
 * the service reference.
 */
package com.velletor.romantic.saudimusic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection
    implements ServiceConnection
{

    AudioCacheServiceConnection(Audio98140 audio98140)
    {
        activity = audio98140;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        activity.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        activity.cacheEnabled = true;
        activity.cacheService.loadCache("Audio98140_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        activity.cacheEnabled = false;
        // Nulling cacheService makes CacheRefreshTask skip its work, since that task checks this
        // field before touching the cache.
        activity.cacheService = null;
    }

    final Audio98140 activity;
}
