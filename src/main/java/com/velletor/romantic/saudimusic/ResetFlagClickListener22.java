/*
 * Clears the activity's dialogActive flag when any dialog button is clicked; which button was
 * clicked is ignored.
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class ResetFlagClickListener22 implements DialogInterface.OnClickListener {
    final AudioActivity2 activity;

    ResetFlagClickListener22(AudioActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.dialogActive = false;
    }
}
