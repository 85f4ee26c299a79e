/*
 * Handles playback events for one item. When the stream is ready, it passes the item and its
 * metadata to the activity's onMetadata. On a load error, it stores the item id in errorItem, but
 * only for error codes -3 and -1.
 */
package com.velletor.romantic.saudimusic;

final class PlaybackEventListener2 implements PlaybackListener3 {
    final AudioActivity2 activity;
    final AudioItem item;

    PlaybackEventListener2(AudioActivity2 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onStreamReady(TrackMetadata metadata) {
        AudioActivity2.onMetadata(this.activity, this.item, metadata);
    }

    @Override
    public final void onLoadError(String itemId, int errorId) {
        String errorMsg = "onError: " + errorId + " for: " + itemId;
        switch (errorId) {
            case -3:
            case -1:
                this.activity.errorItem = itemId;
                return;
            default:
                return;
        }
    }
}
