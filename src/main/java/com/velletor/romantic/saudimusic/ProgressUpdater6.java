/*
 * Copies the audio service's current position into the seek bar and the position text. While the
 * service is playing it reposts activity.progressUpdater one second later, so the display keeps
 * updating until playback stops.
 */
package com.velletor.romantic.saudimusic;

final class ProgressUpdater6 implements Runnable {

    ProgressUpdater6(Audio98151 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int i = activity.audioService.getPosition();
                // A position of -1 shows "0:00" instead of formatting a negative time.
                if (i != -1) {
                    activity.seekBar.setProgress(i);
                    activity.setPositionText(Audio98151.access$3000(i));
                } else {
                    activity.seekBar.setProgress(i);
                    activity.setPositionText("0:00");
                }
                // Keep refreshing once a second while playing
                if (activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
            } else {
                // With no seek bar, only access$4000 runs and nothing is posted again.
                Audio98151 audio98151 = activity;
                Audio98151.access$4000();
            }
        }
    }

    final Audio98151 activity;
}
