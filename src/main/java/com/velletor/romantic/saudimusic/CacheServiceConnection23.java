/*
 * ServiceConnection for an Audio98149 screen's cache service. On connect it stores the service
 * taken from the binder, sets cacheBound, calls playItem with "Audio98149_cache.dat" and then
 * calls access$4800. On disconnect it clears cacheBound and calls access$7800 and access$4800.
 */
package com.velletor.romantic.saudimusic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection23
    implements ServiceConnection
{

    CacheServiceConnection23(Audio98149 audio98149)
    {
        audio = audio98149;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder; any other IBinder makes this cast throw.
        audio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.cacheBound = true;
        // cacheService is assigned first, so this call cannot run against a null reference.
        audio.cacheService.playItem("Audio98149_cache.dat");
        Audio98149.access$4800();
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        audio.cacheBound = false;
        Audio98149.access$7800(audio);
        Audio98149.access$4800();
    }

    final Audio98149 audio;
}
