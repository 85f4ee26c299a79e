/*
 * Dialog cancel listener that aborts an Audio98148 screen's pending track-info task and removes
 * dialog 3.
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class CancelTaskListener
    implements android.content.DialogInterface.OnCancelListener
{

    public final void onCancel(DialogInterface dialoginterface)
    {
        // After TaskComplete or ShowInfoRunnable has cleared pendingTask, a cancel does nothing.
        if (audio.pendingTask != null)
        {
            // cancel(true) allows the worker thread to be interrupted. Both pending fields are
            // then cleared so no finished result is tied to them.
            audio.pendingTask.cancel(true);
            audio.pendingTask = null;
            audio.pendingItem = null;
            audio.removeDialog(3);
        }
    }

    final Audio98148 audio;

    CancelTaskListener(Audio98148 audio98148)
    {
        audio = audio98148;
    }
}
