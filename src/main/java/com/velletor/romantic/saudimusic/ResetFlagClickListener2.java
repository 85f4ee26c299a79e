/*
 * Sets audio.infoDialogShown to false when any dialog button is clicked, regardless of which one
 * was pressed.
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class ResetFlagClickListener2 implements DialogInterface.OnClickListener {
    final Audio98153 audio;

    ResetFlagClickListener2(Audio98153 audio98153) {
        audio = audio98153;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.infoDialogShown = false;
    }
}
