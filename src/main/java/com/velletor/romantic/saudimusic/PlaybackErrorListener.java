/*
 * Playback callbacks for one item of Audio98153. A ready stream passes the item and its metadata
 * to access$3700. A load error with code -1 or -3 stores the error's string in errorTrack, and
 * every other code is ignored.
 */
package com.velletor.romantic.saudimusic;

final class PlaybackErrorListener implements PlaybackListener3 {
    final Audio98153 audio;
    final AudioItem item;

    PlaybackErrorListener(Audio98153 audio98153, AudioItem audioitem1) {
        audio = audio98153;
        item = audioitem1;
    }

    @Override
    public final void onStreamReady(TrackMetadata trackmetadata) {
        Audio98153.access$3700(audio, item, trackmetadata);
    }

    @Override
    public final void onLoadError(String s, int i) {
        String message = "onError: " + i + " for: " + s;
        switch (i) {
            case -3:
            case -1:
                audio.errorTrack = s;
                break;
            default:
                break;
        }
    }
}
