/*
 * Shows dialog 2 with only the item's title and URI. It clears the pending item and task, blanks
 * the metadata and resets the scroll to the top before the dialog opens.
 */
package com.velletor.romantic.saudimusic;

final class StartTrackRunnable implements Runnable {
    final Audio98150 audio;
    final AudioItem item;

    StartTrackRunnable(Audio98150 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.pendingItem = null;
        this.audio.currentTask = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getUri();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
