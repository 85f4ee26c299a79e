/*
 * Handles the result of a track-info lookup for Audio98149. It closes dialog 3 and clears the old
 * info before filling title, artist, album, year and URL, then redraws the display.
 */
package com.velletor.romantic.saudimusic;

final class TrackInfoHandler implements TrackInfoListener2 {
    final Audio98149 audio;
    final AudioItem item;

    TrackInfoHandler(Audio98149 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override // com.velletor.romantic.saudimusic.TrackInfoListener2
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        this.audio.removeDialog(3);
        Audio98149.clearTrackInfo(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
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
        this.audio.trackInfoUrl = this.item.getUrl();
        Audio98149.updateTrackDisplay(this.audio);
        this.audio.trackInfoShowing = true;
        // Track state is reset after the flag is set and just before dialog 2 is shown.
        Audio98149.resetTrackState(this.audio);
        this.audio.showDialog(2);
    }
}
