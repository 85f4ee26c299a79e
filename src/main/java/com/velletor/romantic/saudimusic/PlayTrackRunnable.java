/*
 * Prepares an AudioPlayerActivity to show dialog 2 for an item with no fetched track details. It
 * closes dialog 3 and runs the access$5000 and access$5300 hooks. It then takes the title and link
 * from the item, leaves artist, album, genre and detail empty, runs access$4600 and shows dialog 2
 * with playDialogPending set.
 */
package com.velletor.romantic.saudimusic;

final class PlayTrackRunnable
    implements Runnable
{

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        AudioPlayerActivity.access$5000(activity);
        // access$5300 runs before the fields are filled, whereas AudioPlayerTrackInfoListener runs
        // it after them.
        AudioPlayerActivity.access$5300(activity);
        activity.trackTitle = item.getTitle();
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackGenre = "";
        activity.trackDetail = "";
        activity.trackLink = item.getLink();
        AudioPlayerActivity.access$4600(activity);
        activity.playDialogPending = true;
        activity.showDialog(2);
    }

    final AudioItem item;
    final AudioPlayerActivity activity;

    PlayTrackRunnable(AudioPlayerActivity audioplayeractivity, AudioItem audioitem)
    {
        activity = audioplayeractivity;
        item = audioitem;
    }
}
