package com.velletor.romantic.saudimusic;

/**
 * Hands loaded metadata for item on to the activity. Errors are only recorded.
 */
final class TrackLoadCallback
    implements PlaybackListener3
{

    TrackLoadCallback(Audio98140 audio98140, AudioItem audioitem)
    {
        activity = audio98140;
        item = audioitem;
    }

    @Override
    public final void onStreamReady(TrackMetadata trackmetadata)
    {
        activity.postTrackInfo(item, trackmetadata);
    }

    @Override
    public final void onLoadError(String s, int i)
    {
        String message = (new StringBuilder()).append("onError: ").append(i).append(" for: ").append(s).toString();
        // Codes -3 and -1 store s as failedTrack. Any other code is ignored.
        switch (i)
        {
        case -3:
        case -1:
            activity.lastBadHtml = s;
            return;

        default:
            return;
        }
    }

    final Audio98140 activity;
    final AudioItem item;
}
