/*
 * Clears the activity's showingTrackInfo flag when a dialog is cancelled, for example with the
 * Back key.
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class DialogCancelListener3
    implements DialogInterface.OnCancelListener
{

    final Audio98157 activity;

    DialogCancelListener3(Audio98157 audio)
    {
        super();
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        activity.showingTrackInfo = false;
    }
}
