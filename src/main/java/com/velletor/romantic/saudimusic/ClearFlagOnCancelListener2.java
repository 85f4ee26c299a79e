/*
 * Sets showingTrackInfo back to false when the dialog is cancelled, undoing the true that is set
 * before showDialog(2) elsewhere.
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class ClearFlagOnCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio98150 audio;

    ClearFlagOnCancelListener2(Audio98150 audio) {
        this.audio = audio;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        this.audio.showingTrackInfo = false;
    }
}
