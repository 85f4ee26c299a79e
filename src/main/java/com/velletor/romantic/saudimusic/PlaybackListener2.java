/*
 * Per-item playback callback for an Audio98149 screen. onStreamReady passes the constructor's item
 * and the received metadata to access$3700. onLoadError stores the failing URL in lastBadHtml for
 * codes -3 and -1.
 */
package com.velletor.romantic.saudimusic;

final class PlaybackListener2
    implements PlaybackListener3
{

    PlaybackListener2(Audio98149 audio98149, AudioItem audioitem)
    {
        audio = audio98149;
        item = audioitem;
    }

    public final void onLoadError(String s, int i)
    {
        String message = (new StringBuilder()).append("onError: ").append(i).append(" for: ").append(s).toString();
        // Codes -3 and -1 share one branch; every other code leaves lastBadHtml unchanged.
        switch (i)
        {
        case -3:
        case -1:
            audio.lastBadHtml = s;
            break;
        default:
            break;
        }
    }

    public final void onStreamReady(TrackMetadata trackmetadata)
    {
        // The item is fixed at construction, so each listener belongs to one item.
        Audio98149.access$3700(audio, item, trackmetadata);
    }

    final Audio98149 audio;
    final AudioItem item;
}
