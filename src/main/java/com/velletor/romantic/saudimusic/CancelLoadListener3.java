/*
 * When the dialog is cancelled, stops the player's running task if there is one, resets and
 * cancels info loading, and closes dialog 3.
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class CancelLoadListener3 implements DialogInterface.OnCancelListener {
    final Audio98154 player;

    CancelLoadListener3(Audio98154 player) {
        super();
        this.player = player;
    }

    public final void onCancel(DialogInterface dialog) {
        if (player.currentTask != null) {
            // Passing true lets the task's running thread be interrupted.
            player.currentTask.cancel(true);
            Audio98154.resetInfoState(player);
            Audio98154.cancelInfoLoad(player);
            player.removeDialog(3);
        }
    }
}
