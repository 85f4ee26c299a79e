/*
 * Clears the Audio98148 screen's showingTrackInfo flag when the dialog it is attached to is
 * cancelled, which is the same effect DismissClickListener has for a button press.
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class DismissCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    public final void onCancel(DialogInterface dialoginterface)
    {
        audio.showingTrackInfo = false;
    }

    final Audio98148 audio;

    DismissCancelListener(Audio98148 audio98148)
    {
        audio = audio98148;
    }
}
