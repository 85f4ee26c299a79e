/*
 * Seeks the audio service when the user moves the bar, but only while isPlayingThisPlaylist()
 * holds, and the time label shows the dragged position either way. Changes made by code, such as
 * the periodic progress updates, are filtered out by fromUser.
 */
package com.velletor.romantic.saudimusic;

import android.widget.SeekBar;

final class ProgressSeekListenerAlt
    implements SeekBar.OnSeekBarChangeListener
{

    final Audio98158 activity;

    ProgressSeekListenerAlt(Audio98158 audio)
    {
        super();
        activity = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
    {
        if(fromUser && activity.audioService != null)
        {
            if(activity.isPlayingThisPlaylist())
                activity.audioService.seekTo(progress);
            activity.setCurrentTime(TimeFormatter.format(progress));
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
