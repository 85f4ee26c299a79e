/*
 * Seek bar listener for Audio98155 that reacts only to user drags: it seeks the audio service when
 * the screen is playing its playlist and updates the time label in either case.
 */
package com.velletor.romantic.saudimusic;

import android.widget.SeekBar;

final class SeekBarListener6 implements SeekBar.OnSeekBarChangeListener {

    final Audio98155 screen;

    SeekBarListener6(Audio98155 screen) {
        super();
        this.screen = screen;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Progress set from code arrives with fromUser false and is ignored, so the periodic
        // updates never cause a seek.
        if (fromUser && screen.audioService != null) {
            // If playing from the playlist, allow the user to change the
            // current position of the
            // player
            if (screen.isPlayingPlaylist()) {
                screen.audioService.seekTo(progress);
            }

            screen.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    public final void onStopTrackingTouch(SeekBar seekbar) {
    }

}
