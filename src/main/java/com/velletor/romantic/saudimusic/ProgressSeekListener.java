/*
 * Seek bar listener for an Audio98148 screen. Only moves made by the user count: they update the
 * time label whenever the service is bound, and they also seek the service while the screen's
 * playlist is playing. Calls to setProgress, such as those from ProgressUpdater5, arrive with
 * fromUser false and are ignored, so updating the bar never seeks.
 */
package com.velletor.romantic.saudimusic;

import android.widget.SeekBar;

final class ProgressSeekListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    ProgressSeekListener(Audio98148 audio98148)
    {
        audio = audio98148;
    }

    public final void onProgressChanged(SeekBar seekbar, int i, boolean fromUser)
    {
        if (fromUser && audio.audioService != null)
        {
            if (audio.isPlayingPlaylist())
            {
                // The bar's progress value is passed on unchanged. It uses the same units that
                // ProgressUpdater5 reads from getCurrentPosition and writes into the bar.
                audio.audioService.seekTo(i);
            }
            // The label follows the drag even when nothing is playing, so it can show a position
            // that is not applied.
            audio.setCurrentTimeText(TimeFormatter.format(i));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    final Audio98148 audio;
}
