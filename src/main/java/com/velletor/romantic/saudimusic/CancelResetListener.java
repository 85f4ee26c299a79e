/*
 * Clears the activity's infoDialogShowing flag when the dialog it listens to is cancelled, so the
 * flag no longer reports that dialog as shown.
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class CancelResetListener implements DialogInterface.OnCancelListener {

    CancelResetListener(Audio98151 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.infoDialogShowing = false;
    }

    final Audio98151 activity;
}
