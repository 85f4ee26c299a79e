package com.velletor.romantic.saudimusic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for audio cache service.
 */
final class CacheServiceConnection11 implements ServiceConnection {
    final Audio98160 player;

    /**
     * Constructor.
     *
     * @param player The parent Activity
     */
    CacheServiceConnection11(final Audio98160 player) {
        this.player = player;
    }

    /**
     * Called when service connected.
     */
    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder binder) {
        // The binder must wrap an AudioCacheService. pendingCacheLoad is set before playItem reads
        // the cache file, so it is already true while that call runs.
        player.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();

        // Mark cache service as bound
        player.pendingCacheLoad = true;

        // Load cache data file
        player.audioCacheService.playItem("Audio98160_cache.dat");
    }

    /**
     * Called when service disconnected.
     */
    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        // Mark cache service as unbound
        player.pendingCacheLoad = false;

        // Disconnect clears pendingCacheLoad but leaves audioCacheService set.
    }
}
