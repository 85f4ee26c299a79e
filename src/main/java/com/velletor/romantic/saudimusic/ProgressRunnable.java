/*
 * Updates the seek bar and time label from the service's playback position. It re-posts
 * progressUpdater one second later only while the service is playing, so the updates stop once
 * playback stops.
 */
package com.velletor.romantic.saudimusic;

final class ProgressRunnable implements Runnable {
    final Audio98150 audio;

    ProgressRunnable(Audio98150 audio) {
        this.audio = audio;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                int position = this.audio.audioService.getCurrentPosition();
                // A position of -1 is still given to the seek bar, but the label shows "0:00"
                // instead of a formatted time.
                if (position != -1) {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTime("0:00");
                }
                if (this.audio.audioService.isPlaying()) {
                    // postDelayed on the seek bar runs the next tick on the UI thread, where views
                    // may be touched.
                    this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000L);
                    return;
                }
                return;
            }
            // With no seek bar or no service, nothing happens.
        }
    }
}
