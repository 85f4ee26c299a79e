/*
 * Prepares a PlaylistActivity to show dialog 2 without track details. It removes dialog 3, runs
 * access$5000 and access$5300, and sets the title and link from the item with the other text
 * fields empty. It then runs access$4600 and shows dialog 2 with playDialogPending true.
 */
package com.velletor.romantic.saudimusic;

final class PlayTrackRunnable2
    implements Runnable
{

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        PlaylistActivity.access$5000(activity);
        PlaylistActivity.access$5300(activity);
        activity.trackTitle = item.getTitle();
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackGenre = "";
        activity.trackDetail = "";
        activity.trackLink = item.getLink();
        PlaylistActivity.access$4600(activity);
        // Raised before showDialog(2), so the flag is true while the dialog is open. The dialog's
        // OK or cancel listeners clear it.
        activity.playDialogPending = true;
        activity.showDialog(2);
    }

    final AudioItem item;
    final PlaylistActivity activity;

    PlayTrackRunnable2(PlaylistActivity playlistactivity, AudioItem audioitem)
    {
        activity = playlistactivity;
        item = audioitem;
    }
}
