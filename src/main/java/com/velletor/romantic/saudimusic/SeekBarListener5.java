/*
 * Turns user drags on Audio98152's seek bar into seeks on the audio service. Changes made by code
 * report fromTouch false and are ignored, so setProgress calls from the progress updater never
 * cause seeks.
 */
package com.velletor.romantic.saudimusic;

import android.widget.SeekBar;

final class SeekBarListener5 implements SeekBar.OnSeekBarChangeListener {

    SeekBarListener5(Audio98152 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromTouch) {
        if (fromTouch && activity.audioService != null) {
            // The position text follows the thumb even when the track is not seekable; only the
            // seek itself is skipped.
            if (activity.isSeekable())
                activity.audioService.seekTo(progress);
            activity.setPositionText(Audio98152.access$3000(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }

    final Audio98152 activity;
}
