package com.velletor.romantic.saudimusic;

/** Where a cache entry is: in the download queue, downloading, in the cache, or being played. */
enum DownloadState {
    NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
}
