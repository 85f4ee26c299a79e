package com.velletor.romantic.saudimusic;

/**
 * Runs on the UI thread after metadata resolves. It closes dialog 3, fills and shows dialog 2.
 */
final class TrackLoadRunnableAlt
    implements Runnable
{

    final Audio98158 activity;
    final AudioItem item;
    final TrackMetadata resolved;

    TrackLoadRunnableAlt(Audio98158 audio, AudioItem audioItem, TrackMetadata metadata)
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
        activity.setTrackInfo(item, resolved);
        // Set before dialog 2 opens; the dialog's dismiss listeners reset it.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
