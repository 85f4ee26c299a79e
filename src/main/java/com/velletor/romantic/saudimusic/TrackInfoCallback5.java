/*
 * Fills the activity's track-info fields when a lookup finishes and then opens the info dialog. It
 * removes dialog 3 and resets the info. It takes the name and notes from the item, and the name,
 * artist and album from the result. It blanks the info notes, refreshes the views, sets
 * dialogActive and shows dialog 2.
 */
package com.velletor.romantic.saudimusic;

final class TrackInfoCallback5 implements TrackInfoListener2 {
    final AudioActivity activity;
    final AudioItem item;

    TrackInfoCallback5(AudioActivity activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo info) {
        this.activity.removeDialog(3);
        AudioActivity.resetTrackInfo(this.activity);
        this.activity.itemName = this.item.getName();
        // A null result blanks the three fields instead of reading from it.
        if (info != null) {
            this.activity.infoName = info.getName();
            this.activity.infoArtist = info.getArtist();
            this.activity.infoAlbum = info.getAlbum();
        } else {
            this.activity.infoName = "";
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
        }
        this.activity.infoNotes = "";
        this.activity.itemNotes = this.item.getNotes();
        AudioActivity.updateInfoViews(this.activity);
        this.activity.dialogActive = true;
        AudioActivity.clearTrackState(this.activity);
        this.activity.showDialog(2);
    }
}
