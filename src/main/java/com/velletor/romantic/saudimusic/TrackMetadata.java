package com.velletor.romantic.saudimusic;

/**
 * A live stream's status as its server reports it: the song on air, the listener counts and the
 * bitrate. A status of 0 means the stream is offline.
 */
final class TrackMetadata {

    private static final TrackMetadata EMPTY = new TrackMetadata("", 0, 0, 0, 0, 0, 0);

    private final String streamTitle;
    private final int streamStatus;
    private final int currentListeners;
    private final int uniqueListeners;
    private final int peakListeners;
    private final int maxListeners;
    private final int bitrate;

    TrackMetadata(String streamTitle, int streamStatus, int currentListeners,
            int uniqueListeners, int peakListeners, int maxListeners, int bitrate) {
        this.streamTitle = streamTitle;
        this.streamStatus = streamStatus;
        this.currentListeners = currentListeners;
        this.uniqueListeners = uniqueListeners;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.bitrate = bitrate;
    }

    /** The one instance that stands for "no metadata"; callers compare it by identity. */
    static TrackMetadata empty() {
        return EMPTY;
    }

    String getStreamTitle() {
        return streamTitle;
    }

    int getStreamStatus() {
        return streamStatus;
    }

    int getCurrentListeners() {
        return currentListeners;
    }

    int getUniqueListeners() {
        return uniqueListeners;
    }

    int getPeakListeners() {
        return peakListeners;
    }

    int getMaxListeners() {
        return maxListeners;
    }

    int getBitrate() {
        return bitrate;
    }
}
