/*
 * Passes a ready stream's metadata, together with the item, to the owner's access$3700.
 */
package com.velletor.romantic.saudimusic;

final class TrackLoadCallback2 implements PlaybackListener3 {
    final Audio98147 owner;
    final AudioItem item;

    TrackLoadCallback2(Audio98147 audio, AudioItem audioItem) {
        owner = audio;
        item = audioItem;
    }

    @Override
    public final void onStreamReady(TrackMetadata trackInfo) {
        Audio98147.access$3700(owner, item, trackInfo);
    }

    /**
     * Only status codes -1 and -3 store the error message in owner.errorSource; every other code
     * leaves the owner unchanged.
     */
    @Override
    public final void onLoadError(String errorMessage, int statusCode) {
        String logEntry = "onError: " + statusCode + " for: " + errorMessage;
        switch (statusCode) {
            case -1:
            case -3:
                owner.errorSource = errorMessage;
                break;
        }
    }
}
