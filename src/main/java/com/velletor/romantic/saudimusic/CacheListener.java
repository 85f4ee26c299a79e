package com.velletor.romantic.saudimusic;

/** Told by the cache when the download state of an entry changes. */
interface CacheListener {
    void onStatusChanged(String uri, DownloadState status);
}
