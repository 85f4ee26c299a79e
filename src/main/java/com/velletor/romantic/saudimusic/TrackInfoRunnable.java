/*
 * Shows dialog 2 for an item without looked-up details. After closing dialog 3 and resetting
 * state, only the title and extra text come from the item, and artist, album, year and shoutcast
 * are set to empty strings.
 */
package com.velletor.romantic.saudimusic;

final class TrackInfoRunnable
    implements Runnable
{

    final Audio98157 activity;
    final AudioItem item;

    TrackInfoRunnable(Audio98157 audio, AudioItem audioItem)
    {
        super();
        activity = audio;
        item = audioItem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Audio98157.resetTrackInfo(activity);
        Audio98157.showTrackInfo(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoExtra = item.getDescription();
        Audio98157.updateTrackViews(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
