/*
 * Clears audio.infoDialogShown when the dialog is cancelled, undoing the flag set before the info
 * dialog is shown.
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class ResetFlagCancelListener implements DialogInterface.OnCancelListener {
    final Audio98152 audio;

    ResetFlagCancelListener(Audio98152 audio98152) {
        audio = audio98152;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.infoDialogShown = false;
    }
}
