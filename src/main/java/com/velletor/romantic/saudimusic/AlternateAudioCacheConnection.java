/*
 * Receives the cache service binding for Audio98141. On connect it stores the service, raises
 * cacheEnabled and loads a fixed cache file. On disconnect it lowers the flag and drops the
 * activity's playlistLoadTask.
 */
package com.velletor.romantic.saudimusic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service for Audio98141. cacheEnabled serves as its bound flag.
 */
final class AlternateAudioCacheConnection
    implements ServiceConnection
{

    AlternateAudioCacheConnection(Audio98141 audio98141)
    {
        activity = audio98141;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        activity.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        activity.cacheEnabled = true;
        // The cache file name is fixed per activity class, so the Audio98140 connection reads a
        // separate file.
        activity.cacheService.loadCache("Audio98141_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        activity.cacheEnabled = false;
        activity.playlistLoadTask = null;
    }

    final Audio98141 activity;
}
