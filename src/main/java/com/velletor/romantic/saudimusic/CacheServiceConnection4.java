/*
 * ServiceConnection for an Audio98148 screen's cache service. On connect it stores the service
 * from the binder, sets cacheBound and calls playItem with "Audio98148_cache.dat". On disconnect
 * it clears the flag and drops playlistLoader.
 */
package com.velletor.romantic.saudimusic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4
    implements ServiceConnection
{

    CacheServiceConnection4(Audio98148 audio98148)
    {
        audio = audio98148;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder or this cast throws.
        audio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.cacheBound = true;
        audio.cacheService.playItem("Audio98148_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        audio.cacheBound = false;
        // cacheService itself is not cleared here, only the flag and the loader.
        audio.playlistLoader = null;
    }

    final Audio98148 audio;
}
