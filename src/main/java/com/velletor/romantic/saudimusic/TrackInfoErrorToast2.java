/*
 * Removes dialog 3 and shows a long toast (length 1 is Toast.LENGTH_LONG) saying the track info
 * could not be retrieved.
 */
package com.velletor.romantic.saudimusic;

import android.widget.Toast;

final class TrackInfoErrorToast2 implements Runnable {
    final AudioActivity activity;

    TrackInfoErrorToast2(AudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
