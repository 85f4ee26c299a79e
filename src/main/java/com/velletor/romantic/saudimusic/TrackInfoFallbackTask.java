package com.velletor.romantic.saudimusic;

/**
 * Shows dialog 2 filled only from the item: title and genre, with every other field empty.
 */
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
        Audio98140.access$5000(activity);
        // Unlike TrackInfoLoadedCallback, access$5300 runs here before the fields are filled.
        Audio98140.access$5300(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoComment = "";
        activity.trackInfoGenre = item.getGenre();
        Audio98140.access$4600(activity);
        activity.trackInfoDialogShown = true;
        activity.showDialog(2);
    }

    final Audio98140 activity;
    final AudioItem item;
}
