/*
 * Sets trackInfoShowing to false on any dialog button click; which button was pressed, the int
 * argument, is ignored.
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class ClearFlagOnClickListener implements DialogInterface.OnClickListener {
    final Audio98149 audio;

    ClearFlagOnClickListener(Audio98149 audio) {
        this.audio = audio;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.audio.trackInfoShowing = false;
    }
}
