/*
 * Clears the AudioPlayerActivity's playDialogPending flag on any button click, whatever the index
 * i. A tap and a cancel therefore leave the flag in the same state.
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class DialogOkListener2
    implements android.content.DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.playDialogPending = false;
    }

    final AudioPlayerActivity activity;

    DialogOkListener2(AudioPlayerActivity audioplayeractivity)
    {
        activity = audioplayeractivity;
    }
}
