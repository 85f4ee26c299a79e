package com.velletor.romantic.saudimusic;

/**
 * Told the outcome of a stream metadata lookup for a track: the metadata, or the URL that failed
 * with its error code.
 */
interface PlaybackListener3 {

    void onStreamReady(TrackMetadata metadata);

    void onLoadError(String url, int errorCode);
}
