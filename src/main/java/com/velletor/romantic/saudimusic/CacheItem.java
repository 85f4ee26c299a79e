package com.velletor.romantic.saudimusic;

/** One entry of the cache: a remote uri, its file in the cache folder, its state and hits. */
final class CacheItem {
    final String uri;
    String file = "";
    DownloadState state = DownloadState.NONE;
    int hits;
    int code;
    boolean cached;

    CacheItem(String uri) {
        this.uri = uri;
    }

    /** The item given for an uri that the cache does not hold. */
    static CacheItem empty() {
        return new CacheItem("");
    }

    DownloadState getState() {
        return state;
    }

    /** The file has been downloaded and not deleted since. */
    boolean isCached() {
        return cached;
    }
}
