/*
 * Clears trackInfoShowing when the dialog is cancelled, so cancelling and clicking a button leave
 * the same state.
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class PlaybackCancelListenerTwo implements DialogInterface.OnCancelListener {

  PlaybackCancelListenerTwo(Audio98142 audio) {
    this.audio = audio;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    audio.trackInfoShowing = false;
  }

  final Audio98142 audio;

}
