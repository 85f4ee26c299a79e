/*
 * Manages the track-list activity's binding to the cache service. On connect it stores the
 * service, marks it bound and loads the cache file named for this activity. On disconnect it
 * clears the bound flag and passes the event to the activity's handleCacheDisconnect.
 */
package com.velletor.romantic.saudimusic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9
    implements ServiceConnection
{

    final Audio98157 activity;

    CacheServiceConnection9(Audio98157 audio)
    {
        super();
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        activity.cacheServiceBound = true;
        activity.cacheService.load("Audio98157_cache.dat");
        Audio98157.readPlaybackMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        activity.cacheServiceBound = false;
        Audio98157.handleCacheDisconnect(activity);
        Audio98157.readPlaybackMode();
    }
}
