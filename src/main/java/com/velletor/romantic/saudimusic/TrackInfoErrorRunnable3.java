/*
 * Closes dialog 3 and shows a long toast (duration 1 is LENGTH_LONG) saying the track info could
 * not be fetched.
 */
package com.velletor.romantic.saudimusic;

import android.widget.Toast;

final class TrackInfoErrorRunnable3
    implements Runnable
{

    final Audio98157 activity;

    TrackInfoErrorRunnable3(Audio98157 audio)
    {
        super();
        activity = audio;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}
