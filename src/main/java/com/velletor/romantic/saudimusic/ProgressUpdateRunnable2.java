/*
 * Sets the seek bar and time text from the audio service's position. While the service is playing,
 * it re-posts audio.progressUpdater on the seek bar after 1000 ms.
 */
package com.velletor.romantic.saudimusic;

final class ProgressUpdateRunnable2 implements Runnable {
    final Audio98153 audio;

    ProgressUpdateRunnable2(Audio98153 audio98153) {
        audio = audio98153;
    }

    @Override
    public final void run() {
        if (audio.audioService != null)
            if (audio.seekBar != null) {
                int i = audio.audioService.getPosition();
                // A position of -1 shows 0:00 rather than a formatted time.
                if (i != -1) {
                    audio.seekBar.setProgress(i);
                    audio.setTimeText(Audio98153.access$3000(i));
                } else {
                    audio.seekBar.setProgress(i);
                    audio.setTimeText("0:00");
                }
                if (audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
            } else {
                // This else belongs to the seekBar check, so a missing seek bar runs access$4000,
                // while a null service does nothing.
                Audio98153.access$4000();
            }
    }
}
