/*
 * Receives loaded track info for one item, closes dialog 3 and opens dialog 2 with the details.
 * The title and extra text always come from the item. Artist, album and year come from info, or
 * become empty strings when info is null. The shoutcast field is always blanked, and
 * showingTrackInfo is set before the dialog opens.
 */
package com.velletor.romantic.saudimusic;

final class TrackInfoListener
    implements TrackInfoListener2
{

    final Audio98157 activity;
    final AudioItem item;

    TrackInfoListener(Audio98157 audio, AudioItem audioItem)
    {
        super();
        activity = audio;
        item = audioItem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo info)
    {
        activity.removeDialog(3);
        Audio98157.resetTrackInfo(activity);
        activity.trackInfoTitle = item.getTitle();
        if(info == null)
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        } else
        {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoExtra = item.getDescription();
        Audio98157.updateTrackViews(activity);
        activity.showingTrackInfo = true;
        Audio98157.showTrackInfo(activity);
        activity.showDialog(2);
    }
}
