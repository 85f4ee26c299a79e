/*
 * When the dialog is cancelled while a track-info task exists, it calls cancel(true) on that task,
 * runs the activity's showTrackInfo and resetTrackInfo helpers, and removes dialog 3. With no
 * task, nothing happens.
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class TaskCancelListener
    implements DialogInterface.OnCancelListener
{

    final Audio98157 activity;

    TaskCancelListener(Audio98157 audio)
    {
        super();
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if(activity.trackInfoTask != null)
        {
            activity.trackInfoTask.cancel(true);
            Audio98157.showTrackInfo(activity);
            Audio98157.resetTrackInfo(activity);
            activity.removeDialog(3);
        }
    }
}
