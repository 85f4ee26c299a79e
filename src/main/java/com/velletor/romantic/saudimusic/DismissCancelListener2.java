/*
 * Clears showingTrackInfo when the dialog is cancelled, so the player stops treating the info as
 * shown.
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class DismissCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio98154 player;

    DismissCancelListener2(Audio98154 player) {
        super();
        this.player = player;
    }

    public final void onCancel(DialogInterface dialog) {
        player.showingTrackInfo = false;
    }
}
