/*
 * Shows the track-info dialog for Audio98141. It closes dialog 3, copies the item and metadata
 * into the activity through setTrackInfo, resets the scroll, raises showingTrackInfo and opens
 * dialog 2.
 */
package com.velletor.romantic.saudimusic;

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
        // setTrackInfo runs before showDialog(2), so the fields are set when the dialog is opened.
        activity.setTrackInfo(item, result);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        // isNewTrack receives the item's uri only after the dialog is shown.
        activity.isNewTrack(item.getUri());
    }

    final Audio98141 activity;
    final AudioItem item;
    final TrackMetadata result;
}
