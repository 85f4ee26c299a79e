/*
 * Clears the activity's dialogActive flag when a dialog is cancelled, for example with the Back
 * key, rather than closed by a button.
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class DismissFlagCancelListener2 implements DialogInterface.OnCancelListener {
    final AudioActivity2 activity;

    DismissFlagCancelListener2(AudioActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.dialogActive = false;
    }
}
