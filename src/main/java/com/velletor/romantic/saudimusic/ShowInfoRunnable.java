/*
 * UI-thread step that opens the track-info dialog using only the item's own title and description.
 * It removes dialog 3, clears the pending item and task, blanks the other fields, resets the
 * scroll offset, sets showingTrackInfo and then shows dialog 2.
 */
package com.velletor.romantic.saudimusic;

final class ShowInfoRunnable
    implements Runnable
{

    ShowInfoRunnable(Audio98148 audio98148, AudioItem audioitem)
    {
        audio = audio98148;
        item = audioitem;
    }

    public final void run()
    {
        audio.removeDialog(3);
        audio.pendingItem = null;
        // With pendingTask null, a later CancelTaskListener.onCancel does nothing.
        audio.pendingTask = null;
        audio.trackInfoTitle = item.getTitle();
        // These fields are blanked so details left over from a previously shown track do not
        // appear for this item.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    final Audio98148 audio;
    final AudioItem item;
}
