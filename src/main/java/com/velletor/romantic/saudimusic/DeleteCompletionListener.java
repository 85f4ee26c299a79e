package com.velletor.romantic.saudimusic;

/** Ends a delete of the cache service: the entry is no longer cached, and DELETED goes out. */
final class DeleteCompletionListener {
    final AudioCacheService service;
    final String uri;
    final String file;

    DeleteCompletionListener(AudioCacheService service, String uri, String file) {
        this.service = service;
        this.uri = uri;
        this.file = file;
    }

    void onDeleted(boolean deleted) {
        if (deleted) {
            service.setCached(uri, false);
            service.setStatus(uri, DownloadState.READY);
            service.broadcastDeleted(uri, file);
        } else {
            service.broadcastFileError(file);
        }
    }
}
