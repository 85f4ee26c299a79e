/*
 * Clears audio.infoDialogShown on any dialog button click, whichever button was pressed, marking
 * the info dialog as closed.
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class ResetFlagClickListener implements DialogInterface.OnClickListener {
    final Audio98152 audio;

    ResetFlagClickListener(Audio98152 audio98152) {
        audio = audio98152;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.infoDialogShown = false;
    }
}
