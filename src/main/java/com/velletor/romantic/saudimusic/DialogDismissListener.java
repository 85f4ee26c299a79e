package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

/**
 * Listens for cancellation of track info dialog.
 */
final class DialogDismissListener implements DialogInterface.OnCancelListener {
    final Audio98160 player;

    /**
     * Constructor.
     *
     * @param player Activity instance
     */
    DialogDismissListener(final Audio98160 player) {
        this.player = player;
    }

    /**
     * Fired when dialog cancelled.
     */
    @Override
    public final void onCancel(final DialogInterface f_button) {
        // A back press or outside touch clears the flag; DialogButtonListener does the same for
        // the close button.
        player.showingTrackInfo = false;
    }
}
