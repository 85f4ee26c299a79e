package com.velletor.romantic.saudimusic;

/**
 * Opens dialog 2 with only the item's title and URL; the artist, album, year and shoutcast fields
 * stay empty.
 */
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
        Audio98150.clearTrackInfo(this.audio);
        Audio98150.resetTrackState(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoUrl = this.item.getUrl();
        Audio98150.updateTrackDisplay(this.audio);
        // Set before showDialog; the ClearFlag listeners reset it.
        this.audio.trackInfoShowing = true;
        this.audio.showDialog(2);
    }
}
