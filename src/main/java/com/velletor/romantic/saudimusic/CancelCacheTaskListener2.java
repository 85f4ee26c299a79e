/*
 * On dialog cancel with an existing audio.infoTask, calls cancel(true) on it, then runs
 * access$5300 and access$5000 on Audio98153 and removes dialog 3.
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class CancelCacheTaskListener2 implements DialogInterface.OnCancelListener {
    final Audio98153 audio;

    CancelCacheTaskListener2(Audio98153 audio98153) {
        audio = audio98153;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        if (audio.infoTask != null) {
            audio.infoTask.cancel(true);
            Audio98153.access$5300(audio);
            Audio98153.access$5000(audio);
            audio.removeDialog(3);
        }
    }
}
