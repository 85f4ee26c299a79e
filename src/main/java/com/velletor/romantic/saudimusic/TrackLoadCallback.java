/*
 * Listener for one item's load. A ready stream forwards the item and its metadata to
 * postTrackInfo, and a load error is checked against the codes that record the failing URL in
 * lastBadHtml.
 */
package com.velletor.romantic.saudimusic;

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
        // The item captured at construction is passed along, so the metadata stays paired with the
        // item that started this load.
        activity.postTrackInfo(item, trackmetadata);
    }

    @Override
    public final void onLoadError(String url, int errorCode)
    {
        String message = (new StringBuilder()).append("onError: ").append(errorCode).append(" for: ").append(url).toString();
        // Codes -3 and -1 store the URL in lastBadHtml. Any other code is ignored.
        switch (errorCode)
        {
        case -3:
        case -1:
            activity.lastBadHtml = url;
            return;

        default:
            return;
        }
    }

    final Audio98140 activity;
    final AudioItem item;
}
