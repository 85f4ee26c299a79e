/*
 * Updates the activity's progress bar and elapsed-time text from the service's current position.
 * It posts itself again after 1000 ms only while the service is playing, so the loop ends by
 * itself once playback stops or pauses.
 */
package com.velletor.romantic.saudimusic;

final class ListProgressTicker implements Runnable {
    final AudioActivity2 activity;

    ListProgressTicker(AudioActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.service != null) {
            if (this.activity.progressBar != null) {
                int position = this.activity.service.getCurrentPosition();
                if (position != -1) {
                    this.activity.progressBar.setProgress(position);
                    this.activity.setElapsedText(AudioActivity2.formatTime(position));
                } else {
                    this.activity.progressBar.setProgress(position);
                    this.activity.setElapsedText("0:00");
                }
                if (this.activity.service.isPlaying()) {
                    this.activity.progressBar.postDelayed(this.activity.progressTicker, 1000);
                }
            } else {
                // Without a bar, only refreshDisplay runs and no repost is scheduled.
                AudioActivity2.refreshDisplay();
            }
        }
    }
}
