/*
 * UI-thread step for an Audio98149 screen that removes dialog 3, passes the item and metadata
 * through access$3200, calls access$4600, sets showingTrackInfo, shows dialog 2 and then calls
 * access$4100 with the item's URL.
 */
package com.velletor.romantic.saudimusic;

final class PlayItemRunnable2
    implements Runnable
{

    PlayItemRunnable2(Audio98149 audio98149, AudioItem audioitem, TrackMetadata trackmetadata)
    {
        audio = audio98149;
        item = audioitem;
        info = trackmetadata;
    }

    public final void run()
    {
        audio.removeDialog(3);
        // The item and info come from the constructor, so each instance serves exactly one track.
        Audio98149.access$3200(audio, item, info);
        Audio98149.access$4600(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Audio98149.access$4100(audio, item.getUrl());
    }

    final Audio98149 audio;
    final AudioItem item;
    final TrackMetadata info;
}
