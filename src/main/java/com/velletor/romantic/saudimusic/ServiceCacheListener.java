package com.velletor.romantic.saudimusic;

/** Passes the state changes of the service's cache on as STATUS_CHANGE broadcasts. */
class ServiceCacheListener implements CacheListener {
    final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String uri, DownloadState status) {
        service.broadcastStatus(uri, status);
    }
}
