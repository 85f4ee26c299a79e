/*
 * Closes dialog 3 of an AudioPlayerActivity and shows the unable_to_get_track_info text as a
 * toast. Duration 1 is Toast.LENGTH_LONG.
 */
package com.velletor.romantic.saudimusic;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable2
    implements Runnable
{

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }

    final AudioPlayerActivity activity;

    ShowTrackInfoErrorRunnable2(AudioPlayerActivity audioplayeractivity)
    {
        activity = audioplayeractivity;
    }
}
