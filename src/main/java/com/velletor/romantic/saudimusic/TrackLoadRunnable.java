/*
 * Closes dialog 3, fills the track views from the item and its resolved metadata, and opens dialog
 * 2. It then starts loading the cover image for the item's URI last, after the dialog is shown.
 */
package com.velletor.romantic.saudimusic;

final class TrackLoadRunnable
    implements Runnable
{

    final Audio98157 activity;
    final AudioItem item;
    final TrackMetadata resolved;

    TrackLoadRunnable(Audio98157 audio, AudioItem audioItem, TrackMetadata metadata)
    {
        super();
        activity = audio;
        item = audioItem;
        resolved = metadata;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Audio98157.postTrackInfo(activity, item, resolved);
        Audio98157.updateTrackViews(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio98157.loadCoverImage(activity, item.getUri());
    }
}
