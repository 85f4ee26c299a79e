/*
 * Removes dialog 3 and shows the unable_to_get_track_info message as a long toast, since 1 is
 * Toast.LENGTH_LONG.
 */
package com.velletor.romantic.saudimusic;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {

    TrackInfoErrorTask(Audio98151 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }

    final Audio98151 activity;
}
