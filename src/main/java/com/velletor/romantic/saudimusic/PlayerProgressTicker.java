/*
 * Updates the activity's progress bar and elapsed-time text from the service's current position.
 * It posts itself again after 1000 ms only while the service is playing, so the loop ends by
 * itself once playback stops or pauses.
 */
package com.velletor.romantic.saudimusic;

final class PlayerProgressTicker implements Runnable {
    final AudioActivity audio;

    PlayerProgressTicker(AudioActivity activity) {
        this.audio = activity;
    }

    @Override
    public final void run() {
        if (this.audio.service != null) {
            if (this.audio.progressBar != null) {
                int position = this.audio.service.getCurrentPosition();
                if (position != -1) {
                    this.audio.progressBar.setProgress(position);
                    this.audio.setElapsedText(AudioActivity.formatTime(position));
                } else {
                    this.audio.progressBar.setProgress(position);
                    this.audio.setElapsedText("0:00");
                }
                if (this.audio.service.isPlaying()) {
                    this.audio.progressBar.postDelayed(this.audio.progressTicker, 1000);
                }
            } else {
                // Without a bar, only refreshDisplay runs and no repost is scheduled.
                AudioActivity.refreshDisplay();
            }
        }
    }
}
