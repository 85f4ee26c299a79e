/*
 * When the dialog is cancelled, a stored cacheRefreshTask is cancelled with interruption. The
 * handler then runs the activity's access$5300 and access$5000 hooks and removes dialog 3. With no
 * task stored, nothing happens and dialog 3 is not removed.
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class CancelTaskDialogListener
    implements android.content.DialogInterface.OnCancelListener
{

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(activity.cacheRefreshTask != null)
        {
            // cancel(true) makes isCancelled true, which ends CacheRefreshTask3's loop before its
            // next entry.
            activity.cacheRefreshTask.cancel(true);
            AudioPlayerActivity.access$5300(activity);
            AudioPlayerActivity.access$5000(activity);
            activity.removeDialog(3);
        }
    }

    final AudioPlayerActivity activity;

    CancelTaskDialogListener(AudioPlayerActivity audioplayeractivity)
    {
        activity = audioplayeractivity;
    }
}
