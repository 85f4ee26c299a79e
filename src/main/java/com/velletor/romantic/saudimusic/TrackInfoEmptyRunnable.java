/*
 * Opens the info dialog for an item that has no track details. It removes dialog 3 and resets the
 * info and track state. It keeps only the item's name and notes, blanks the name, artist, album
 * and info notes, refreshes the views, and shows dialog 2.
 */
package com.velletor.romantic.saudimusic;

final class TrackInfoEmptyRunnable implements Runnable {
    final AudioActivity activity;
    final AudioItem item;

    TrackInfoEmptyRunnable(AudioActivity activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        AudioActivity.resetTrackInfo(this.activity);
        AudioActivity.clearTrackState(this.activity);
        this.activity.itemName = this.item.getName();
        this.activity.infoName = "";
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoNotes = "";
        this.activity.itemNotes = this.item.getNotes();
        AudioActivity.updateInfoViews(this.activity);
        this.activity.dialogActive = true;
        this.activity.showDialog(2);
    }
}
