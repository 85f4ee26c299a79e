/*
 * Connects an AudioPlayerActivity to its AudioCacheService. On connect it stores the service taken
 * from the ServiceBinder, sets cacheBound and calls playItem with a fixed file name. On disconnect
 * it clears cacheBound and calls the access$7800 hook. Both paths end with the static access$4800.
 */
package com.velletor.romantic.saudimusic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2
    implements ServiceConnection
{

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The casts require a ServiceBinder whose getService returns an AudioCacheService. Any
        // other binder throws ClassCastException before cacheBound is set.
        activity.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        activity.cacheBound = true;
        activity.cacheService.playItem("Audio98145_cache.dat");
        AudioPlayerActivity owner = activity;
        AudioPlayerActivity.access$4800();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        activity.cacheBound = false;
        AudioPlayerActivity.access$7800(activity);
        AudioPlayerActivity owner = activity;
        AudioPlayerActivity.access$4800();
    }

    final AudioPlayerActivity activity;

    CacheServiceConnection2(AudioPlayerActivity audioplayeractivity)
    {
        activity = audioplayeractivity;
    }
}
