/*
 * Sets showingTrackInfo to false on any dialog button click; which button was pressed, the int
 * argument, is ignored.
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class ClearFlagOnClickListener2 implements DialogInterface.OnClickListener {
    final Audio98150 audio;

    ClearFlagOnClickListener2(Audio98150 audio) {
        this.audio = audio;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.audio.showingTrackInfo = false;
    }
}
