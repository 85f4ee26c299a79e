/*
 * On dialog cancel, stops the running load, forgets its task and pending item and closes dialog 3.
 * Nothing happens when no task is running.
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class CancelLoadListener implements DialogInterface.OnCancelListener {
    final Audio98150 audio;

    CancelLoadListener(Audio98150 audio) {
        this.audio = audio;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.audio.currentTask != null) {
            this.audio.currentTask.cancel(true);
            this.audio.currentTask = null;
            this.audio.pendingItem = null;
            this.audio.removeDialog(3);
        }
    }
}
