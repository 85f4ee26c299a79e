/*
 * Handles playback events for one fixed item. When the stream is ready, it passes that item and
 * the metadata to showTrackInfo. A load error records the URL only for the codes listed below.
 */
package com.velletor.romantic.saudimusic;

final class PlaybackHandler implements PlaybackListener3 {
    final Audio98150 audio;
    final AudioItem item;

    PlaybackHandler(Audio98150 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override // com.velletor.romantic.saudimusic.PlaybackListener3
    public final void onStreamReady(TrackMetadata trackMetadata) {
        this.audio.showTrackInfo(this.item, trackMetadata);
    }

    @Override // com.velletor.romantic.saudimusic.PlaybackListener3
    public final void onLoadError(String url, int errorCode) {
        String message = "onError: " + errorCode + " for: " + url;
        switch (errorCode) {
            // Codes -3 and -1 keep the URL in lastBadHtml; every other code is dropped.
            case -3:
            case -1:
                this.audio.lastBadHtml = url;
                break;
            default:
                break;
        }
    }
}
