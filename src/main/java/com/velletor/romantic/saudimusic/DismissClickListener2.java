/*
 * Clears showingTrackInfo on any dialog button; which is ignored, so every button acts alike.
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class DismissClickListener2 implements DialogInterface.OnClickListener {
    final Audio98154 player;

    DismissClickListener2(Audio98154 player) {
        super();
        this.player = player;
    }

    public final void onClick(DialogInterface dialog, int which) {
        player.showingTrackInfo = false;
    }
}
