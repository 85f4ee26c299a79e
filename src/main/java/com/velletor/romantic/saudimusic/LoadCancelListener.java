/*
 * When the dialog is cancelled, stops the pending track-info task and resets pendingItem, the
 * scroll position and dialog 3.
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class LoadCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    LoadCancelListener(Audio98140 audio98140)
    {
        activity = audio98140;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        // With no task running nothing happens, so a second cancel has no effect.
        if (activity.currentTask != null)
        {
            activity.currentTask.cancel(true);
            activity.currentTask = null;
            activity.pendingItem = null;
            activity.trackInfoScrollY = 0;
            activity.removeDialog(3);
        }
    }

    final Audio98140 activity;
}
