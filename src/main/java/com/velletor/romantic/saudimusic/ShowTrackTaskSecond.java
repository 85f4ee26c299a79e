/*
 * Shows dialog 2 for an item using metadata it already has. After dialog 3 is removed, access$3200
 * gets the item and the result, then access$4600 runs and the flag is set before the dialog opens;
 * the item's key goes to access$4100 last.
 */
package com.velletor.romantic.saudimusic;

final class ShowTrackTaskSecond implements Runnable {

    ShowTrackTaskSecond(Audio98152 activity, AudioItem item, TrackMetadata result) {
        this.activity = activity;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio98152.access$3200(activity, item, result);
        Audio98152.access$4600(activity);
        activity.infoDialogShowing = true;
        activity.showDialog(2);
        Audio98152.access$4100(activity, item.getKey());
    }

    final Audio98152 activity;
    final AudioItem item;
    final TrackMetadata result;
}
