/*
 * Binds Audio98152 to the cache service. On connect it stores the service, marks it bound and
 * loads the cache file named for Audio98152, which is kept apart from Audio98151's file. On
 * disconnect it clears the bound flag and then runs the activity's access$7800 and access$4800
 * helpers.
 */
package com.velletor.romantic.saudimusic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondCacheConnection implements ServiceConnection {

    SecondCacheConnection(Audio98152 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder, or the cast throws ClassCastException.
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheServiceBound = true;
        activity.cacheService.loadCache("Audio98152_cache.dat");
        Audio98152 audio98152 = activity;
        Audio98152.access$4800();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;
        Audio98152.access$7800(activity);
        Audio98152 audio98152 = activity;
        Audio98152.access$4800();
    }

    final Audio98152 activity;
}
