/*
 * Keeps Audio98153's link to its cache service. On connect it stores the service, marks it bound
 * and calls playItem with "Audio98153_cache.dat". On disconnect it clears the bound flag and calls
 * access$7800.
 */
package com.velletor.romantic.saudimusic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {
    final Audio98153 audio;

    CacheServiceConnection7(Audio98153 audio98153) {
        audio = audio98153;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        audio.cacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
        audio.cacheServiceBound = true;
        audio.cacheService.playItem("Audio98153_cache.dat");
        // access$4800 runs on both connect and disconnect, and its result is discarded.
        Audio98153.access$4800();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        audio.cacheServiceBound = false;
        Audio98153.access$7800(audio);
        Audio98153.access$4800();
    }
}
