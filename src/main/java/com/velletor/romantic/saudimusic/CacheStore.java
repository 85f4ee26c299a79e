package com.velletor.romantic.saudimusic;

/** The cache of downloaded tracks: one entry per remote uri, with its local file and state. */
interface CacheStore {
    void setListener(CacheListener listener);
    String getFormat(String uri);
    String getLocalFileName(String uri);
    CacheItem getItem(String uri);
    DownloadState getStatus(String uri);
    boolean isCached(String uri);
    boolean hasEntry(String uri);
    String getFilePath(String uri);
    void setFile(String uri, String fn);
    void setStatus(String uri, DownloadState status);
    void setHits(String uri, int hits);
    void setCached(String uri, boolean cached);
    void setStatusWithCode(String uri, int code, DownloadState status);
    String getCachePath();
}
