/*
 * Self-rescheduling tick that copies the audio service's position into the seek bar and time label
 * once a second while playing.
 */
package com.velletor.romantic.saudimusic;

final class ProgressUpdateTask implements Runnable {
    final Audio98154 player;

    ProgressUpdateTask(Audio98154 player) {
        super();
        this.player = player;
    }

    public final void run() {
        if (player.audioService == null) {
            return;
        }

        if (player.seekBar == null) {
            Audio98154.refreshState();
            return;
        }

        int currentTime = player.audioService.getPosition();
        // A position of -1 still reaches setProgress, but the label shows "0:00" instead of a
        // formatted -1.
        if (currentTime != -1) {
            player.seekBar.setProgress(currentTime);
            player.setCurrentTime(Audio98154.formatTime(currentTime));
        } else {
            player.seekBar.setProgress(currentTime);
            player.setCurrentTime("0:00");
        }

        // Reposting progressUpdater keeps the loop alive; once playback stops the tick is not
        // reposted.
        if (player.audioService.isPlaying()) {
            player.seekBar.postDelayed(player.progressUpdater, 1000L);
        }
    }

}
