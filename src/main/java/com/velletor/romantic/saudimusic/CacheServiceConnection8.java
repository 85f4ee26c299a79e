/*
 * Binds Audio98154 to AudioCacheService: on connect it stores the service, sets stopRequested and
 * plays "Audio98154_cache.dat"; on disconnect it clears the flag and calls clearCacheState. Both
 * callbacks call getPlayMode and discard its result.
 */
package com.velletor.romantic.saudimusic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection8 implements ServiceConnection {
    final Audio98154 player;

    CacheServiceConnection8(Audio98154 player) {
        super();
        this.player = player;
    }

    public final void onServiceConnected(ComponentName className, IBinder binder) {
        player.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        player.stopRequested = true;

        player.cacheService.playItem("Audio98154_cache.dat");

        Audio98154.getPlayMode();
    }

    public final void onServiceDisconnected(ComponentName className) {
        player.stopRequested = false;
        Audio98154.clearCacheState(player);

        Audio98154.getPlayMode();
    }
}
