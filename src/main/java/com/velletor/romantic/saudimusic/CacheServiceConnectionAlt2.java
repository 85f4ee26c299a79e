package com.velletor.romantic.saudimusic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for audio cache service.
 */
final class CacheServiceConnectionAlt2 implements ServiceConnection {
    final Audio98162 player;

    /**
     * Constructor.
     *
     * @param player The parent Activity
     */
    CacheServiceConnectionAlt2(final Audio98162 player) {
        this.player = player;
    }

    /**
     * Called when service connected.
     */
    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        // The binder must wrap an AudioCacheService. pendingCacheLoad is set before playItem reads
        // the cache file, so it is already true while that call runs.
        player.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();

        // Mark cache service as bound
        player.pendingCacheLoad = true;

        // Load cache data file
        player.audioCacheService.playItem("Audio98162_cache.dat");

        Audio98162.currentListIndex();
    }

    /**
     * Called when service disconnected.
     */
    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        // Mark cache service as unbound
        player.pendingCacheLoad = false;

        // Update UI
        Audio98162.onCacheDisconnected(player);
        // Disconnect clears pendingCacheLoad but leaves audioCacheService set.
        Audio98162.currentListIndex();
    }

}
