/*
 * Turns user drags on the seek bar into seeks on the playback service and keeps the elapsed text
 * in step. Changes made from code, and any change while no service is bound, are ignored.
 */
package com.velletor.romantic.saudimusic;

import android.widget.SeekBar;

final class SeekBarListener9 implements SeekBar.OnSeekBarChangeListener {
    final AudioActivity2 activity;

    SeekBarListener9(AudioActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.activity.service != null) {
            // If the track cannot seek, the text still follows the thumb but playback does not
            // move.
            if (this.activity.isSeekable()) {
                this.activity.service.seekTo(progress);
            }
            this.activity.setElapsedText(AudioActivity2.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
