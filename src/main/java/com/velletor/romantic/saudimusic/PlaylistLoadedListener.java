package com.velletor.romantic.saudimusic;

/**
 * Fills the info fields from TrackInfo, then shows dialog 2.
 */
final class PlaylistLoadedListener implements TrackInfoListener2 {
    final Audio98153 audio;
    final AudioItem item;

    PlaylistLoadedListener(Audio98153 audio98153, AudioItem audioitem1) {
        audio = audio98153;
        item = audioitem1;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackinfo) {
        audio.removeDialog(3);
        Audio98153.access$5000(audio);
        audio.infoTitle = item.getTitle();
        // A null TrackInfo leaves artist, album and year empty rather than stale.
        if (trackinfo != null) {
            audio.infoArtist = trackinfo.getArtist();
            audio.infoAlbum = trackinfo.getAlbum();
            audio.infoYear = trackinfo.getYear();
        } else {
            audio.infoArtist = "";
            audio.infoAlbum = "";
            audio.infoYear = "";
        }
        // The comment field is always cleared here.
        audio.infoComment = "";
        audio.infoLocation = item.getLocation();
        Audio98153.access$4600(audio);
        audio.infoDialogShown = true;
        Audio98153.access$5300(audio);
        audio.showDialog(2);
    }
}
