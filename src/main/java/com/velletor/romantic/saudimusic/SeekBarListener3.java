/*
 * Turns user drags on the seek bar into seeks on the owner's audio service and updates the
 * position text. Changes made in code, such as setProgress calls, arrive with changedByUser false
 * and are ignored. Touch start and stop need no handling.
 */
package com.velletor.romantic.saudimusic;

import android.widget.SeekBar;

final class SeekBarListener3 implements SeekBar.OnSeekBarChangeListener {
    final Audio98147 owner;

    SeekBarListener3(Audio98147 audio) {
        owner = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean changedByUser) {
        if (changedByUser && owner.audioService != null) {
            // The text still updates when seeking is not allowed, so the label can show a position
            // that playback did not move to.
            if (owner.isSeekAllowed()) {
                owner.audioService.seekTo(progress);
            }
            owner.setPositionText(Audio98147.access$3000(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
