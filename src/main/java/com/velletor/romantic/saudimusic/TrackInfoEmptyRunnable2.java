/*
 * Opens the info dialog for an item that has no track details. It removes dialog 3 and resets the
 * info and track state. It keeps only the item's name and notes, blanks the name, artist, album
 * and info notes, refreshes the views, and shows dialog 2.
 */
package com.velletor.romantic.saudimusic;

final class TrackInfoEmptyRunnable2 implements Runnable {
    final AudioActivity2 activity;
    final AudioItem item;

    TrackInfoEmptyRunnable2(AudioActivity2 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        AudioActivity2.resetTrackInfo(this.activity);
        AudioActivity2.clearTrackState(this.activity);
        this.activity.itemName = this.item.getName();
        this.activity.infoName = "";
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoNotes = "";
        this.activity.itemNotes = this.item.getNotes();
        AudioActivity2.updateInfoViews(this.activity);
        this.activity.dialogActive = true;
        this.activity.showDialog(2);
    }
}
