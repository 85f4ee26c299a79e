/*
 * Runs when track information for one AudioItem has arrived. It closes dialog 3, fills the
 * AudioPlayerActivity's track fields from the item and the TrackInfo, and opens dialog 2 with
 * playDialogPending set to true. DialogOkListener2 and DialogCancelListener2 later set that flag
 * back to false.
 */
package com.velletor.romantic.saudimusic;

final class AudioPlayerTrackInfoListener
    implements TrackInfoListener2
{

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        AudioPlayerActivity.access$5000(activity);
        activity.trackTitle = item.getTitle();
        // A null TrackInfo is accepted. Artist, album and genre then become empty strings rather
        // than null, while title and link still come from the item.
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
        AudioPlayerActivity.access$4600(activity);
        // The flag is raised and access$5300 runs before showDialog(2), so both are in place when
        // the dialog is built.
        activity.playDialogPending = true;
        AudioPlayerActivity.access$5300(activity);
        activity.showDialog(2);
    }

    final AudioItem item;
    final AudioPlayerActivity activity;

    AudioPlayerTrackInfoListener(AudioPlayerActivity audioplayeractivity, AudioItem audioitem)
    {
        activity = audioplayeractivity;
        item = audioitem;
    }
}
