package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

/**
 * Cancel listener for the track info loading dialog.
 */
final class CancelLoadListener4 implements DialogInterface.OnCancelListener {
    final Audio98159 player;

    /**
     * Creates a new load listener.
     *
     * @param player Activity instance
     */
    CancelLoadListener4(final Audio98159 player) {
        this.player = player;
    }

    /**
     * Fired when the loading dialog is cancelled.
     */
    @Override
    public final void onCancel(final DialogInterface dialog) {
        // With no info task, cancelling resets nothing; pending info and track info state are left
        // as they were.
        if(player.infoTask != null) {
            // Abort asynchronous task
            player.infoTask.cancel(true);

            // Reset state and dismiss loading dialog
            player.infoTask = null; player.pendingInfoItem = null;
            player.trackInfoScrollY = 0;
            // Removing dialog 3 rather than only dismissing it drops the Activity's stored
            // instance, so the next showDialog(3) creates the loading dialog again.
            player.removeDialog(3);
        }
    }
}
