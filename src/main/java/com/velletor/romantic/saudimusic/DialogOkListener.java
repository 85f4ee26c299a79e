/*
 * Clears the activity's showingTrackInfo flag when any dialog button is pressed; the button index
 * is ignored.
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class DialogOkListener
    implements android.content.DialogInterface.OnClickListener
{

    DialogOkListener(Audio98140 audio98140)
    {
        activity = audio98140;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.showingTrackInfo = false;
    }

    final Audio98140 activity;
}
