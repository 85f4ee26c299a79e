/*
 * Self-rescheduling tick for Audio98155 that copies the service's current position into the seek
 * bar and time label once a second while playing.
 */
package com.velletor.romantic.saudimusic;

final class ProgressUpdateTask2 implements Runnable {

    final Audio98155 screen;

    ProgressUpdateTask2(Audio98155 screen) {
        super();
        this.screen = screen;
    }

    public final void run() {
        if (screen.audioService == null) {
            return;
        }

        // With no seek bar it returns without rescheduling.
        if (screen.seekBar == null) {
            return;
        }

        int currentTime = screen.audioService.getCurrentPosition();
        // For -1 the label reads "0:00" rather than a formatted -1.
        if (currentTime != -1) {
            screen.seekBar.setProgress(currentTime);
            screen.setCurrentTime(TimeFormatter.format(currentTime));
        } else {
            screen.seekBar.setProgress(currentTime);
            screen.setCurrentTime("0:00");
        }

        // The loop ends on the first run after playback stops.
        if (screen.audioService.isPlaying()) {
            screen.seekBar.postDelayed(screen.progressUpdater, 1000);
        }
    }

}
