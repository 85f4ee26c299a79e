package com.velletor.romantic.saudimusic;

import android.widget.Toast;

/**
 * Runnable for showing error toast on UI thread.
 */
final class TrackInfoErrorRunnable4 implements Runnable {
    final Audio98160 player;

    /**
     * Constructor.
     *
     * @param player The parent Activity
     */
    TrackInfoErrorRunnable4(final Audio98160 player) {
        this.player = player;
    }

    /**
     * Shows error toast on UI thread.
     */
    @Override
    public final void run() {
        // Only the loading dialog is removed. showingTrackInfo and pending info are left as they
        // are, and no info dialog follows.
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
