/*
 * Connects a PlaylistActivity to its AudioCacheService. On connect it stores the service, sets
 * cacheBound and calls playItem with its own fixed file name. On disconnect it clears cacheBound
 * and calls access$7800. Each path then calls the static access$4800.
 */
package com.velletor.romantic.saudimusic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection22
    implements ServiceConnection
{

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // cacheService is assigned before playItem runs, so the call goes to the newly bound
        // service.
        activity.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        activity.cacheBound = true;
        activity.cacheService.playItem("Audio98146_cache.dat");
        PlaylistActivity owner = activity;
        PlaylistActivity.access$4800();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        activity.cacheBound = false;
        PlaylistActivity.access$7800(activity);
        PlaylistActivity owner = activity;
        PlaylistActivity.access$4800();
    }

    final PlaylistActivity activity;

    CacheServiceConnection22(PlaylistActivity playlistactivity)
    {
        activity = playlistactivity;
    }
}
