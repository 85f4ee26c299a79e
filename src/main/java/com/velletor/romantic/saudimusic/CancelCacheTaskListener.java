/*
 * When the dialog is cancelled while audio.infoTask exists, calls cancel(true) on that task, runs
 * access$5300 and then access$5000 on Audio98152, and removes dialog 3.
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class CancelCacheTaskListener implements DialogInterface.OnCancelListener {
    final Audio98152 audio;

    CancelCacheTaskListener(Audio98152 audio98152) {
        audio = audio98152;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        if (audio.infoTask != null) {
            audio.infoTask.cancel(true);
            Audio98152.access$5300(audio);
            Audio98152.access$5000(audio);
            audio.removeDialog(3);
        }
    }
}
