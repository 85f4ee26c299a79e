/*
 * Turns user drags on the progress bar into seeks. A change made by the user seeks only when
 * canSeek() allows it, but the time label always follows the thumb. Progress set by code is
 * ignored.
 */
package com.velletor.romantic.saudimusic;

import android.widget.SeekBar;

final class ProgressSeekListener3
    implements SeekBar.OnSeekBarChangeListener
{

    final Audio98157 activity;

    ProgressSeekListener3(Audio98157 audio)
    {
        super();
        activity = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
    {
        if(fromUser && activity.audioService != null)
        {
            if(activity.canSeek())
                activity.audioService.seekTo(progress);
            activity.setTimeText(Audio98157.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar)
    {
    }
}
