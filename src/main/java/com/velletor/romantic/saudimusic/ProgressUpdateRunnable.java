/*
 * Pushes the service's current position into the seek bar and the time label. While the service is
 * playing, it reposts audio.progressUpdater one second later, so the loop stops by itself once
 * playback halts.
 */
package com.velletor.romantic.saudimusic;

final class ProgressUpdateRunnable implements Runnable {

  ProgressUpdateRunnable(Audio98142 audio) {
    this.audio = audio;
  }

  @Override
  public final void run() {
    if (audio.audioService != null) {
      if (audio.seekBar != null) {
        int position = audio.audioService.getCurrentPosition();
        // A position of -1 is still passed to the seek bar, but the label reads 0:00 instead of a
        // formatted time.
        if (position != -1) {
          audio.seekBar.setProgress(position);
          String timeLabel = TimeFormatter.format(position);
          audio.setTimeCurrent(timeLabel);
        } else {
          audio.seekBar.setProgress(position);
          audio.setTimeCurrent("0:00");
        }

        if (audio.audioService.isPlaying()) {
          audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
        }
      }
    }
  }

  private final Audio98142 audio;

}
