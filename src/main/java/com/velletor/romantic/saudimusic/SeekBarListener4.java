/*
 * Reacts only to user drags while a service is bound, for Audio98150. It seeks only while a
 * playlist plays and always updates the time label.
 */
package com.velletor.romantic.saudimusic;

import android.widget.SeekBar;

final class SeekBarListener4 implements SeekBar.OnSeekBarChangeListener {
    final Audio98150 audio;

    SeekBarListener4(Audio98150 audio) {
        this.audio = audio;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        if (z && this.audio.audioService != null) {
            if (this.audio.isPlayingPlaylist()) {
                // Progress uses the same units as getCurrentPosition, since ProgressRunnable
                // writes that position straight into the bar.
                this.audio.audioService.seekTo(i);
            }
            this.audio.setCurrentTime(TimeFormatter.format(i));
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
