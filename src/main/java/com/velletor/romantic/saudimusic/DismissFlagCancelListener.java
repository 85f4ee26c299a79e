/*
 * Clears the activity's dialogActive flag when a dialog is cancelled, for example with the Back
 * key, rather than closed by a button.
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class DismissFlagCancelListener implements DialogInterface.OnCancelListener {
    final AudioActivity activity;

    DismissFlagCancelListener(AudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.dialogActive = false;
    }
}
