/*
 * When its dialog is cancelled while an infoTask exists, cancels that task, runs two activity
 * helpers and removes dialog 3; with no task it does nothing.
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class CancelLoadListener2 implements DialogInterface.OnCancelListener {

    CancelLoadListener2(Audio98151 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.infoTask != null) {
            activity.infoTask.cancel(true);
            Audio98151.access$5300(activity);
            Audio98151.access$5000(activity);
            activity.removeDialog(3);
        }
    }

    final Audio98151 activity;
}
