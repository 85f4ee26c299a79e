/*
 * Removes dialog 3 from Audio98152 and shows a long toast (duration 1) saying track info could not
 * be obtained.
 */
package com.velletor.romantic.saudimusic;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable {
    final Audio98152 audio;

    TrackInfoErrorRunnable2(Audio98152 audio98152) {
        audio = audio98152;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }
}
