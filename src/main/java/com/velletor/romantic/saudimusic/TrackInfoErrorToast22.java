/*
 * Removes dialog 3 and shows a long toast (length 1 is Toast.LENGTH_LONG) saying that the track
 * info could not be retrieved.
 */
package com.velletor.romantic.saudimusic;

import android.widget.Toast;

final class TrackInfoErrorToast22 implements Runnable {
    final AudioActivity2 activity;

    TrackInfoErrorToast22(AudioActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
