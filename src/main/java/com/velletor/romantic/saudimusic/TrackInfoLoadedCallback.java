/*
 * Receives fetched TrackInfo for an item and fills the activity's track-info fields from it before
 * showing dialog 2. A null result leaves artist, album and year blank. The title and description
 * always come from the item, and the shoutcast field is always blank.
 */
package com.velletor.romantic.saudimusic;

final class TrackInfoLoadedCallback
    implements TrackInfoListener2
{

    TrackInfoLoadedCallback(Audio98140 audio98140, AudioItem audioitem)
    {
        activity = audio98140;
        item = audioitem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        activity.trackInfoScrollY = 0;
        activity.trackInfoTitle = item.getTitle();
        if (trackinfo != null)
        {
            activity.trackInfoArtist = trackinfo.getArtist();
            activity.trackInfoAlbum = trackinfo.getAlbum();
            activity.trackInfoYear = trackinfo.getYear();
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.showingTrackInfo = true;
        // Clearing currentTask here means a later LoadCancelListener cancel does nothing for this
        // finished load.
        activity.currentTask = null;
        activity.pendingItem = null;
        activity.showDialog(2);
    }

    final Audio98140 activity;
    final AudioItem item;
}
