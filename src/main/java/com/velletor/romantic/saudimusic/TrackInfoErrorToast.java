/*
 * Closes dialog 3 and shows a long toast saying the track info could not be retrieved.
 */
package com.velletor.romantic.saudimusic;

import android.widget.Toast;

final class TrackInfoErrorToast
    implements Runnable
{

    TrackInfoErrorToast(Audio98140 audio98140)
    {
        activity = audio98140;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio98140 activity;
}
