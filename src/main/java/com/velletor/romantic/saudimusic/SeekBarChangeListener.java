/*
 * Reacts only to user drags while a service is bound. It seeks the service only when a playlist is
 * playing, but always updates the time label with formatTime.
 */
package com.velletor.romantic.saudimusic;

import android.widget.SeekBar;

final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    final Audio98151 audio;

    SeekBarChangeListener(Audio98151 audio) {
        this.audio = audio;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        if (z && this.audio.audioService != null) {
            if (this.audio.isPlayingPlaylist()) {
                this.audio.audioService.seekTo(i);
            }
            // The label follows the thumb even when no seek happens, so the chosen time still
            // shows.
            this.audio.setCurrentTime(Audio98151.formatTime(i));
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
