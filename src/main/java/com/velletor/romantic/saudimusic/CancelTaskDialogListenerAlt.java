/*
 * On dialog cancel, when the owner has a track info task, it cancels it with interruption, calls
 * access$5300 then access$5000, and removes dialog 3.
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class CancelTaskDialogListenerAlt implements DialogInterface.OnCancelListener {
    final Audio98147 owner;

    CancelTaskDialogListenerAlt(Audio98147 audio) {
        owner = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (owner.trackInfoTask != null) {
            owner.trackInfoTask.cancel(true);
            Audio98147.access$5300(owner);
            Audio98147.access$5000(owner);
            owner.removeDialog(3);
        }
    }
}
