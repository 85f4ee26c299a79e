/*
 * Clears the Audio98148 screen's showingTrackInfo flag when a button of the dialog it is attached
 * to is pressed, which is the same effect DismissCancelListener has for a cancel.
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class DismissClickListener
    implements android.content.DialogInterface.OnClickListener
{

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        audio.showingTrackInfo = false;
    }

    final Audio98148 audio;

    DismissClickListener(Audio98148 audio98148)
    {
        audio = audio98148;
    }
}
