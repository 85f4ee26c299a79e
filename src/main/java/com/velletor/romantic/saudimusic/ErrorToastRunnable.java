/*
 * Removes dialog 3 and shows a long toast (duration 1) with the unable-to-get-track-info text,
 * using the owner as the Context.
 */
package com.velletor.romantic.saudimusic;

import android.widget.Toast;

final class ErrorToastRunnable implements Runnable {
    final Audio98147 owner;

    ErrorToastRunnable(Audio98147 audio) {
        owner = audio;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }
}
