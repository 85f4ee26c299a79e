/*
 * Closes dialog 3 first, then shows a long toast (duration 1 is Toast.LENGTH_LONG) saying the
 * track info could not be fetched.
 */
package com.velletor.romantic.saudimusic;

import android.widget.Toast;

final class ErrorToastRunnable2 implements Runnable {
    final Audio98149 audio;

    ErrorToastRunnable2(Audio98149 audio) {
        this.audio = audio;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1).show();
    }
}
