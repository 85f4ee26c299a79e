/*
 * Completion callback for the track-info lookup of one Audio98148 item. It removes dialog 3, fills
 * the title and description from the item and the artist, album and year from the result, resets
 * the scroll offset, clears the pending state and shows dialog 2.
 */
package com.velletor.romantic.saudimusic;

final class TaskComplete
    implements TrackInfoListener2
{

    public final void onTrackInfoLoaded(TrackInfo trackinfo)
    {
        audio.removeDialog(3);
        audio.pendingItem = null;
        audio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year set to "" so earlier
        // values do not carry over.
        if (trackinfo != null)
        {
            audio.trackInfoArtist = trackinfo.getArtist();
            audio.trackInfoAlbum = trackinfo.getAlbum();
            audio.trackInfoYear = trackinfo.getYear();
        } else
        {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // trackInfoShoutcast is always blanked on this path.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // pendingTask is cleared before the dialog opens, so cancelling dialog 3 afterwards
        // through CancelTaskListener does nothing.
        audio.pendingTask = null;
        audio.showDialog(2);
    }

    final Audio98148 audio;
    final AudioItem item;

    TaskComplete(Audio98148 audio98148, AudioItem audioitem)
    {
        audio = audio98148;
        item = audioitem;
    }
}
