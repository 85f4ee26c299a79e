package com.velletor.romantic.saudimusic;

/** Passes the state changes of a freshly loaded cache on, as ServiceCacheListener does. */
final class LoaderCacheListener extends ServiceCacheListener {

    LoaderCacheListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
        super(receiver.service);
    }
}
