/*
 * Replaces dialog 3 with dialog 2 on Audio98153 after calling access$5000 and access$5300. Only
 * the item's title and location fill the info fields; artist, album, year and comment become empty
 * strings, and infoDialogShown is set before the dialog appears.
 */
package com.velletor.romantic.saudimusic;

final class PlayTrackRunnable32 implements Runnable {
    final Audio98153 audio;
    final AudioItem item;

    PlayTrackRunnable32(Audio98153 audio98153, AudioItem audioitem1) {
        audio = audio98153;
        item = audioitem1;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio98153.access$5000(audio);
        Audio98153.access$5300(audio);
        audio.infoTitle = item.getTitle();
        audio.infoArtist = "";
        audio.infoAlbum = "";
        audio.infoYear = "";
        audio.infoComment = "";
        audio.infoLocation = item.getLocation();
        Audio98153.access$4600(audio);
        audio.infoDialogShown = true;
        audio.showDialog(2);
    }
}
