/*
 * Clears the PlaylistActivity's playDialogPending flag on any button click. The button index i is
 * ignored, so every button has the same effect.
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class DialogOkListener22
    implements android.content.DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.playDialogPending = false;
    }

    final PlaylistActivity activity;

    DialogOkListener22(PlaylistActivity playlistactivity)
    {
        activity = playlistactivity;
    }
}
