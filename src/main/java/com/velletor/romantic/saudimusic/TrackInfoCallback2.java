/*
 * Fills the owner's info fields once track info arrives, then shows the info dialog. Title and
 * location always come from the item; artist, album and genre come from the loaded info, or are
 * blank when it is null. The order of steps is: remove dialog 3, access$5000, fill fields,
 * access$4600, set the visible flag, access$5300, show dialog 2.
 */
package com.velletor.romantic.saudimusic;

final class TrackInfoCallback2 implements TrackInfoListener2 {
    final Audio98147 owner;
    final AudioItem item;

    TrackInfoCallback2(Audio98147 audio, AudioItem audioItem) {
        owner = audio;
        item = audioItem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        owner.removeDialog(3);
        Audio98147.access$5000(owner);
        owner.infoTitle = item.getTitle();
        // A null result still shows the dialog, just with blank tag fields.
        if (trackInfo != null) {
            owner.infoArtist = trackInfo.getArtist();
            owner.infoAlbum = trackInfo.getAlbum();
            owner.infoGenre = trackInfo.getGenre();
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }
        owner.infoExtra = "";
        owner.infoLocation = item.getLocation();
        Audio98147.access$4600(owner);
        owner.infoDialogVisible = true;
        Audio98147.access$5300(owner);
        owner.showDialog(2);
    }
}
