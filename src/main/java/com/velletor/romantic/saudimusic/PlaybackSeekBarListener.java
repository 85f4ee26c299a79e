/*
 * Handles user drags on the playback seek bar, and ignores progress changes made by code. A user
 * change seeks the service only while isPlayingPlaylist is true. The time label is updated
 * whenever the service is bound.
 */
package com.velletor.romantic.saudimusic;

import android.widget.SeekBar;

final class PlaybackSeekBarListener implements SeekBar.OnSeekBarChangeListener {

  PlaybackSeekBarListener(Audio98142 audio) {
    this.audio = audio;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    if (fromUser && audio.audioService != null) {
      if (audio.isPlayingPlaylist()) {
        audio.audioService.seekTo(progress);
      }

      String timeLabel = TimeFormatter.format(progress);
      audio.setTimeCurrent(timeLabel);
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {
  }

  final Audio98142 audio;

}
