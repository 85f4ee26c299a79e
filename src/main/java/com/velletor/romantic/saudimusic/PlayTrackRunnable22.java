/*
 * Removes dialog 3 from Audio98153, passes the item and its metadata to access$3200, and runs
 * access$4600. It then marks infoDialogShown before showing dialog 2 and calls access$4100 with
 * the item's key.
 */
package com.velletor.romantic.saudimusic;

final class PlayTrackRunnable22 implements Runnable {
    final Audio98153 audio;
    final AudioItem item;
    final TrackMetadata metadata;

    PlayTrackRunnable22(Audio98153 audio98153, AudioItem audioitem1, TrackMetadata trackmetadata) {
        audio = audio98153;
        item = audioitem1;
        metadata = trackmetadata;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio98153.access$3200(audio, item, metadata);
        Audio98153.access$4600(audio);
        audio.infoDialogShown = true;
        audio.showDialog(2);
        Audio98153.access$4100(audio, item.getKey());
    }
}
