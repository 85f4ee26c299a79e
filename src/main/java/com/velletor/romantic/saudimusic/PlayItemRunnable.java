/*
 * UI-thread step for an Audio98148 screen that removes dialog 3, fills the track info for one
 * item, resets the scroll offset, sets showingTrackInfo, shows dialog 2 and finally calls
 * hasNewHtml with the item's URI.
 */
package com.velletor.romantic.saudimusic;

final class PlayItemRunnable
    implements Runnable
{

    PlayItemRunnable(Audio98148 audio98148, AudioItem audioitem, TrackMetadata trackmetadata)
    {
        audio = audio98148;
        item = audioitem;
        info = trackmetadata;
    }

    public final void run()
    {
        audio.removeDialog(3);
        // The track info and scroll offset are set before showDialog(2), so the dialog opens at
        // the top with the new item's details.
        audio.setTrackInfo(item, info);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        audio.hasNewHtml(item.getUri());
    }

    final Audio98148 audio;
    final AudioItem item;
    final TrackMetadata info;
}
