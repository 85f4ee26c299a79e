/*
 * Clears infoDialogShowing when any button of its dialog is clicked; which is ignored, so every
 * button resets the flag.
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class ClickResetListener implements DialogInterface.OnClickListener {

    ClickResetListener(Audio98151 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.infoDialogShowing = false;
    }

    final Audio98151 activity;
}
