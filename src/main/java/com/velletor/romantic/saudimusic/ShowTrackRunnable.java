/*
 * Shows dialog 2 with only the item's title and URL after closing dialog 3, leaving the other
 * fields blank. It clears and resets the old state before filling the fields and redraws the
 * display before setting the flag.
 */
package com.velletor.romantic.saudimusic;

final class ShowTrackRunnable implements Runnable {
    final Audio98149 audio;
    final AudioItem item;

    ShowTrackRunnable(Audio98149 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.audio.removeDialog(3);
        Audio98149.clearTrackInfo(this.audio);
        Audio98149.resetTrackState(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoUrl = this.item.getUrl();
        Audio98149.updateTrackDisplay(this.audio);
        this.audio.trackInfoShowing = true;
        this.audio.showDialog(2);
    }
}
