/*
 * Clears showingTrackInfo when the dialog is cancelled, so cancelling and clicking a button leave
 * the same state.
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class PlaybackCancelListener implements DialogInterface.OnCancelListener {

  PlaybackCancelListener(Audio98141 audio) {
    this.audio = audio;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    audio.showingTrackInfo = false;
  }

  private final Audio98141 audio;

}
