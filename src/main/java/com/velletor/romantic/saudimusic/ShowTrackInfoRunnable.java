/*
 * Shows the info dialog using only what the item itself carries: title and location from the item,
 * with artist, album, genre and extra blank. It removes dialog 3, calls access$5000 and
 * access$5300, fills the fields, calls access$4600, marks the dialog visible and shows dialog 2.
 */
package com.velletor.romantic.saudimusic;

final class ShowTrackInfoRunnable implements Runnable {
    final AudioItem item;
    final Audio98147 owner;

    ShowTrackInfoRunnable(Audio98147 a98147, AudioItem audioItem) {
        owner = a98147;
        item = audioItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audio98147.access$5000(owner);
        Audio98147.access$5300(owner);
        owner.infoTitle = item.getTitle();
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoExtra = "";
        owner.infoLocation = item.getLocation();
        Audio98147.access$4600(owner);
        owner.infoDialogVisible = true;
        owner.showDialog(2);
    }
}
