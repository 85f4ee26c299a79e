package com.velletor.romantic.saudimusic;

/**
 * Handles the loading of one item for Audio98152: once the stream is ready, the item and its
 * metadata go to access$3700, and errors may record the failing key.
 */
final class SecondItemLoadCallback implements PlaybackListener3 {

    SecondItemLoadCallback(Audio98152 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamReady(TrackMetadata metadata) {
        Audio98152.access$3700(activity, item, metadata);
    }

    @Override
    public final void onLoadError(String key, int what) {
        // lastErrorKey changes only for codes -1 and -3; code -2 and any unlisted code leave it as
        // it was, for example a later -2 keeps an earlier -3 key.
        switch (what) {
            case -1:
            case -3:
                activity.lastErrorKey = key;
                break;
            case -2:
            default:
                break;
        }
        String error99 = "onError: " + what + " for: " + key;
    }

    final Audio98152 activity;
    final AudioItem item;
}
