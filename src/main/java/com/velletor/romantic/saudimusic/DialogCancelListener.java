/*
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled, for example by the
 * back key, just as DialogOkListener does on a button press.
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class DialogCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    DialogCancelListener(Audio98140 audio98140)
    {
        activity = audio98140;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        activity.showingTrackInfo = false;
    }

    final Audio98140 activity;
}
