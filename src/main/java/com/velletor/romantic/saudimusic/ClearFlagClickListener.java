/*
 * Clears the owner's infoDialogVisible flag on a click of any dialog button, regardless of which
 * button was pressed.
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class ClearFlagClickListener implements DialogInterface.OnClickListener {
    final Audio98147 owner;

    ClearFlagClickListener(Audio98147 audio) {
        owner = audio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        owner.infoDialogVisible = false;
    }
}
