package com.velletor.romantic.saudimusic;

/** Passes the state changes of a freshly loaded cache on as STATUS_CHANGE broadcasts. */
final class LoaderCacheListener implements CacheListener {
    final AudioCacheService.AudioCacheLoaderReceiver receiver;

    LoaderCacheListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onStatusChanged(String uri, DownloadState status) {
        receiver.service.broadcastStatus(uri, status);
    }
}
