/*
 * Clears showingTrackInfo when any dialog button is clicked; which is ignored, so every button has
 * the same effect.
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class DialogClickListener
    implements DialogInterface.OnClickListener
{

    final Audio98157 activity;

    DialogClickListener(Audio98157 audio)
    {
        super();
        activity = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.showingTrackInfo = false;
    }
}
