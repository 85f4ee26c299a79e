package com.velletor.romantic.saudimusic;

import android.widget.SeekBar;

/**
 * Listens for change in seek bar position.
 */
final class SeekBarListener8 implements SeekBar.OnSeekBarChangeListener {
    final Audio98160 player;

    /**
     * Constructor.
     *
     * @param player Activity instance
     */
    SeekBarListener8(final Audio98160 player) {
        this.player = player;
    }

    /**
     * Fired when seek bar is adjusted by user.
     */
    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Only react to changes made by the user
        if(fromUser && player.audioService != null) {
            // Move playback to user selected position
            if(player.isPlayingPlaylist()) {
                // Seeking happens only while the playlist plays; otherwise only the time label
                // follows the thumb and the service keeps its position.
                player.audioService.seekTo(progress);
            }
            // Update text view with selected position
            player.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    /**
     * Drag start and end need nothing, because every user-made change already seeks in
     * onProgressChanged.
     */
    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {}
}
