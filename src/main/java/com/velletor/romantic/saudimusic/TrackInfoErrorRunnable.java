/*
 * Failure step for the track-info lookup: it removes dialog 3 and shows a long Toast with the
 * unable_to_get_track_info string. It does not clear pendingTask or pendingItem.
 */
package com.velletor.romantic.saudimusic;

import android.widget.Toast;

final class TrackInfoErrorRunnable
    implements Runnable
{

    public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio98148 audio;

    TrackInfoErrorRunnable(Audio98148 audio98148)
    {
        audio = audio98148;
    }
}
