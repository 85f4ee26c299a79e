/*
 * Receives the outcome of loading one AudioItem's stream for an AudioPlayerActivity. On success it
 * passes the item and the returned TrackMetadata to the activity's access$3700 hook. On error it
 * may record the failing key.
 */
package com.velletor.romantic.saudimusic;

final class AudioPlayerPlaybackListener
    implements PlaybackListener3
{

    @Override
    public final void onStreamReady(TrackMetadata playbackresult)
    {
        AudioPlayerActivity.access$3700(activity, item, playbackresult);
    }

    @Override
    public final void onLoadError(String key, int code)
    {
        String message = (new StringBuilder("onError: ")).append(code).append(" for: ").append(key).toString();
        // Only codes -3 and -1 set failedItem. Any other code leaves the previous failedItem in
        // place.
        switch(code)
        {
        case -3:
        case -1:
            activity.failedItem = key;
            break;
        default:
            break;
        }
    }

    final AudioItem item;
    final AudioPlayerActivity activity;

    AudioPlayerPlaybackListener(AudioPlayerActivity audioplayeractivity, AudioItem audioitem)
    {
        activity = audioplayeractivity;
        item = audioitem;
    }
}
