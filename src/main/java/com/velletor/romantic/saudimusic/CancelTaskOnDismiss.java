/*
 * When a dialog is cancelled, cancels the activity's refresh task with interruption, resets the
 * track state and track info, and removes dialog 3; if no task exists, it does nothing.
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class CancelTaskOnDismiss implements DialogInterface.OnCancelListener {
    final AudioActivity activity;

    CancelTaskOnDismiss(AudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.activity.refreshTask != null) {
            this.activity.refreshTask.cancel(true);
            AudioActivity.clearTrackState(this.activity);
            AudioActivity.resetTrackInfo(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
