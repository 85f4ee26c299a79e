/*
 * Holds the cache-service binding: on connect it stores the service, marks it bound and calls
 * playItem with a fixed file name. On disconnect it clears the flag and drops the playlist loader.
 */
package com.velletor.romantic.saudimusic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {
    final Audio98150 audio;

    CacheServiceConnection5(Audio98150 audio) {
        this.audio = audio;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.audio.cacheBound = true;
        // The same fixed name is passed on every connection, including reconnects.
        this.audio.audioCacheService.playItem("Audio98150_cache.dat");
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName name) {
        // The flag is cleared before the playlist loader is dropped; audioCacheService keeps its
        // reference.
        this.audio.cacheBound = false;
        this.audio.playlistLoader = null;
    }
}
