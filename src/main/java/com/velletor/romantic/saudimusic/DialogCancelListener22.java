/*
 * Clears the PlaylistActivity's playDialogPending flag on cancel. That flag is raised by
 * PlayTrackRunnable2, PendingPlayRunnable and PlaylistTrackInfoListener before showDialog(2).
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class DialogCancelListener22
    implements android.content.DialogInterface.OnCancelListener
{

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        activity.playDialogPending = false;
    }

    final PlaylistActivity activity;

    DialogCancelListener22(PlaylistActivity playlistactivity)
    {
        activity = playlistactivity;
    }
}
