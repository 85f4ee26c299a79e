/*
 * Shows the track-info dialog, id 2, for an item without fetched metadata. It closes dialog 3,
 * fills the title and description from the item, blanks artist, album, year and the shoutcast
 * field, and clears the pending task.
 */
package com.velletor.romantic.saudimusic;

final class TrackInfoFallbackTask
    implements Runnable
{

    TrackInfoFallbackTask(Audio98140 audio98140, AudioItem audioitem)
    {
        activity = audio98140;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.trackInfoScrollY = 0;
        // Unlike TrackInfoLoadedCallback, the pending task and item are cleared before the fields are
        // filled.
        activity.currentTask = null;
        activity.pendingItem = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // showingTrackInfo is raised before showDialog, so it is already set when the dialog
        // opens.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    final Audio98140 activity;
    final AudioItem item;
}
