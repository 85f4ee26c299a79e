/*
 * Removes dialog 3 from Audio98153, then shows a long toast (duration 1) reporting that track info
 * was unavailable.
 */
package com.velletor.romantic.saudimusic;

import android.widget.Toast;

final class TrackInfoErrorRunnable22 implements Runnable {
    final Audio98153 audio;

    TrackInfoErrorRunnable22(Audio98153 audio98153) {
        audio = audio98153;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }
}
