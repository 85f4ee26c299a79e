/*
 * Connects an Audio98155 screen to AudioCacheService: on binding it stores the service, sets
 * stopRequested and asks the service to play "Audio98155_cache.dat"; on disconnect it clears that
 * flag and pendingLoader.
 */
package com.velletor.romantic.saudimusic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheBinderConnection implements ServiceConnection {

    final Audio98155 screen;

    CacheBinderConnection(Audio98155 screen) {
        super();
        this.screen = screen;
    }

    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // The cast assumes the binder is a ServiceBinder; any other binder makes it throw.
        screen.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        screen.stopRequested = true;

        screen.cacheService.playItem("Audio98155_cache.dat");

    }

    public final void onServiceDisconnected(ComponentName className) {
        // Disconnecting reverses the flag and drops the screen's playlist loader.
        screen.stopRequested = false;
        screen.pendingLoader = null;

    }

}
