/*
 * Handles the result of a track-info lookup for one item on Audio98150. It closes dialog 3 and
 * clears the pending item and task, fills the info fields, resets the scroll to the top and shows
 * dialog 2.
 */
package com.velletor.romantic.saudimusic;

final class RemoteTrackInfoHandler implements TrackInfoListener2 {
    final Audio98150 audio;
    final AudioItem item;

    RemoteTrackInfoHandler(Audio98150 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override // com.velletor.romantic.saudimusic.TrackInfoListener2
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        this.audio.removeDialog(3);
        this.audio.pendingItem = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        // A null result leaves artist, album and year as empty strings, so the dialog still opens
        // with just the title and URI.
        if (trackInfo != null) {
            this.audio.trackInfoArtist = trackInfo.getArtist();
            this.audio.trackInfoAlbum = trackInfo.getAlbum();
            this.audio.trackInfoYear = trackInfo.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getUri();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        // The task is forgotten before the dialog shows, so a later cancel finds no task and does
        // nothing.
        this.audio.currentTask = null;
        this.audio.showDialog(2);
    }
}
