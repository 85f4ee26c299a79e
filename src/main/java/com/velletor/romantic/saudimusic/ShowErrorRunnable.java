package com.velletor.romantic.saudimusic;

import android.widget.Toast;

final class ShowErrorRunnable implements Runnable {
    final Audio98150 audio;

    ShowErrorRunnable(Audio98150 audio) {
        this.audio = audio;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Closes dialog 3 first, then shows the failure as a long toast.
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
