/*
 * Runs when track information for an AudioItem has loaded in a PlaylistActivity. It closes dialog
 * 3, runs access$5000 and fills the track fields from the item and the TrackInfo. It then runs
 * access$4600, raises playDialogPending, runs access$5300 and shows dialog 2.
 */
package com.velletor.romantic.saudimusic;

final class PlaylistTrackInfoListener
    implements TrackInfoListener2
{

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        PlaylistActivity.access$5000(activity);
        activity.trackTitle = item.getTitle();
        // A null TrackInfo leaves artist, album and genre as empty strings. Title and link always
        // come from the item, and trackDetail is always emptied.
        if(trackinfo != null)
        {
            activity.trackArtist = trackinfo.getArtist();
            activity.trackAlbum = trackinfo.getAlbum();
            activity.trackGenre = trackinfo.getGenre();
        } else
        {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackGenre = "";
        }
        activity.trackDetail = "";
        activity.trackLink = item.getLink();
        PlaylistActivity.access$4600(activity);
        // The flag and the access$5300 hook both come before showDialog(2), so they are in effect
        // while the dialog is created.
        activity.playDialogPending = true;
        PlaylistActivity.access$5300(activity);
        activity.showDialog(2);
    }

    final AudioItem item;
    final PlaylistActivity activity;

    PlaylistTrackInfoListener(PlaylistActivity playlistactivity, AudioItem audioitem)
    {
        activity = playlistactivity;
        item = audioitem;
    }
}
