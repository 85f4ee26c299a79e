/*
 * Shows dialog 2 for an item with no track info loaded: title and details come from the item, and
 * artist, album, year and comment are blanked. Unlike InfoLoadCallback, access$5300 runs before
 * the fields are filled.
 */
package com.velletor.romantic.saudimusic;

final class ShowTrackTask implements Runnable {

    ShowTrackTask(Audio98151 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio98151.access$5000(activity);
        Audio98151.access$5300(activity);
        activity.infoTitle = item.getTitle();
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoComment = "";
        activity.infoDetails = item.getDetails();
        Audio98151.access$4600(activity);
        activity.infoDialogShowing = true;
        activity.showDialog(2);
    }

    final Audio98151 activity;
    final AudioItem item;
}
