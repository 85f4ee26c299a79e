package com.velletor.romantic.saudimusic;

/**
 * Replaces dialog 3 with dialog 2 for item, using the loaded metadata.
 */
final class TrackReadyTask
    implements Runnable
{

    TrackReadyTask(Audio98141 audio98141, AudioItem audioitem, TrackMetadata trackmetadata)
    {
        activity = audio98141;
        item = audioitem;
        result = trackmetadata;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Audio98141.access$3200(activity, item, result);
        Audio98141.access$4600(activity);
        activity.trackInfoDialogShown = true;
        activity.showDialog(2);
        // access$4100 receives the item's url only after the dialog is shown.
        Audio98141.access$4100(activity, item.getUrl());
    }

    final Audio98141 activity;
    final AudioItem item;
    final TrackMetadata result;
}
