/*
 * Seeks the audio service while the user drags the seek bar; progress changes made from code are
 * ignored.
 */
package com.velletor.romantic.saudimusic;

import android.widget.SeekBar;

final class SeekBarChangeListener2 implements android.widget.SeekBar.OnSeekBarChangeListener {
    final Audio98153 audio;

    SeekBarChangeListener2(Audio98153 audio98153) {
        audio = audio98153;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            // When canSeek() is false, the time text still follows the thumb but playback does not
            // move; nothing happens while the service is null.
            if (audio.canSeek())
                audio.audioService.seekTo(progress);
            audio.setTimeText(Audio98153.access$3000(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
