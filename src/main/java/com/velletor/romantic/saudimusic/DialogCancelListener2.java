/*
 * Clears the AudioPlayerActivity's playDialogPending flag when the dialog is cancelled. That flag
 * is set to true by PlayTrackRunnable and AudioPlayerTrackInfoListener before they call
 * showDialog(2).
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class DialogCancelListener2
    implements android.content.DialogInterface.OnCancelListener
{

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        activity.playDialogPending = false;
    }

    final AudioPlayerActivity activity;

    DialogCancelListener2(AudioPlayerActivity audioplayeractivity)
    {
        activity = audioplayeractivity;
    }
}
