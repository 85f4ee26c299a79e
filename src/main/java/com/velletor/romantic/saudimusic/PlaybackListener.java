/*
 * Per-item playback callback for an Audio98148 screen. onStreamReady passes the received metadata,
 * together with the item given at construction, to showTrackInfo. onLoadError records the failing
 * URL in lastBadHtml for codes -3 and -1 only.
 */
package com.velletor.romantic.saudimusic;

final class PlaybackListener
    implements PlaybackListener3
{

    PlaybackListener(Audio98148 audio98148, AudioItem audioitem)
    {
        audio = audio98148;
        item = audioitem;
    }

    public final void onLoadError(String url, int errorCode)
    {
        // The message is built from the code and URL; for example, code -1 for "x" gives "onError:
        // -1 for: x".
        String message = (new StringBuilder()).append("onError: ").append(errorCode).append(" for: ").append(url).toString();
        // Only codes -3 and -1 keep the URL in lastBadHtml; every other code leaves state unchanged.
        switch (errorCode)
        {
        case -3:
        case -1:
            audio.lastBadHtml = url;
            break;
        default:
            break;
        }
    }

    public final void onStreamReady(TrackMetadata trackmetadata)
    {
        // The item comes from the constructor rather than from the callback, so a separate
        // listener is needed for each item.
        audio.showTrackInfo(item, trackmetadata);
    }

    final Audio98148 audio;
    final AudioItem item;
}
