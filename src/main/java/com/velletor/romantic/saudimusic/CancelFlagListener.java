/*
 * When the dialog is cancelled, clears the owner's infoDialogVisible flag so the info dialog is no
 * longer recorded as showing.
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class CancelFlagListener implements DialogInterface.OnCancelListener {
    final Audio98147 owner;

    CancelFlagListener(Audio98147 audio) {
        owner = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.infoDialogVisible = false;
    }
}
