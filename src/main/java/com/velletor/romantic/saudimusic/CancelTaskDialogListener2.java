/*
 * On dialog cancel, if the owner holds a track info task, that task is cancelled with
 * interruption, access$5300 and then access$5000 are called, and dialog 3 is removed.
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class CancelTaskDialogListener2 implements DialogInterface.OnCancelListener {
    final Audio98146 owner;

    CancelTaskDialogListener2(Audio98146 audio) {
        owner = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (owner.trackInfoTask != null) {
            owner.trackInfoTask.cancel(true);
            Audio98146.access$5300(owner);
            Audio98146.access$5000(owner);
            owner.removeDialog(3);
        }
    }
}
