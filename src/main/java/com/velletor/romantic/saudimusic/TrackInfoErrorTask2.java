/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string; Toast needs a
 * Looper thread, normally the UI thread.
 */
package com.velletor.romantic.saudimusic;

import android.widget.Toast;

final class TrackInfoErrorTask2 implements Runnable {
    final Audio98154 player;

    TrackInfoErrorTask2(Audio98154 player) {
        super();
        this.player = player;
    }

    public final void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
