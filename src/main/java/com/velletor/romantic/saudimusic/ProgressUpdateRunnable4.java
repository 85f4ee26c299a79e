package com.velletor.romantic.saudimusic;

/**
 * Runnable for updating seek bar position.
 */
final class ProgressUpdateRunnable4 implements Runnable {
    final Audio98160 player;

    /**
     * Constructor.
     *
     * @param player Activity instance
     */
    ProgressUpdateRunnable4(final Audio98160 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        // Without a service nothing updates and nothing is rescheduled.
        if(player.audioService != null) {
            if(player.seekBar != null) {
                // Update current text and position
                final int position = player.audioService.getCurrentPosition();

                // -1 means no known position: the bar still receives -1, but the label shows 0:00
                // instead of a formatted time.
                if(position != -1) {
                    // Known position
                    player.seekBar.setProgress(position);
                    player.setCurrentTime(TimeFormatter.format(position));
                } else {
                    // Position unknown or none
                    player.seekBar.setProgress(position);
                    player.setCurrentTime("0:00");
                }

                // Keep polling every second while playing
                if(player.audioService.isPlaying()) {
                    // Reschedules only while playing. Once paused or stopped the loop ends until
                    // progressRunnable is posted again.
                    player.seekBar.postDelayed(player.progressRunnable, 1000L);
                }
            }
        }
    }
}
