package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

/**
 * Listens for click of close button in track info dialog.
 */
final class DialogButtonListener implements DialogInterface.OnClickListener {
    final Audio98160 player;

    /**
     * Constructor.
     *
     * @param player Activity instance
     */
    DialogButtonListener(final Audio98160 player) {
        this.player = player;
    }

    /**
     * Fired when close button clicked.
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Which button was pressed is ignored, so every button resets the flag exactly as
        // cancelling does.
        player.showingTrackInfo = false;
    }
}
