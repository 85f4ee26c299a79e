/*
 * Listens to a track load for one item. Error codes -3 and -1 record the failing source on the
 * activity, and other codes are ignored. A ready stream hands the item and its metadata to
 * postResolvedTrackInfo.
 */
package com.velletor.romantic.saudimusic;

final class TrackLoadListener
    implements PlaybackListener3
{

    final Audio98157 activity;
    final AudioItem item;

    TrackLoadListener(Audio98157 audio, AudioItem audioItem)
    {
        super();
        activity = audio;
        item = audioItem;
    }

    @Override
    public final void onLoadError(String source, int code)
    {
        (new StringBuilder("onError: ")).append(code).append(" for: ").append(source).toString();
        switch(code)
        {
        case -3:
        case -1:
            activity.failedTrackSource = source;
            break;
        default:
            break;
        }
    }

    @Override
    public final void onStreamReady(TrackMetadata metadata)
    {
        Audio98157.postResolvedTrackInfo(activity, item, metadata);
    }
}
