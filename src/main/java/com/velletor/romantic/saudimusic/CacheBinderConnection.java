package com.velletor.romantic.saudimusic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds the cache service for the screen and drives stopRequested from the connection state.
 */
final class CacheBinderConnection implements ServiceConnection {

    final Audio98155 screen;

    CacheBinderConnection(Audio98155 screen) {
        super();
        this.screen = screen;
    }

    public final void onServiceConnected(ComponentName className, IBinder binder) {
        screen.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        // The flag is set before the cache service is asked to play this screen's fixed file name.
        screen.stopRequested = true;

        screen.cacheService.playItem("Audio98155_cache.dat");

        Audio98155.getPlayMode();
    }

    public final void onServiceDisconnected(ComponentName className) {
        // Disconnecting reverses the flag and clears the screen's cache state.
        screen.stopRequested = false;
        Audio98155.clearCacheState(screen);

        Audio98155.getPlayMode();
    }

}
