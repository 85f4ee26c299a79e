/*
 * Turns user drags of the Audio98141 seek bar into seeks on the audio service and updates the time
 * label to match.
 */
package com.velletor.romantic.saudimusic;

import android.widget.SeekBar;

final class SeekBarListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    SeekBarListener(Audio98141 audio98141)
    {
        activity = audio98141;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean fromUser)
    {
        // fromUser is false for setProgress calls such as the progress updater's, so those never
        // trigger a seek back into the service.
        if (fromUser && activity.audioService != null)
        {
            if (activity.isPlayingPlaylist())
                activity.audioService.seekTo(i);
            // The label follows the thumb even when no playlist is playing and no seek is made.
            activity.setCurrentTime(TimeFormatter.format(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    final Audio98141 activity;
}
