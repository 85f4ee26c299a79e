/*
 * Runs a deferred play step for a PlaylistActivity. It closes dialog 3, passes the item and its
 * PlaybackResult to access$3200, and runs access$4600. It then raises playDialogPending, shows
 * dialog 2 and finally hands the item's key to access$4100.
 */
package com.velletor.romantic.saudimusic;

final class PendingPlayRunnable
    implements Runnable
{

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        PlaylistActivity.access$3200(activity, item, data);
        PlaylistActivity.access$4600(activity);
        // The flag is set before showDialog(2), so it is already true while the dialog is created
        // and shown.
        activity.playDialogPending = true;
        activity.showDialog(2);
        PlaylistActivity.access$4100(activity, item.getKey());
    }

    final AudioItem item;
    final PlaylistActivity activity;
    final PlaybackResult data;

    PendingPlayRunnable(PlaylistActivity playlistactivity, AudioItem audioitem, PlaybackResult playbackresult)
    {
        activity = playlistactivity;
        item = audioitem;
        data = playbackresult;
    }
}
