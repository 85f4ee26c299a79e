/*
 * On dialog cancel, stops the running task, resets the track state and clears the track info
 * through static helpers, then closes dialog 3. This happens only when a task exists.
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener {
    final Audio98149 audio;

    CancelTaskListener2(Audio98149 audio) {
        this.audio = audio;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.audio.currentTask != null) {
            this.audio.currentTask.cancel(true);
            Audio98149.resetTrackState(this.audio);
            Audio98149.clearTrackInfo(this.audio);
            this.audio.removeDialog(3);
        }
    }
}
