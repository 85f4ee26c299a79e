/*
 * Resets audio.infoDialogShown to false when the dialog is cancelled, so the screen no longer
 * treats the info dialog as open.
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class ResetFlagCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio98153 audio;

    ResetFlagCancelListener2(Audio98153 audio98153) {
        audio = audio98153;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.infoDialogShown = false;
    }
}
