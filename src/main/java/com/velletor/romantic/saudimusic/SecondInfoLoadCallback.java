/*
 * Fills Audio98152's info fields for one item once its track info arrives, then shows dialog 2.
 * Title and details always come from the item, and the comment is always emptied. If info is null,
 * artist, album and year become empty strings, so the dialog never receives nulls from this path.
 */
package com.velletor.romantic.saudimusic;

final class SecondInfoLoadCallback implements TrackInfoListener2 {

    SecondInfoLoadCallback(Audio98152 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo info) {
        activity.removeDialog(3);
        Audio98152.access$5000(activity);
        activity.infoTitle = item.getTitle();
        if (info != null) {
            activity.infoArtist = info.getArtist();
            activity.infoAlbum = info.getAlbum();
            activity.infoYear = info.getYear();
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoYear = "";
        }
        activity.infoComment = "";
        activity.infoDetails = item.getDetails();
        Audio98152.access$4600(activity);
        // infoDialogShowing goes true before showDialog(2), and the dialog's click or cancel
        // listener sets it back to false.
        activity.infoDialogShowing = true;
        Audio98152.access$5300(activity);
        activity.showDialog(2);
    }

    final Audio98152 activity;
    final AudioItem item;
}
